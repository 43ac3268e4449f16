/*
 * Finish message of CmdExitGame, which sends the text exitGame.
 */
package com.branelin.sdk.commond.Info;

public class ExitGameFinishMessage extends AppinitFinishMessage {

    public ExitGameFinishMessage(String message) {
        super(message);
    }
}
