/*
 * Roster entry extending RosterElementEntity with account details held as strings, admin
 * information, a head image and two separate online indicators. It overrides isOnline, online and
 * offline so that both indicators change together, and a user counts as online if either one is 1.
 * The onlineWeb setter logs on every call, including calls made from online and offline.
 */
package com.renvovan.rainbowchat.bean;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import logging.Logger2;

public class RosterElementEntity2 extends RosterElementEntity {
    private String uedUsername; //用户账号
    /**
     * Balance is stored as a String, so any sum or comparison needs parsing by the caller.
     */
    private String uedMoney; //余额
    private String uedLevel; //等级
    private String uedTotalWinLoss; //总盈亏
    private String uedLastRechargeDate; //最新充值时间
    private String uedLastLoginTime; //最新登录时间

    private String adminUserId;
    private String adminNickname;

    private String headUrl;
    private String lastBit;
    /**
     * Both isAdmin and isOnline are primitive ints that default to 0; this class has no setter for
     * isOnline, so the code shown changes it only through online and offline.
     */
    private int isAdmin;
    private int isOnline;
    /**
     * A separate indicator from isOnline; either one equal to 1 is enough for isOnline() to report
     * true.
     */
    private int onlineWeb; //在线状态 页面认知

    private String nowTime;

    public String getAdminNickname() {
        return adminNickname;
    }

    public String getAdminUserId() {
        return adminUserId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public String getLastBit() {
        return lastBit;
    }

    public String getNowTime() {
        return nowTime;
    }

    public int getOnlineWeb() {
        return onlineWeb;
    }

    public String getUedLastLoginTime() {
        return uedLastLoginTime;
    }

    public String getUedLastRechargeDate() {
        return uedLastRechargeDate;
    }

    public String getUedLevel() {
        return uedLevel;
    }

    public String getUedMoney() {
        return uedMoney;
    }

    public String getUedTotalWinLoss() {
        return uedTotalWinLoss;
    }

    public String getUedUsername() {
        return uedUsername;
    }


    @Override
    public boolean isOnline() {
        // Only the value 1 counts. For example, isOnline=0 and onlineWeb=1 gives true, while
        // isOnline=2 and onlineWeb=0 gives false.
        return isOnline == 1 || onlineWeb == 1;
    }

    @Override
    public void offline() {
        // onlineWeb goes through its setter, so each offline() call also writes a log line;
        // isOnline is assigned directly.
        setOnlineWeb(0);
        isOnline = 0;
    }

    @Override
    public void online() {
        // Mirrors offline(): both indicators become 1, so isOnline() returns true afterwards
        // regardless of their previous values.
        setOnlineWeb(1);
        isOnline = 1;
    }

    public void setAdminNickname(String adminNickname) {
        this.adminNickname = adminNickname;
    }

    public void setAdminUserId(String adminUserId) {
        this.adminUserId = adminUserId;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setLastBit(String lastBit) {
        this.lastBit = lastBit;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public void setOnlineWeb(int onlineWeb) {
        // Logs unconditionally, even when the value is unchanged, so frequent status updates
        // produce one log line each.
        Logger2.log("yyhhyhy","设置了新的状态");
        this.onlineWeb = onlineWeb;
    }

    public void setUedLastLoginTime(String uedLastLoginTime) {
        this.uedLastLoginTime = uedLastLoginTime;
    }

    public void setUedLastRechargeDate(String uedLastRechargeDate) {
        this.uedLastRechargeDate = uedLastRechargeDate;
    }

    public void setUedLevel(String uedLevel) {
        this.uedLevel = uedLevel;
    }

    public void setUedMoney(String uedMoney) {
        this.uedMoney = uedMoney;
    }

    public void setUedTotalWinLoss(String uedTotalWinLoss) {
        this.uedTotalWinLoss = uedTotalWinLoss;
    }

    public void setUedUsername(String uedUsername) {
        this.uedUsername = uedUsername;
    }
}
