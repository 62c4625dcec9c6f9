/*
 * Pairs a session object with login info as two plain properties, each with a getter and setter
 * and no other logic.
 */
package com.elmevik.flyzuki.entities.login;

import com.elmevik.flyzuki.entities.BaseDTO;

public class SessionResponseDTO extends BaseDTO {
    private SessionDTO session;
    private LoginInfoDTO loginInfo;

    public SessionDTO getSession() {
        return session;
    }

    public void setSession(SessionDTO session) {
        this.session = session;
    }

    public LoginInfoDTO getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfoDTO loginInfo) {
        this.loginInfo = loginInfo;
    }
}
