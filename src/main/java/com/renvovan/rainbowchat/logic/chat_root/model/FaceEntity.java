/*
 * Describes one emoji for display, with its tooltip text, the file name it is matched by and the
 * loaded image.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * The image is transient, so a copy restored by Java serialization has a null image. It must be
 * set again with setImage before drawing.
 */
public class FaceEntity implements Serializable
{
	/**
	 * 表情的描述文本，可用于表情显示时弹出的简单提示。
	 */
	private String desc;
	
	/**
	 * 表情对应的原始文件名（或消息文本中出现的文件名）。
	 */
	private String fileName;
	
	/**
	 * 表情对应显示图片所在的对象。
	 */
	private transient Drawable image;
	
	public FaceEntity()
	{
	}

	public String getDesc()
	{
		return desc;
	}

	public String getFileName()
	{
		return fileName;
	}

	public Drawable getImage()
	{
		return image;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setImage(Drawable image)
	{
		this.image = image;
	}
	
	/**
	 * Unlike the empty constructor, this one fills all three fields at once.
	 */
	public FaceEntity(String desc, String fileName, Drawable image)
	{
		this.desc = desc;
		this.fileName = fileName;
		this.image = image;
	}
}
