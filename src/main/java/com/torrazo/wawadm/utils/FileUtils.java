/*
 * Handles file storage for the browser: decoding images fetched through NetUtils, caching bitmaps
 * on external storage, writing streams and serialized objects to the app's files directory, and
 * saving a page's images for offline reading. saveResources calls fetch for each image tag and
 * rewrites the matched src values, and copy moves the bytes for both write paths.
 */
package com.torrazo.wawadm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torrazo.wawadm.net.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

	/**
	 * 网络图片转bitmap，失败返回null
	 */
	public static Bitmap loadImageFromUrl(String url, Context ctx) {
		NetUtils net = new NetUtils(ctx);
		try {
			net.openConnection(url);
			InputStream in = net.getInStream();
			if (in == null)
				return null;
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return and the exception, so the connection
			// is closed before the bitmap or null is returned.
			net.close();
		}
	}

	/**
	 * 图片缓存到SD卡 /.tg/ 下
	 */
	public static void saveBitmap(Bitmap bitmap, String url) {
		try {
			File dir = new File(SystemUtils.getSdcard() + "/.tg/");
			dir.mkdirs();
			// 先写临时文件再改名，界面线程不会读到写了一半的图片
			File tmp = File.createTempFile(SystemUtils.getFileName(url), ".tmp", dir);
			FileOutputStream out = new FileOutputStream(tmp);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			tmp.renameTo(new File(dir, SystemUtils.getFileName(url)));
		} catch (Exception e) {
			Log.i("file save", "保存图片失败");
		}
	}

	/**
	 * 数据流保存到手机 files/name，成功返回"1"，失败返回"0"
	 */
	public static String writeData2phone(String name, InputStream in, Context ctx) {
		try {
			FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), name));
			copy(in, out);
			out.close();
			in.close();
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * 序列化保存对象到 files/name
	 */
	public static void saveSerial2Local(Context ctx, Object obj, String name) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(new File(ctx.getFilesDir(), name)));
			out.writeObject(obj);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.i("file save", "保存" + name + "失败");
		}
	}

	/**
	 * 读取 files/name 中的对象，没有时返回null
	 */
	public static Object readSerial2Local(Context ctx, String name) {
		File file = new File(ctx.getFilesDir(), name);
		if (!file.exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Captures the quoted value of an img tag's src attribute, in either quote style and in any
	 * letter case; unquoted values are not matched.
	 */
	private static final Pattern IMG = Pattern.compile(
			"<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * 保存网页中的图片到dir，并把保存的网页中的图片地址改为本地地址；相对地址按网页地址 page 解析
	 */
	public static void saveResources(String page, String html, String dir, File savedHtml) {
		File folder = new File(dir);
		folder.mkdirs();
		HashMap<String, String> saved = new HashMap<String, String>();// src -> 本地地址
		StringBuilder sb = new StringBuilder();
		Matcher m = IMG.matcher(html);
		int last = 0;
		while (m.find()) {
			String src = m.group(1).trim();
			// Each distinct src is downloaded once. A failed download is stored as null, so later
			// tags with that src are left unchanged and not retried. The index passed in is the
			// number of sources seen so far: 0, 1, 2 and so on.
			if (!saved.containsKey(src)) {
				saved.put(src, fetch(page, src, folder, saved.size()));
			}
			String local = saved.get(src);
			if (local != null) {
				// Copies the text up to the start of the captured URL, then the local path, and
				// moves last past the URL so the quotes and the rest of the tag stay intact.
				sb.append(html, last, m.start(1)).append(local);
				last = m.end(1);
			}
		}
		sb.append(html.substring(last));
		try {
			FileOutputStream out = new FileOutputStream(savedHtml);
			out.write(sb.toString().getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载一张图片到folder，返回相对网页的地址，失败返回null
	private static String fetch(String page, String src, File folder, int index) {
		File file = null;
		try {
			// Relative sources resolve against the page: img/x.png on a page at /a/b.html becomes
			// /a/img/x.png. Its file name is x.png, with any character other than a letter, digit,
			// underscore, dot or hyphen turned into an underscore.
			URL url = new URL(new URL(page), src);
			String name = SystemUtils.getFileName(url.getPath()).replaceAll("[^\\w.-]", "_");
			if ("".equals(name))
				name = "img" + index;
			if (new File(folder, name).exists())// 重名时加序号
				name = index + "_" + name;
			file = new File(folder, name);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != 200) {
				con.disconnect();
				return null;
			}
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			copy(in, out);
			out.close();
			in.close();
			con.disconnect();
			// The path begins with the folder's own name, so it resolves when the saved page sits
			// in that folder's parent directory.
			return folder.getName() + "/" + name;
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null)
				file.delete();
			return null;
		}
	}

	/**
	 * Leaves both streams open; the callers close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
