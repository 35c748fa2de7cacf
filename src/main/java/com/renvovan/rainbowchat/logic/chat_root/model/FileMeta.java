/*
 * Describes a file or short-video message: name, checksum, length and local path, plus movie
 * fields for video-type entries. fromJSON turns a message's JSON text into this object, with the
 * field names serving as the JSON keys.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import com.google.gson.Gson;

/**
 * 聊天中文件类消息的实体对象模型。
 */
public class FileMeta
{
	private String fileName = null;
	private String fileMd5 = null;
	private String filePath = null;
	/**
	 * The length defaults to 0 when it is absent from the JSON or not passed in.
	 */
	private long fileLength = 0;

	/**
	 * 电影类型标识
	 * */
	private String isMovie = null;

	/**
	 * 电影播放地址
	 * */
	private String movieUrl = null;

	/**
	 * 电影封面图
	 * */
	private String movieCoverUrl = null;

	/**
	 * 电影时长
	 * */
	private String durationString = null;

	
	/**
	 * The movie fields are not set by this constructor; they stay null until their setters or JSON
	 * parsing fill them.
	 */
	public FileMeta(String fileName, String fileMd5, long fileLength, String filePath)
	{
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.fileLength = fileLength;
		this.filePath = filePath;
	}

	public String getDurationString() {
		return durationString;
	}

	public long getFileLength()
	{
		return fileLength;
	}

	public String getFileMd5()
	{
		return fileMd5;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public String getIsMovie() {
		return isMovie;
	}

	public String getMovieCoverUrl() {
		return movieCoverUrl;
	}

	public String getMovieUrl() {
		return movieUrl;
	}

	public void setDurationString(String durationString) {
		this.durationString = durationString;
	}

	public void setFileLength(long fileLength)
	{
		this.fileLength = fileLength;
	}

	public void setFileMd5(String fileMd5)
	{
		this.fileMd5 = fileMd5;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Unlike the other setters, this one returns this, so the path can be set inline, for example
	 * new FileMeta(...).setFilePath(p).
	 */
	public FileMeta setFilePath(String filePath)
	{
		this.filePath = filePath;
		return this;
	}

	public void setIsMovie(String isMovie) {
		this.isMovie = isMovie;
	}

	public void setMovieCoverUrl(String movieCoverUrl) {
		this.movieCoverUrl = movieCoverUrl;
	}

	public void setMovieUrl(String movieUrl) {
		this.movieUrl = movieUrl;
	}

	/**
	 * Gson fills the fields by name without running the constructor or the field initializers.
	 * Fields absent from the JSON stay null, or 0 for fileLength.
	 */
	public static FileMeta fromJSON(String _json)
	{
		Gson gson = new Gson();
		return gson.fromJson(_json, FileMeta.class);
	}
}
