/*
 * Static helpers with no shared state: unit conversion, hashing, facts about the installed package
 * and a blocking form-encoded POST. The errors they catch are printed and turned into "", so a
 * caller cannot tell an empty value from a failure.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

public class MbappComm {

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast. For example, 10 dp at density
	 * 1.5 becomes 15 + 0.5 = 15.5 and is cast to 15, and at density 2.75 it becomes 27.5 + 0.5 =
	 * 28. The cast truncates toward zero, so -10 dp at density 1.5 becomes -14.5 and gives -14.
	 */
	public static int dp2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getMD5(String str) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// %02x prints a Byte as unsigned, so -1 gives "ff", and the 16 digest bytes become
				// 32 lowercase hex characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Reached, for example, when str is null.
			return "";
		}
	}

	public static String getPackgeName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	// 渠道号: AndroidManifest.xml 中的 UMENG_CHANNEL
	public static String getUmengChannel(Context context) {
		try {
			// metaData is null when the manifest declares no meta-data. A numeric android:value is
			// stored as an Integer, which is why String.valueOf is applied to the Object: 360
			// gives "360".
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 表单提交, 失败时返回 ""
	public static String POST(String url, Map<String, String> params) {
		try {
			// Builds key=value pairs joined by &, each URL-encoded as UTF-8, in the map's
			// iteration order; {p=a b, v=1} can give p=a+b&v=1. A null key or value throws in
			// URLEncoder and ends in the catch below.
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 10 s, and the calling thread stays blocked throughout. On Android's
			// main thread the network call fails, and the method returns "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, 204 included, returns "" without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				answer.write(buffer, 0, len);
			}
			in.close();
			// Decodes the body as UTF-8, whatever charset the response declares.
			return answer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
