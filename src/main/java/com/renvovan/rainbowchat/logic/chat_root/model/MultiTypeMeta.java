/*
 * Holds a mixed image/video/text chat payload made of a type code, caption text and a list of file
 * items, read from and written to JSON with Gson. MessageExt treats type "1" as video and "0" as
 * image when building previews.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 一个多种格式类型混合信息。
 */
public class MultiTypeMeta implements Serializable
{
	/**
	 * A string code, not a number: previews compare it with "1" and "0".
	 */
	private String type;

	private String text;
	private List<MIVTFileItem> files;


	public void setType(String type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFiles(List<MIVTFileItem> files) {
		this.files = files;
	}

    public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public List<MIVTFileItem> getFiles() {
		return files;
	}

    /**
	 * <b>说明</b>：文本的json解析，解析失败时返回null。
	 */
	public static MultiTypeMeta fromJSON(String jsonArrayString)
	{
        // Any Gson exception is swallowed and null is returned, so callers check for null.
        try{
            return  new Gson().fromJson(jsonArrayString, MultiTypeMeta.class);
        }catch (Exception ex){
        }

        return null;
	}


	/**
	 * Describes one attached file by its MD5, name and byte length. h and w are boxed Integers, so
	 * dimensions missing from the JSON stay null.
	 */
	public static class MIVTFileItem implements Serializable{

		private String fileMd5;
		private String fileName;
		private long fileLength;
		private Integer h;
		private Integer w;



		public String getFileMd5() {
			return fileMd5;
		}

		public void setFileMd5(String fileMd5) {
			this.fileMd5 = fileMd5;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public long getFileLength() {
			return fileLength;
		}

		public void setFileLength(long fileLength) {
			this.fileLength = fileLength;
		}

		public Integer getH() {
			return h;
		}

		public void setH(Integer h) {
			this.h = h;
		}

		public Integer getW() {
			return w;
		}

		public void setW(Integer w) {
			this.w = w;
		}
	}
}
