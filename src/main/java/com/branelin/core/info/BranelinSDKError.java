/*
 * Immutable error assembled through Builder: newBuilder fixes the client code, the setters fill in
 * the rest, and build copies them into final fields. Anything never set keeps the Java default, so
 * code is 0 and the text fields and cause are null.
 */
package com.branelin.core.info;

/**
 * An SDK error: the client code, its message and domain, and what the server or the transport
 * gave (a status or state code, the answer text, the cause).
 */
public class BranelinSDKError {

    private final int clientCode;
    private final String clientMessage;
    private final String domain;
    /**
     * Server or transport code; 0 when the builder never set one.
     */
    private final int code;
    private final String extra;
    private final Throwable cause;

    private BranelinSDKError(Builder builder) {
        clientCode = builder.clientCode;
        clientMessage = builder.clientMessage;
        domain = builder.domain;
        code = builder.code;
        extra = builder.extra;
        cause = builder.cause;
    }

    /**
     * The only way to get a Builder from outside this package, since the Builder constructor is
     * package-private.
     */
    public static Builder newBuilder(int clientCode) {
        return new Builder(clientCode);
    }

    public int getClientCode() {
        return clientCode;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    @Override
    public String toString() {
        // Example: newBuilder(2).description("cancel").domain("SDKErrorDomainSDKClient").build()
        // prints clientCode=2, message=cancel, domain=SDKErrorDomainSDKClient, code=0, extra=null,
        // cause=null.
        return "BranelinSDKError{clientCode=" + clientCode + ", message=" + clientMessage + ", domain=" + domain
                + ", code=" + code + ", extra=" + extra + ", cause=" + cause + "}";
    }

    /**
     * Each value has several setter names, the ones the SDK's files use.
     */
    public static class Builder {
        private final int clientCode;
        private String clientMessage;
        private String domain;
        private int code;
        private String extra;
        private Throwable cause;

        Builder(int clientCode) {
            this.clientCode = clientCode;
        }

        /**
         * Each setter returns this so calls chain; a later call to any alias overwrites an earlier
         * one.
         */
        public Builder setClientMessage(String message) {
            clientMessage = message;
            return this;
        }

        public Builder setMessage(String message) {
            return setClientMessage(message);
        }

        public Builder description(String message) {
            return setClientMessage(message);
        }

        public Builder reason(String message) {
            return setClientMessage(message);
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder domain(String domain) {
            return setDomain(domain);
        }

        /**
         * An HTTP status or a server state code.
         */
        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        /**
         * Alias of setCode; all three names write the same field.
         */
        public Builder setHttpCode(int code) {
            return setCode(code);
        }

        public Builder responseCode(int code) {
            return setCode(code);
        }

        /**
         * The answer text or the server's state message.
         */
        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Alias of setExtra; all three names write the same field.
         */
        public Builder setCodeMessage(String extra) {
            return setExtra(extra);
        }

        public Builder responseBody(String extra) {
            return setExtra(extra);
        }

        public Builder setCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public Builder cause(Throwable cause) {
            return setCause(cause);
        }

        public Builder setThrowable(Throwable cause) {
            return setCause(cause);
        }

        /**
         * Copies the current values, so later builder changes do not touch errors already built.
         */
        public BranelinSDKError build() {
            return new BranelinSDKError(this);
        }
    }
}
