/*
 * Describes a file message: the file name without a path, its MD5 fingerprint, its size in bytes
 * and the sender's local path. fromJSON rebuilds an instance from JSON through Gson.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.google.gson.Gson;

/**
 * 文件消息的描写信息（即文件基本信息）.
 */
public class FileMeta {
	// 文件名（不含路径）
	private String fileName;
	// 文件md5指纹
	private String fileMd5;
	// 文件的总大小（字节）
	private long fileLength = 0;

	// 发送方本地文件file路径
	private String filePath;

	public FileMeta(String fileName, String fileMd5, long fileLength,String filePath) {
		super();
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.fileLength = fileLength;
		this.filePath = filePath;
	}

	/**
	 * Gson matches JSON keys to the field names fileName, fileMd5, fileLength and filePath; absent
	 * keys leave the field null, or 0 for fileLength.
	 */
	public static FileMeta fromJSON(String jsonObject) {
		return new Gson().fromJson(jsonObject, FileMeta.class);
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Unlike the other setters, returns this so calls can be chained.
	 */
	public FileMeta setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}

	public String getFilePath() {
		return filePath;
	}
}
