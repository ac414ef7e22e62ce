/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the response body as a
 * string, or null on failure. The plain posts send a form-encoded map or a JSON string. The
 * acAgent methods add headers built from UserInfo, IUtils and NPConst. The Async variants run the
 * blocking call on NPExecutor.networkIO and report through HttpCallback on the main handler. The
 * blocking methods must not run on the Android main thread, where network access is rejected.
 */
package com.netease.npsdk.sh.tool;

import android.text.TextUtils;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Http相关操作工具类
 */

public class HttpUtils {
	/**
	 * Builds key=value pairs joined by &, encoding only the values as UTF-8 while keys go in raw:
	 * {a: "1 2", b: "x"} becomes a=1+2&b=x, in the map's iteration order. The trailing & is
	 * deleted, and a null or empty map sends an empty body.
	 */
	public static String postRequest(String urlpath, Map<String, String> params) {
		String result = null;
		StringBuilder data = new StringBuilder();
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				try {
					data.append(entry.getKey()).append('=')
							.append(URLEncoder.encode(entry.getValue(), "utf-8"))
							.append('&');
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			data.deleteCharAt(data.length() - 1);
		}
		// getBytes() uses the platform default charset, and the Content-Length below is this byte
		// count.
		byte[] entitydata = data.toString().getBytes();
		try {
			URL url = new URL(urlpath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// Only a 2-second read timeout is set; no connect timeout is set here.
			conn.setReadTimeout(2 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(entitydata.length));
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(entitydata);
			outputStream.flush();
			outputStream.close();
			// Any status other than 200 leaves result null, and the body is not read.
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream inptStream = conn.getInputStream();
				result = streamToString(inptStream);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same flow as the form post, but the body is the given JSON string, sent with JSON
	 * content-type and accept headers.
	 */
	public static String postRequest(String urlpath, String json) {
		String result = null;
		byte[] entitydata = json.getBytes();
		try {
			URL url = new URL(urlpath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(2 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("accept", "application/json");
			conn.setRequestProperty("Content-Length",
					String.valueOf(entitydata.length));
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(entitydata);
			outputStream.flush();
			outputStream.close();
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream inptStream = conn.getInputStream();
				result = streamToString(inptStream);
				LogHelper.log("result+++++++" + result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the whole stream in 1024-byte chunks and decodes it as UTF-8 only after all bytes are
	 * in, so a multi-byte character split across chunks stays intact. Any read error gives null.
	 */
	private static String streamToString(InputStream inputStream) {
		String result = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, length);
			}
			byteArrayOutputStream.close();
			inputStream.close();
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			result = new String(byteArray, "utf-8");
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Plain GET with a 5-second read timeout and a lang header. Lines are joined with no
	 * separator, so line breaks in the body are lost. The status is not checked, but
	 * getInputStream throws for statuses of 400 and above, which yields null.
	 */
	public static String executeHttpGet(String urla) {
		String result = null;
		URL url = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			url = new URL(urla);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestProperty("lang", NPConst.LANG);
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			StringBuffer strBuffer = new StringBuffer();
			while (((inputLine = buffer.readLine()) != null)) {
				strBuffer.append(inputLine);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is disconnected even after an exception.
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * GET to urla with headers carrying the agent API node (nodeValue), the app id, the current
	 * user id and session token, the SDK version and the language. Returns the UTF-8 body on
	 * status 200, otherwise null.
	 */
	public static String acAgentHttpGet(String urla, String nodeValue) {
		String result = null;
		URL url = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			url = new URL(urla);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(3000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("x-neshpt-api", nodeValue);
			conn.setRequestProperty("x-neshpt-appid", String.valueOf(IUtils.getMiddleAppid()));
			conn.setRequestProperty("x-neshpt-userid", String.valueOf(UserInfo.getUserId()));
			conn.setRequestProperty("x-neshpt-token", UserInfo.getSessionId());
			conn.setRequestProperty("x-neshpt-sdkver", NPConst.NPSDK_VERSION);
			conn.setRequestProperty("lang", NPConst.LANG);

			LogHelper.log("x-neshpt-api++++++++" + nodeValue);
			LogHelper.log("x-neshpt-appid++++++++" + String.valueOf(IUtils.getMiddleAppid()));
			LogHelper.log("x-neshpt-userid++++++++" + String.valueOf(UserInfo.getUserId()));
			// Only whether the token is set is logged, not its value.
			LogHelper.log("x-neshpt-token" + (TextUtils.isEmpty(UserInfo.getSessionId()) ? " empty" : " set"));
			LogHelper.log("x-neshpt-sdkver" + NPConst.NPSDK_VERSION);
			int responseCode = conn.getResponseCode();
			LogHelper.log("responseCode:" + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inptStream = conn.getInputStream();
				result = streamToString(inptStream);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Always targets NPConst.ACCOUNT_AGENT_GET_URL, with target as the API node.
	 */
	public static void acAgentHttpGetAsync(final String target, final HttpCallback callback) {
		NPExecutor.networkIO.execute(new Runnable() {
			@Override
			public void run() {
				final String result = acAgentHttpGet(NPConst.ACCOUNT_AGENT_GET_URL, target);
				IUtils.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						// A null or empty body, including an empty 200 response, becomes
						// onNetworkFailure("networkerror").
						if (!TextUtils.isEmpty(result)) {
							callback.onNetworkSuccess(result);
						} else {
							callback.onNetworkFailure("networkerror");
						}
					}
				});
			}
		});
	}

	/**
	 * POSTs the JSON string to urlpath with the same agent headers as acAgentHttpGet plus JSON
	 * content headers. It uses a 2-second read timeout and returns the body only on status 200.
	 */
	public static String acAgentHttpPost(String urlpath, String nodeValue, String json) {
		String result = null;
		byte[] entitydata = json.getBytes();
		try {
			URL url = new URL(urlpath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(2 * 1000);
			conn.setDoOutput(true);
			LogHelper.log("x-neshpt-appid++++++++" + String.valueOf(IUtils.getMiddleAppid()));
			LogHelper.log("x-neshpt-userid++++++++" + String.valueOf(UserInfo.getUserId()));
			LogHelper.log("x-neshpt-token++++++++" + (TextUtils.isEmpty(UserInfo.getSessionId()) ? "empty" : "set"));
			conn.setRequestProperty("x-neshpt-api", nodeValue);
			conn.setRequestProperty("x-neshpt-appid", String.valueOf(IUtils.getMiddleAppid()));
			conn.setRequestProperty("x-neshpt-userid", String.valueOf(UserInfo.getUserId()));
			conn.setRequestProperty("x-neshpt-token", UserInfo.getSessionId());
			conn.setRequestProperty("x-neshpt-sdkver", NPConst.NPSDK_VERSION);
			conn.setRequestProperty("lang", NPConst.LANG);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("accept", "application/json");
			conn.setRequestProperty("Content-Length",
					String.valueOf(entitydata.length));
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(entitydata);
			outputStream.flush();
			outputStream.close();
			int responseCode = conn.getResponseCode();

			LogHelper.log("responseCode+++++++" + conn.getResponseCode());
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream inptStream = conn.getInputStream();
				result = streamToString(inptStream);
				LogHelper.log("result+++++++" + result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts to NPConst.ACCOUNT_AGENT_POST_URL on networkIO and reports on the main thread, with
	 * the same empty-result rule as acAgentHttpGetAsync.
	 */
	public static void acAgentHttpPostAsync(final String target, final String json, final HttpCallback callback) {
		NPExecutor.networkIO.execute(new Runnable() {
			@Override
			public void run() {
				final String result = acAgentHttpPost(NPConst.ACCOUNT_AGENT_POST_URL, target, json);
				IUtils.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(result)) {
							callback.onNetworkSuccess(result);
						} else {
							callback.onNetworkFailure("networkerror");
						}
					}
				});
			}
		});
	}
}
