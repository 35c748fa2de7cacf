package com.renvovan.rainbowchat.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.bean.CmsCode;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.UserRegisterDTO_New;
import com.selsatec.framework.dto.DataFromServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP API's rules the jobs rest on, through the app's own request class and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RainbowHttpApiTest {

    public static final String SMS_CODE = "246810";

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** What the register screen sends: an SMS code request, then the form. Returns the server's answer. */
    public static JSONObject register(String phone, String psw) {
        System.setProperty("app.sms.code", SMS_CODE);   // the stand-in server then issues this code
        CmsCode code = new CmsCode();
        code.setCountryCode("+86");
        code.setPhone(phone);
        code.setBusinessType("REGISTER");
        RainbowHttpApi.sendVerifyCode(code, false);
        UserRegisterDTO_New dto = new UserRegisterDTO_New();
        dto.setPhone(phone);
        dto.setCode(SMS_CODE);
        dto.setCountryCode("+86");
        dto.setUser_psw(psw);
        dto.setUser_sex("1");
        DataFromServer dfs = RainbowHttpApi.registerUser(dto);
        assertTrue(dfs.isSuccess());
        return JSON.parseObject((String) dfs.getReturnValue());
    }

    /** Makes A and B friends on the server: A's request as the IM command (typeu 5) brings it, accepted by B. */
    public static void befriend(String a, String b) {
        com.renvovan.rainbowchat.StartApp.apiServer().onImCommand(a, 5, "{\"localUserUid\":\"" + a + "\",\"friendUserUid\":\"" + b + "\",\"desc\":\"\"}");
        assertTrue(com.renvovan.rainbowchat.StartApp.apiServer().acceptFriendRequest(b, a));
    }

    /** What the login form sends (country code + phone as the login name); returns the parsed answer. */
    public static JSONObject login(String phone, String psw) {
        LoginInfo3 info = new LoginInfo3();
        info.setCountryCode("+86");
        info.setLoginName("+86" + phone);
        info.setLoginPsw(psw);
        info.setPhone(phone);
        DataFromServer dfs = RainbowHttpApi.loginUser(info);
        assertTrue(dfs.isSuccess());
        return JSON.parseObject((String) dfs.getReturnValue());
    }

    @Test
    public void login_with_right_password_is_authed_and_with_wrong_one_is_not() {
        assertEquals(0, register("13900000001", "right-psw").getIntValue("retCode"));

        assertNotNull(RainbowHttpApi.parseRosterElement(login("13900000001", "right-psw").getString("authed_info")));
        assertNull(login("13900000001", "wrong-psw").getString("authed_info"));
        assertNull(login("13900000999", "right-psw").getString("authed_info"));
    }

    @Test
    public void registering_one_phone_twice_is_refused() {
        assertEquals(0, register("13900000002", "psw1").getIntValue("retCode"));
        JSONObject again = register("13900000002", "psw2");

        assertEquals(-32, again.getIntValue("retCode"));
        assertNull(login("13900000002", "psw2").getString("authed_info"));
    }
}
