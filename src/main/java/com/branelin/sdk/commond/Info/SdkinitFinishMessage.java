/*
 * Finish message of CmdSdkinit, sent with sdkinitFinish on success.
 */
package com.branelin.sdk.commond.Info;

public class SdkinitFinishMessage extends AppinitFinishMessage {

    public SdkinitFinishMessage(String message) {
        super(message);
    }
}
