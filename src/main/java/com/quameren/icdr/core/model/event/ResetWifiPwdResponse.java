/*
 * Carries a success flag and the new password string as a response.
 */
package com.quameren.icdr.core.model.event;

public class ResetWifiPwdResponse {

    public boolean succeed;

    public String newPwd;
}
