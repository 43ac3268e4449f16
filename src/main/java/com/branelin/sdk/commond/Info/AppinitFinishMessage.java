package com.branelin.sdk.commond.Info;

/**
 * The message a finished task hands back; the other finish messages extend it.
 */
public class AppinitFinishMessage {

    /**
     * Subclasses add no fields; only their type tells them apart.
     */
    private final String message;

    public AppinitFinishMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
