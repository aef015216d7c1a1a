/*
 * Carries the new password string for a reset request.
 */
package com.quameren.icdr.core.model.event;

public class ResetWifiPwdRequest {

    public String newPwd;
}
