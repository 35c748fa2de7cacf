package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

/**
 * 手机号注册（及重置密码）时提交给服务端的用户数据，以JSON（Gson，key与字段名一致）提交。
 * <p>注册成功后也作为 "__UserRegisterDTO__" 放进Intent，把登录所需信息带给注册成功界面。</p>
 */
public class UserRegisterDTO_New implements Serializable {
    /** 注册成功后服务端分配的uid */
    private String user_uid;
    /** 手机号（注册成功后变为国家码+手机号） */
    private String phone;
    /** 国家/地区区号 */
    private String countryCode;
    /** 短信验证码 */
    private String code;
    /** 登录密码 */
    private String user_psw;
    /** 性别："1"男，"0"女 */
    private String user_sex;
    /** 设备ID */
    private String deviceID;
    /** 语言标识："1"越南语，"0"其它 */
    private String lua = "0";
    /** 重置密码时的新密码 */
    private String password;
    /** 重置密码时的确认密码 */
    private String repassword;

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUser_psw() {
        return user_psw;
    }

    public void setUser_psw(String user_psw) {
        this.user_psw = user_psw;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setLua(String lua) {
        this.lua = lua;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepassword(String repassword) {
        this.repassword = repassword;
    }
}
