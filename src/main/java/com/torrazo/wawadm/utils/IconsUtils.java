/*
 * Persists navigation icon lists by Java serialization. saveCustom validates a title and an
 * address from two input fields through WebAddress, inserts a new custom Icon before the list's
 * last entry and writes the list back with saveListIcons. The read methods cast whatever object
 * the file holds to a list.
 */
package com.torrazo.wawadm.utils;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.torrazo.wawadm.R;
import com.torrazo.wawadm.domain.Icon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Serialized ArrayList storage under the app's data directory: "gicon1" holds the shown list,
 * "dicon1" the deleted entries.
 */
public class IconsUtils {

	/**
	 * 存储list的内容
	 * 
	 * @param c
	 * @param icons
	 */
	public static void saveListIcons(Context c, ArrayList<Icon> icons) {

		File gfile = new File(c.getApplicationInfo().dataDir
				+ "/gicon1");
		try {
			if (!gfile.exists())
				gfile.createNewFile();
			// Opening the stream truncates the file, so each save replaces the whole list;
			// failures are only logged.
			try (FileOutputStream fout = new FileOutputStream(gfile)) {
				ObjectOutputStream out = new ObjectOutputStream(
						new BufferedOutputStream(fout));
				out.writeObject(icons);
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			Log.i("file save", "保存gicon文件失败");
		}

	}

	/**
	 * 存储删除的内容
	 * 
	 * @param c
	 * @param icons
	 */
	public static void saveDeletIcons(Context c, ArrayList<Icon> icons) {

		File gfile = new File(c.getApplicationInfo().dataDir
				+ "/dicon1");
		try {
			if (!gfile.exists())
				gfile.createNewFile();
			try (FileOutputStream fout = new FileOutputStream(gfile)) {
				ObjectOutputStream out = new ObjectOutputStream(
						new BufferedOutputStream(fout));
				out.writeObject(icons);
				out.flush();
				out.close();			
			}
		} catch (Exception e) {
			Log.i("file save", "保存dicon文件失败");
		}

	}

	/**
	 * 读取本地所有的list的内容
	 * 
	 * @param c
	 * @param icons
	 * @return
	 */
	public static ArrayList<Icon> readListIcons(Context c,
			ArrayList<Icon> icons) {
		ArrayList<Icon> list = null;
		File inFile = new File(c.getApplicationInfo().dataDir
				+ "/gicon1");
		try {
			if (!inFile.exists()) {
				// A newly created file is empty, so readObject throws, the exception is printed
				// and the method falls back to the icons argument, as it does for any read
				// failure.
				inFile.createNewFile();
			}
			try (FileInputStream fin = new FileInputStream(inFile)) {
				ObjectInputStream in = new ObjectInputStream(
						new BufferedInputStream(fin));
				list = (ArrayList<Icon>) in.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (list == null)
			list = icons;

		return list;
	}

	/**
	 * 读取本地delete的内容
	 * 
	 * @param c
	 */
	public static ArrayList<Icon> readDicon(Context c) {
		ArrayList<Icon> list = null;
		File inFile = new File(c.getApplicationInfo().dataDir
				+ "/dicon1");
		// There is no fallback here: a missing or unreadable file yields null, so callers must
		// handle null.
		try (FileInputStream fin = new FileInputStream(inFile)) {
			ObjectInputStream in = new ObjectInputStream(
					new BufferedInputStream(fin));
			list = (ArrayList<Icon>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * 保存自定义信息
	 * 
	 * @param context
	 * @param etTitle
	 * @param etUrl
	 * @param icons
	 */
	public static boolean saveCustom(Context context, EditText etTitle,
			EditText etUrl, ArrayList<Icon> icons) {

		boolean goback = false;
		String title = WebAddress.testUrl(etTitle, false,
				context.getString(R.string.custom_part_needs), null);
		String address = WebAddress.testUrl(etUrl, true,
				context.getString(R.string.custom_url_needs),
				context.getString(R.string.custom_url_needs_error));
		// testUrl trims the input, and this check also rejects null, which testUrl returns after
		// showing its own toast.
		if (title != null && !"".equals(title.replace(" ", ""))) {
			if (address != null && !"".equals(address.replace(" ", ""))) {

				// Custom entry URLs carry a leading #. contains relies on Icon.equals, so only a
				// plain Icon with the same name and #-prefixed address counts as a duplicate,
				// never a game, magazine or video entry.
				Icon icon = new Icon(title, null, "#" + address);
				// 判断是否已存在并处理结果

				if (!icons.contains(icon)) {
					// Inserts before the last element, which keeps its place at the end: a list of
					// five gets the new entry at index 4. An empty list gives index -1, and add
					// throws.
					icons.add(icons.size() - 1, new Icon(title, null, "#"
							+ address));
					saveListIcons(context, icons);

					goback = true;
				} else
					Toast.makeText(context, R.string.custom_suggest,
							Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(context, "请输入有效的地址信息!", Toast.LENGTH_SHORT)
						.show();

			}
		} else {
			Toast.makeText(context, "请输入标题信息!", Toast.LENGTH_SHORT).show();
		}

		// True only when a new entry was added; a failed save is just logged and the method still
		// returns true.
		return goback;

	}

	/**
	 * 原样返回icons
	 */
	public static ArrayList<Icon> updateLastIcon(Context c,
			ArrayList<Icon> icons) {
		return icons;
	}

}
