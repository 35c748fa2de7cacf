package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

/**
 * 短信验证码的发送/校验请求数据，以JSON（Gson，key与字段名一致）提交给服务端。
 */
public class CmsCode implements Serializable {
    /** 国家/地区区号 */
    private String countryCode;
    /** 手机号 */
    private String phone;
    /** 业务类型："REGISTER"注册，"REPASSWORD"找回密码 */
    private String businessType;
    /** 用户输入的验证码（校验时才有） */
    private String code;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
