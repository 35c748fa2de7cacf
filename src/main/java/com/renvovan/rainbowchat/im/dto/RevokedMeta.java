/*
 * Holds the facts of a message recall and converts them to and from JSON with Gson. The fields are
 * set only by the full constructor or by parsing, and read through getters. fromJSON turns every
 * failure into null; toJSON serializes whatever it is given.
 */
package com.renvovan.rainbowchat.im.dto;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 撤回消息的元数据（以JSON形式作为撤回消息的内容）。
 * <p>
 * uid/nickName为撤回操作者，beUid/beNickName为被撤回消息的原发送者（群管理员撤回他人消息时才有），
 * fpForMessage为被撤回消息的指纹。
 */
public class RevokedMeta implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 被撤回消息的指纹 */
	private String fpForMessage;
	/** 撤回操作者uid */
	private String uid;
	/** 撤回操作者昵称 */
	private String nickName;
	/** 被撤回消息的发送者uid */
	private String beUid;
	/** 被撤回消息的发送者昵称 */
	private String beNickName;

	/**
	 * Gives Gson a no-argument constructor to build the instance before it fills the fields from
	 * JSON.
	 */
	public RevokedMeta()
	{
	}

	public RevokedMeta(String fpForMessage, String uid, String nickName, String beUid, String beNickName)
	{
		this.fpForMessage = fpForMessage;
		this.uid = uid;
		this.nickName = nickName;
		this.beUid = beUid;
		this.beNickName = beNickName;
	}

	/**
	 * 解析JSON，内容为空或格式不对时返回null。
	 */
	public static RevokedMeta fromJSON(String json)
	{
		// Null, empty and whitespace-only input, such as "   ", all return null before Gson is
		// reached.
		if (json == null || json.trim().length() == 0)
			return null;
		try
		{
			return new Gson().fromJson(json, RevokedMeta.class);
		}
		catch (Exception e)
		{
			// Any parse error, including malformed JSON, also becomes null, so callers cannot tell
			// bad JSON from blank input.
			return null;
		}
	}

	public static String toJSON(RevokedMeta meta)
	{
		// Creates a new Gson on each call; a null meta comes out as the text null.
		return new Gson().toJson(meta);
	}

	public String getFpForMessage()
	{
		return fpForMessage;
	}

	public String getUid()
	{
		return uid;
	}

	public String getNickName()
	{
		return nickName;
	}

	public String getBeUid()
	{
		return beUid;
	}

	public String getBeNickName()
	{
		return beNickName;
	}
}
