package com.rallevia.wifihotspot2.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Wraps an HTTP entity so its body can be read as a String.
 */
public class EntityAdapter {
	HttpEntity instanceEntity;

	public EntityAdapter(HttpEntity _entity) {
		instanceEntity = _entity;
	}

	@Override
	/**
	 * 默认使用"UTF-8"编码
	 */
	public String toString() {
		return toString("utf-8");
	}

	/**
	 * Reads the whole body in 1024-byte chunks and decodes it once. On a read or state error, the
	 * error is printed and whatever was read up to then is returned, or an empty string if nothing
	 * was read (or there is no entity).
	 */
	public String toString(String _encoding) {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String result = "";
		try {
			InputStream stream = instanceEntity == null ? null : instanceEntity.getContent();
			while (stream != null && (len = stream.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			result = bytes.toString(_encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
