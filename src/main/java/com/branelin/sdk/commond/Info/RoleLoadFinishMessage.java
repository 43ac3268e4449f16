/*
 * Finish message of CmdReportRoleInfo, sent with roleReported on success.
 */
package com.branelin.sdk.commond.Info;

public class RoleLoadFinishMessage extends AppinitFinishMessage {

    public RoleLoadFinishMessage(String message) {
        super(message);
    }
}
