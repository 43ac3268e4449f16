package com.branelin.sdk.login;

import org.json.JSONObject;

/**
 * An account a provider signed in, sent to the server to log in or to be linked.
 */
public abstract class BaseAdditionAccount implements SdkLoginInfo {

    public abstract AccountType getAccountType();

    /**
     * Object lets each subclass choose the token's type. SignedInAccount returns the sign-in token
     * string.
     */
    public abstract Object getToken();

    public abstract JSONObject getAuthParams();

    public abstract String getId();

    /**
     * The provider's own proof, e.g. "GOOGLE_AUTH".
     */
    public String getAuthMethod() {
        return getAccountType().getName() + "_AUTH";
    }

    /**
     * Login types. OPPO and VIVO are other names of OPPO_NET and VIVO_NET. toString() is the name,
     * so the JSON "type", the saved last login type and link_accounts[].type are the same string.
     */
    public enum AccountType {
        UNKNOWN("UNKNOWN"),
        DEVICE("DEVICE"),
        GOOGLE("GOOGLE"),
        OPPO_NET("OPPO_NET"),
        VIVO_NET("VIVO_NET"),
        // no provider: a login with it fails and CmdLogin falls back to device login
        DEFAULT("DEFAULT"),
        NON_BINDABLE("NON_BINDABLE");

        /**
         * These are aliases of the same constants, not extra values. fromName only matches
         * typeName, so fromName("OPPO") is null.
         */
        public static final AccountType OPPO = OPPO_NET;
        public static final AccountType VIVO = VIVO_NET;

        private final String typeName;

        AccountType(String name) {
            this.typeName = name;
        }

        public String getName() {
            return typeName;
        }

        /**
         * Null for an unknown name.
         */
        public static AccountType fromName(String name) {
            // The match is exact and case-sensitive. A null name never matches, since equals(null)
            // is false.
            for (AccountType type : values()) {
                if (type.typeName.equals(name)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Whether a login can be tried with the type: false for null, DEFAULT and UNKNOWN.
         */
        public static boolean isAvailable(AccountType type) {
            // DEVICE and NON_BINDABLE both count as available here.
            return type != null && type != DEFAULT && type != UNKNOWN;
        }

        @Override
        public String toString() {
            return typeName;
        }
    }
}
