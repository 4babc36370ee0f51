/*
 * Performs the same cookie-carrying POST as HttpThreadUtil, but synchronously on the calling
 * thread through the static getPost. The reply, or on any exception an empty message, goes to the
 * given Handler with what set to type.
 */
package com.lanvirex.cybor.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求工具类
 */
public class HttpUtil {

	/**
	 * Blocks while connecting and reading. On the main thread, Android throws for network access,
	 * and the catch turns that into an empty failure message.
	 */
	public static void getPost(Handler handler, int type, String urlStr, String params) {

		Log.i("HttpUtil", "request : " + params);
		try {

			URL url = new URL(urlStr);
			HttpURLConnection loginReq = (HttpURLConnection)url.openConnection();
			loginReq.setRequestMethod("POST");
			loginReq.setDoOutput(true);
			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie(urlStr);
			// 不输出cookie内容，只记录是否存在
			Log.i("HttpUtil", urlStr + " cookie:" + (CookieStr == null ? "none" : "present"));
			loginReq.setRequestProperty("cookie", CookieStr);
			OutputStream out = loginReq.getOutputStream();
			out.write(params.getBytes());
			out.close();
			InputStream inStrm = loginReq.getInputStream();
			byte[] data = StreamTool.readInputStream(inStrm);
			loginReq.disconnect();
			String result = new String(data, "UTF-8");
			Log.i("HttpUtil", "response : " + result);
			Message msg = new Message();
			msg.obj = result;
			msg.what = type;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(type);
		}
	}

}
