/*
 * Reads and writes whole files, either by a full path or by name in the app's private files folder
 * through the activity. Every method ends in readAll or writeAll, which always close the stream
 * they are given. Failures never throw: the readers return null, writeFileData returns false, and
 * the path writers only print the stack trace.
 */
package rj.io;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileManager {

	private Activity activity;

	public FileManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 读取SD卡上的文本文件(UTF-8)
	 * 
	 * @return 文件内容，文件不存在或读取失败时返回 null
	 */
	public String readFileSdcardStr(String fileName) {
		byte[] data = readFileSdcardData(fileName);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * 读取SD卡上的文件
	 * 
	 * @return 文件内容，文件不存在或读取失败时返回 null
	 */
	public byte[] readFileSdcardData(String fileName) {
		// A missing path or a folder returns null here without a stack trace; read errors after
		// this point print one.
		if (!new File(fileName).isFile()) {
			return null;
		}
		try {
			return readAll(new FileInputStream(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void writeFileSdcard(String fileName, String message) {
		try {
			writeFileSdcard(fileName, message.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void writeFileSdcard(String fileName, byte[] data) {
		try {
			// FileOutputStream truncates an existing file, so its old contents are replaced rather
			// than appended to.
			writeAll(new FileOutputStream(fileName), data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取应用私有目录下的文件
	 * 
	 * @return 文件内容，文件不存在或读取失败时返回 null
	 */
	public byte[] readFileData(String fileName) {
		try {
			return readAll(activity.openFileInput(fileName));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 写入应用私有目录下的文件
	 * 
	 * @return 是否写入成功
	 */
	public boolean writeFileData(String fileName, byte[] data) {
		try {
			// MODE_PRIVATE also replaces any existing file of that name.
			writeAll(activity.openFileOutput(fileName, Context.MODE_PRIVATE), data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads at most 4096 bytes per turn until read returns -1; an empty file gives an
			// empty array, not null.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private void writeAll(OutputStream out, byte[] data) throws IOException {
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
	}
}
