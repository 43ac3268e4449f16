package com.branelin.authcore;

/**
 * The account types a game sees; the names are the SDK's login type names.
 */
public enum BranelinSDKAccountType {
    /**
     * The constant name Unknow stands as it is; its type name is "UNKNOWN".
     */
    Unknow("UNKNOWN"),
    Device("DEVICE"),
    Google("GOOGLE"),
    OppoNet("OPPO_NET"),
    VivoNet("VIVO_NET");

    private final String typeName;

    BranelinSDKAccountType(String typeName) {
        this.typeName = typeName;
    }

    public String getName() {
        return typeName;
    }

    /**
     * Unknow for a name that is not a type.
     */
    public static BranelinSDKAccountType parse(String name) {
        // Matching is exact and case-sensitive; null or any other name gives Unknow.
        for (BranelinSDKAccountType type : values()) {
            if (type.typeName.equals(name)) {
                return type;
            }
        }
        return Unknow;
    }
}
