/*
 * Login payload extending LoginInfo2 with a country code, a phone number, an integer login method,
 * a free-form extra string and a push registration id. Each field has a plain getter and setter,
 * and nothing is validated here.
 */
package com.renvovan.rainbowchat.bean;

import com.selsatec.framework.dto.LoginInfo2;

public class LoginInfo3 extends LoginInfo2 {
    /** 国家码 */
    protected String countryCode;
    /** 手机号码 */
    protected String phone;

    /** 登录方式 */
    protected int loginType;

    protected String extra;

    public String getCountryCode() {
        return countryCode;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * A primitive int, so it returns 0 when setLoginType was never called.
     */
    public int getLoginType() {
        return loginType;
    }

    public String getPhone() {
        return phone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** 推送注册id（登录时随登录信息提交给服务端，用于离线推送） */
    protected String registrationId;

    /**
     * Stays null until setRegistrationId is called, and is then submitted along with the other
     * login fields.
     */
    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
