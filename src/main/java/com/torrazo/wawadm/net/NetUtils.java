/*
 * Opens one HTTP connection per instance, routing through an HTTP proxy when getNettype reports a
 * wap mobile network. Calls come in order: openConnection sets con, getInStream or getInputStream
 * sends the request and keeps the stream, and close releases both.
 */
package com.torrazo.wawadm.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;

/**
 * 
 * 功能：获取连接
 * 
 */
public class NetUtils {
	private final String TAG = "NetWorkUtils";
	/**
	 * Null until openConnection succeeds; a blank path or an exception leaves it unchanged.
	 */
	private HttpURLConnection con = null;
	private Context context; // 判断net是否可用
	private int nettype = 0; //0非wap1wap
	/**
	 * Kept so close can shut it; on a non-200 reply it keeps its earlier value, which is null for
	 * a fresh instance.
	 */
	private InputStream inputStream = null;

	public NetUtils(Context context) {
		this.context = context;
	}

	/**
	 * length is an Integer that stays 0 unless the status is 200, and is -1 when the server sends
	 * no length.
	 */
	public HashMap<String, Object> getInputStream() {
		HashMap<String, Object> mMap = new HashMap<String, Object>();
		int contentLength = 0;
		try {
			// getResponseCode sends the request if it has not been sent yet.
			if (con != null && con.getResponseCode() == 200) {
				contentLength = con.getContentLength();
				inputStream = con.getInputStream();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMap.put("length", contentLength);
		mMap.put("stream", inputStream);
		return mMap;
	}
	public InputStream getInStream() {
		try {
			if (con != null && con.getResponseCode() == 200) {
				inputStream = con.getInputStream();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	/**
	 * 判断当前网络是否为wap
	 * 
	 * @param context
	 * 
	 * @return 1 is wap 0
	 */
	public static int getNettype(Context context) {
		int isMobileWap = 0;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, and the result stays 0.
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		NetworkInfo mmobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wap is reported only when mobile is active and its extra info is exactly cmwap.
		if (mmobile != null && activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = mmobile.getExtraInfo();
			if ("cmwap".equals(extraInfo)) {
				isMobileWap = 1;
			}
		} 
		return isMobileWap;
	}

	/**
	 * 打开连接
	 *
	 * @param path url
	 * @return 连接，path 为空时返回 null
	 */
	public HttpURLConnection openConnection(String path) {
		// Blank or whitespace-only paths return null without touching con.
		if(path == null || "".equals(path.trim())){
			return null;
		}
		try {
			URL url = new URL(path);
			nettype = getNettype(context);
			// getNettype returns only 0 or 1, so exactly one branch runs.
			if(nettype == 0){
				con = (HttpURLConnection) url.openConnection();
			}else if(nettype == 1){
				final String localIp = "10.0.0.172";
				final int port = 80;
				// 设置wap代理
				SocketAddress sa = new InetSocketAddress(localIp, port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
				con = (HttpURLConnection) url.openConnection(proxy);
			}
			// Asks the server to close the connection after this response.
			con.setRequestProperty("Connection", "close");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return con;
	}
	/**
	 * 关闭
	 */
	public void close() {
		// Each field is checked for null first, so close may follow a failed open.
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (con != null) {
				con.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
