package com.branelin.sdk.network.retrofit2.sdk;

/**
 * The "state" of a server answer: its code and message.
 */
public class SDKServerResponeState {

    private final int code;
    private final String message;

    public SDKServerResponeState(int code, String message) {
        // The code is -1 when the answer's state had none. 0 is success
        // (SDKRetrofitHelper.SUCCESS_CODE).
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
