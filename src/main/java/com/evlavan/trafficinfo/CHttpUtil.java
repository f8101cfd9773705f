/*
 * Reads the whole HTTP response into memory in 4096-byte chunks before decoding, so callers get
 * either the full text or, after the error callback, an empty string.
 */
package com.evlavan.trafficinfo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CHttpUtil {
	// url의 페이지를 GET으로 받아 UTF-8 문자열로 돌려준다. 실패하면 오류를 알리고 빈 문자열을 돌려준다.
	public static String DownloadHtml(Context context, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;)
				out.write(buf, 0, n);
			is.close();
			conn.disconnect();
			// Decoding waits until all bytes have arrived, so a multi-byte UTF-8 character split
			// across two reads still decodes intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			MainActivity.ServerError(context);
			e.printStackTrace();
			return "";
		}
	}
}
