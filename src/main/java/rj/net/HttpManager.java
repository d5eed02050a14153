/*
 * Sends a GET request built from a parameter map and returns the response body as text, or the
 * ERROR constant on any failure. createParames joins the map entries into a query string, passing
 * each value through encodeValue. getHttpContent appends that string to the URL, reads the whole
 * body, and closes the stream and connection whatever happens.
 */
package rj.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpManager {

	/**
	 * 空字符串
	 */
	public static final String EMPTY = "";
	/**
	 * 错误
	 */
	public static final String ERROR = "error";

	/**
	 * 生成Http请求参数，参数值自动UrlEncoding
	 * 
	 * @param params
	 * @return 类似：a=11&b=22
	 */
	private String createParames(HashMap<String, Object> params) {
		// Entries come out in HashMap iteration order, so parameter order in the query is not
		// fixed; keys are appended as given and only values are encoded.
		StringBuilder resStr = new StringBuilder();
		Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			resStr.append(entry.getKey()).append("=")
					.append(encodeValue(entry.getValue())).append("&");
		}
		// Drops the trailing "&", so {a=11, b=22} gives "a=11&b=22" in some order; an empty map
		// yields "".
		if (resStr.length() > 0) {
			resStr = resStr.deleteCharAt(resStr.length() - 1);
		}
		return resStr.toString();
	}

	/**
	 * 对参数值进行UrlEncoding，编码不可用时返回原文
	 */
	private String encodeValue(Object value) {
		// String.valueOf turns a null value into the text "null" instead of failing.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * 以GET方式请求某URL并返回响应内容
	 * 
	 * @param urlStr
	 * @param params
	 * @return 响应内容，失败时返回 error
	 */
	public String getHttpContent(String urlStr, HashMap<String, Object> params) {
		String resStr;
		String query = createParames(params);
		if (!urlStr.contains("?")) {
			urlStr += "?";
		} else if (!urlStr.endsWith("?") && !urlStr.endsWith("&")) {
			urlStr += "&";
		}
		urlStr += query;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {

			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			in = conn.getInputStream();
			// 读到流结束：available() 只是已到达的字节数，响应体可能尚未到达
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decodes with the platform default charset, not with any charset the response
			// declares.
			resStr = new String(out.toByteArray());

		} catch (Exception e) {
			// Any exception, including a malformed URL or an error status raised by
			// getInputStream, becomes ERROR, so a body that reads exactly "error" looks the same
			// as a failure.
			resStr = ERROR;
		} finally {
			// Runs on both success and failure; close errors are only printed, so they never
			// replace the result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
		return resStr;
	}
}
