/*
 * Red packet payload carried as the JSON body of red packet chat messages. It is built either from
 * a wallet detail JSON object or with the full constructor, serialized by MessageExt with Gson and
 * read back with fromJSON. The outgoing factory also copies its walletId into the message's ex1
 * field.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import app.AppContext;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;

import java.io.Serializable;

/**
 * 红包消息对象
 */
public class RedPakMeta implements Serializable
{
    private String walletId;
    private String userId;
    private String amount;
    private String walletType;
    private String num;


    private String description;
    private String nickname;
    private String userAvatarFileName;

    private String title;
    private String dbAmountPool;

    private String fingerprint;
    /**
     * Starts at 1 for objects built by the constructor.
     */
    private int status = 1;
    
    private String gid;
    private String name;

    public static RedPakMeta fromJSON(String jsonText)
    {
        // Parse errors are not caught here, unlike in MultiTypeMeta, so malformed JSON throws to
        // the caller. The class has no no-argument constructor, so Gson does not run the
        // constructor and title and status come only from the JSON.
        return  new Gson().fromJson(jsonText, RedPakMeta.class);
    }

    /** The packet to send, from the "data" object of the wallet detail (RainbowHttpApi.queryWalletDetail) and this user's avatar. */
    public static RedPakMeta fromWalletDetail(org.json.JSONObject dataObj, String headImage, String walletPassword) {
        // optString returns "" for missing keys, so absent fields become empty strings, not null.
        // headImage fills the avatar slot, and walletPassword goes in the last slot, which the
        // constructor stores as dbAmountPool.
        return new RedPakMeta(dataObj.optString("walletId"), dataObj.optString("userId"), dataObj.optString("amount"),
                dataObj.optString("walletType"), dataObj.optString("num"), dataObj.optString("description"),
                dataObj.optString("nickname"), headImage, walletPassword);
    }

    /**
     * fingerprint, gid and name are left null, and status keeps its initial value of 1.
     */
    public RedPakMeta(String walletId, String userId
            , String amount
            , String walletType, String num, String description
            , String nickname, String headImg, String dbAmount) {
        this.walletId = walletId;
        this.userId = userId;
        this.amount = amount;

        this.walletType = walletType;
        this.num = num;
        this.description = description;

        this.nickname = nickname;
        this.userAvatarFileName = headImg;

        // The title is always the localized red packet title, not a constructor argument, so
        // AppContext must already hold a context.
        this.title = AppContext.getContext().getString(R.string.text_red_pak_title);

        this.dbAmountPool = dbAmount;
    }

    public String getDbAmountPool() {
        return dbAmountPool;
    }

    public void setDbAmountPool(String dbAmountPool) {
        this.dbAmountPool = dbAmountPool;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getWalletType() {
        return walletType;
    }

    public void setWalletType(String walletType) {
        this.walletType = walletType;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserAvatarFileName() {
        return userAvatarFileName;
    }

    public void setUserAvatarFileName(String userAvatarFileName) {
        this.userAvatarFileName = userAvatarFileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
