/*
 * Runs the app's network requests, each through a fresh NetUtils that is opened, read and closed
 * within one call. Responses come back as raw text, as a file written by FileUtils, or as lists
 * parsed by PullUtils; findAd keeps the ad list in a local file and parses that.
 */
package com.torrazo.wawadm.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torrazo.wawadm.domain.Advertising;
import com.torrazo.wawadm.domain.Recommend;
import com.torrazo.wawadm.utils.FileUtils;
import com.torrazo.wawadm.utils.PullUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class NetEngine {
	/*
	 * 包版本升级
	 * */
	public static String updateVersion(Context context, String updateversionUrl,String packageName){
		String inputstream2String = null;
		NetUtils net = new NetUtils(context);
		try {
			// A missing package throws into the catch, so the result is null.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			String versionName = packageInfo.versionName;
			//升级版本
			updateversionUrl = updateversionUrl + "?v=" + versionName ;
			net.openConnection(updateversionUrl);
			// A non-200 reply gives a null stream, whose read throws into the catch, so the result
			// is null.
			InputStream inStream = net.getInStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while((len = inStream.read(buffer)) != -1){
				buf.write(buffer, 0, len);
			}
			net.close();
			
			// Bytes are decoded with the platform default charset.
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			net.close();
			return inputstream2String;
		}
	}
	/*
	 * 网络数据保存本地  xml
	 * filepath<-->urlpath
	 * */
	public static  String downloadXml(Context context,String filepath,String urlpath){
		NetUtils netConnect = new NetUtils(context);
		netConnect.openConnection(urlpath);
		InputStream inStream = netConnect.getInStream();
		// Null covers a blank path, a failed connect and any non-200 status, and all of them
		// return "0".
		if (inStream == null) {
			netConnect.close();
			return "0";
		} else {
			String writesucceess = FileUtils.writeData2phone(filepath, inStream, context);
			netConnect.close();
			return writesucceess;
		}
	}
	/*
	 * 点击上报----------------接口上报
	 * */
	public static String reportUrl(Context context,String reportwork, String reportUrl){
		String inputstream2String = null;
		NetUtils net = new NetUtils(context);
		net.openConnection(reportUrl);
		InputStream inStream = net.getInStream();
		// Null when no stream was obtained; otherwise the body with its line breaks turned into
		// newlines.
		inputstream2String = NetEngine.getInputStream2String(inStream);
		net.close();
		return inputstream2String;
	}
	/**
	 * 根据类别进入产品列表
	 */
	public static ArrayList<Recommend> findCategoryPro(Context context, String path){
		NetUtils net = new NetUtils(context);
		net.openConnection(path);
		InputStream inStream = net.getInStream();
		ArrayList<Recommend> adList = PullUtils.fetchProducts(inStream);
		net.close();
		return adList;
	}
	public static ArrayList<Advertising> findAd(Context context, String filename){
		//搜索列表广告
		String file = "ad.xml";
		// Checks the app's files directory; once ad.xml exists, no download happens and the
		// filename argument is ignored.
		File findad = new File(context.getFilesDir() + "/" + file);
		if(!findad.exists()){
			downloadXml(context, file, filename);
		}
		ArrayList<Advertising> adList = null;
		try {
			adList = PullUtils.fetchAds(new FileInputStream(findad));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return adList;
	}

	public static String getInputStream2String(InputStream inStream) {
		String result = null;
		// A null stream gives null, while an empty stream gives an empty string.
		if (inStream == null) {
			return result;
		}
		InputStreamReader inputStreamReader = new InputStreamReader(inStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuilder stringBuilder = new StringBuilder();
		String line = "";
		try {
			// Each line gets a newline appended, so "a\r\nb\n" reads as "a\nb\n" and becomes
			// "a\nb" once the final newline is cut.
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line+"\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 去掉末尾多出的换行
		result = stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length()-1) : "";
		return result;
	}
}
