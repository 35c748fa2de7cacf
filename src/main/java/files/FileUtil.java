/*
 * Static file helpers: splitting names, reading a whole file into a byte array, computing a hex
 * MD5 of bytes, and deleting a file. checkVoiceFile and scanFile both simply call deleteFile, so
 * each deletes the given path and reports whether it did.
 */
package files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具类：文件名与扩展名的拆分、读文件、MD5、删除文件。
 */
public class FileUtil
{
	/**
	 * 文件扩展名（不含"."），例如 "a/b/report.PDF" 为 "PDF"；没有扩展名或参数为null时返回null。
	 */
	public static String getExtension(String fileName)
	{
		if(fileName == null)
			return null;
		// Only the last path element is examined, so a dot in a directory name, as in
		// "a.b/readme", yields null.
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		// A trailing dot, as in "report.", returns null. ".profile" returns "profile" because the
		// dot is at index 0.
		if(dot < 0 || dot == name.length() - 1)
			return null;
		return name.substring(dot + 1);
	}

	/** 同 {@link #getExtension(String)} */
	public static String getFileExtension(String fileName)
	{
		return getExtension(fileName);
	}

	/**
	 * 去掉扩展名的文件名，例如 "abc.mp4" 为 "abc"；没有扩展名时原样返回。
	 */
	public static String getNameWithoutExtension(String fileName)
	{
		if(fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		// Both '/' and '\\' count as separators. In "dir.v2/file" the dot at 3 is not after the
		// separator at 6, so the string is returned unchanged.
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		if(dot <= sep)
			return fileName;
		return fileName.substring(0, dot);
	}

	/**
	 * 把整个文件读入内存。
	 */
	public static byte[] readFileBytes(File file) throws IOException
	{
		long len = file.length();
		// A Java array is indexed by int, so a file longer than Integer.MAX_VALUE bytes is
		// refused.
		if(len > Integer.MAX_VALUE)
			throw new IOException("文件过大，无法读入内存：" + file);
		byte[] data = new byte[(int)len];
		InputStream in = new FileInputStream(file);
		try
		{
			int off = 0;
			// read may return fewer bytes than requested, so the loop continues until the array is
			// full. A -1 before that point means the file became shorter than the length read
			// earlier.
			while(off < data.length)
			{
				int n = in.read(data, off, data.length - off);
				if(n < 0)
					throw new IOException("文件读取不完整：" + file);
				off += n;
			}
		}
		finally
		{
			// The stream is closed in finally, so it is released even when a read throws.
			in.close();
		}
		return data;
	}

	/**
	 * 数据的MD5值（32位小写十六进制）。
	 */
	public static String getMD5(byte[] data) throws NoSuchAlgorithmException
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		StringBuilder sb = new StringBuilder(32);
		for(byte b : digest)
		{
			// Each byte produces two hex digits, high nibble first, and masking with 0xF removes
			// the sign extension a negative byte gets when shifted. For example, 0xAB (-85) gives
			// 'a' then 'b', and 16 digest bytes give 32 lowercase characters.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * 删除文件，文件不存在或路径为null时什么也不做。
	 *
	 * @return true表示文件已被删除
	 */
	public static boolean deleteFile(String filePath)
	{
		if(filePath == null)
			return false;
		File f = new File(filePath);
		// isFile is false for directories and missing paths, so those return false without
		// attempting a delete.
		return f.isFile() && f.delete();
	}

	/**
	 * 删除已录制的语音文件（取消录音、录音无效时调用）。
	 */
	public static boolean checkVoiceFile(String voiceFilePath)
	{
		return deleteFile(voiceFilePath);
	}

	/** 同 {@link #checkVoiceFile(String)}：把卡上录制的语音文件删除 */
	public static boolean scanFile(String voiceFilePath)
	{
		return deleteFile(voiceFilePath);
	}
}
