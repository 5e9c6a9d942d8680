/*
 * Stores DmVideo lists in the app data directory as two serialized files, gdmvideo1 for the shown
 * list and ddmvideo1 for deleted entries, and adjusts lists in memory against each other. Entries
 * count as the same when name, url or image are equal. saveCustom turns two validated text fields
 * into a '#'-prefixed entry, inserts it before the last item and saves the list.
 */
package com.torrazo.wawadm.utils;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.torrazo.wawadm.R;
import com.torrazo.wawadm.domain.DmVideo;
import com.torrazo.wawadm.domain.Icon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class DmVideosUtils {

	/**
	 * 存储list的内容
	 * 
	 * @param c
	 * @param icons
	 */
	public static void saveListIcons(Context c, ArrayList<DmVideo> icons) {

		File gfile = new File(c.getApplicationInfo().dataDir
				+ "/gdmvideo1");
		try {
			if (!gfile.exists())
				gfile.createNewFile();
			// The file is truncated and the whole list is written in one object. A failure leaves
			// only a log line.
			try (FileOutputStream fout = new FileOutputStream(gfile)) {
				ObjectOutputStream out = new ObjectOutputStream(
						new BufferedOutputStream(fout));
				out.writeObject(icons);
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			Log.i("file save", "保存gdmvideo文件失败");
		}

	}

	/**
	 * 存储删除的内容
	 * 
	 * @param c
	 * @param dicons
	 */
	public static void saveDeletIcons(Context c,ArrayList<DmVideo> dicons) {

		// Mirrors saveListIcons, but for the file that readDicon reads.
		File gfile = new File(c.getApplicationInfo().dataDir
				+ "/ddmvideo1");
		try {
			if (!gfile.exists())
				gfile.createNewFile();
			try (FileOutputStream fout = new FileOutputStream(gfile)) {
				ObjectOutputStream out = new ObjectOutputStream(
						new BufferedOutputStream(fout));
				out.writeObject(dicons);
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			Log.i("file save", "保存ddmvideo文件失败");
		}

	}

	/**
	 * 读取本地所有的list的内容
	 * 
	 * @param c
	 * @param icons
	 * @return
	 */
	public static ArrayList<DmVideo> readListIcons(Context c,
			ArrayList<DmVideo> icons) {
		ArrayList<DmVideo> list = null;
		File inFile = new File(c.getApplicationInfo().dataDir
				+ "/gdmvideo1");
		try {
			// Creating an empty file still leads to an exception when the stream header is read,
			// which ends in the fallback to icons.
			if (!inFile.exists()) {
				inFile.createNewFile();
			}
			try (FileInputStream fin = new FileInputStream(inFile)) {
				ObjectInputStream in = new ObjectInputStream(
						new BufferedInputStream(fin));
				list = (ArrayList<DmVideo>) in.readObject();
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
	public static ArrayList<DmVideo> readDicon(Context c) {
		ArrayList<DmVideo> list = null;
		File inFile = new File(c.getApplicationInfo().dataDir
				+ "/ddmvideo1");
		// The file is not created here, so a missing file yields null.
		try (FileInputStream fin = new FileInputStream(inFile)) {
			ObjectInputStream in = new ObjectInputStream(
					new BufferedInputStream(fin));
			list = (ArrayList<DmVideo>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * 根据本地delete删除存储的icons中的内容
	 * 
	 * @param c
	 * @param icons
	 * @param dicons
	 */
	public static ArrayList<DmVideo> updateIconByDicon(Context c,
			ArrayList<DmVideo> icons, ArrayList<DmVideo> dicons) {

		// i is decremented after each removal so the element moved into slot i is not skipped.
		// Example: [A, B, C] with B deleted drops B, then checks C at index 1. Names, urls and
		// images in icons must be non-null.
		for (int i = 0; i < icons.size(); i++) {
			DmVideo icon = icons.get(i);
			for (int j = 0; j < dicons.size(); j++) {
				DmVideo dicon = dicons.get(j);
				if (icon.name.equals(dicon.name) || icon.url.equals(dicon.url)
						|| icon.image.equals(dicon.image)) {
					icons.remove(i);
					i--;
					break;
				}
			}
		}
		return icons;
	}

	/**
	 * 将xicons中的内容更新为icons 并把不在后台的内容删除 将新增加的内容追加到后面 后台没有的数据删除
	 * 
	 * @param c
	 * @param icons
	 * @param xicons
	 */
	public static ArrayList<DmVideo> updateIcon2Xicon(Context c,
			ArrayList<DmVideo> icons, ArrayList<DmVideo> xicons) {

		ArrayList<DmVideo> newicons = new ArrayList<DmVideo>();
		for (int i = 0; i < xicons.size(); i++) {
			boolean isEntity = false;
			DmVideo xicon = xicons.get(i);
			// Entries whose url is null or begins with '#' stay as they are.
			if (xicon.url != null) {
				if (!xicon.url.startsWith("#")) {// 跳过以#开头的自定义网址

					// Every match copies its name, image and url into xicon, with the last one
					// winning, and is taken out of icons.
					for (int j = 0; j < icons.size(); j++) {
						DmVideo icon = icons.get(j);
						if (icon.name.equals(xicon.name)
								|| icon.url.equals(xicon.url)
								|| icon.image.equals(xicon.image)) {
							xicon.name = icon.name;
							xicon.image = icon.image;
							xicon.url = icon.url;

							isEntity = true;
							icons.remove(j);
							j--;

						}
					}

					// Without any match the entry leaves xicons, and i is stepped back.
					if (isEntity == false) {

						xicons.remove(i);
						i--;
					}
				}

			}
		}

		// Remaining icons are appended. For example, xicons [X1 url a, X2 url #b] and icons [I1
		// url a, I2 url c] end as [X1 with I1's fields, X2, I2].
		if (icons != null)
			xicons.addAll(xicons.size(), icons);

		return xicons;
	}

	/**
	 * 删除存储在本地icons中的内容
	 * 
	 * @param title
	 */
	public static boolean removeList(String title, ArrayList<DmVideo> icons) {

		// When several entries share the title the last one is removed. With none, nothing changes
		// unless the list holds a null, yet true is still returned.
		DmVideo reicon = null;
		for (DmVideo icon : icons) {
			if (title.equals(icon.name))
				reicon = icon;
		}

		icons.remove(reicon);
		return true;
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
			EditText etUrl, ArrayList<DmVideo> icons) {

		boolean goback = false;
		String title = WebAddress.testUrl(etTitle, false,
				context.getString(R.string.custom_part_needs), null);
		String address = WebAddress.testUrl(etUrl, true,
				context.getString(R.string.custom_url_needs),
				context.getString(R.string.custom_url_needs_error));
		// Spaces alone count as empty, but other whitespace does not.
		if (title != null && !"".equals(title.replace(" ", ""))) {
			if (address != null && !"".equals(address.replace(" ", ""))) {

				// The duplicate check uses DmVideo's equals.
				DmVideo icon = new DmVideo(title, null, "#" + address);
				// 判断是否已存在并处理结果

				if (!icons.contains(icon)) {
					// Adding at size() - 1 keeps the last item last. This requires at least one
					// entry already in the list.
					icons.add(icons.size() - 1, new DmVideo(title, null, "#"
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

		// True only when the new entry was added and a save attempted.
		return goback;

	}

	/**
	 * 原样返回icons
	 */
	public static ArrayList<DmVideo> updateLastIcon(Context c,
			ArrayList<DmVideo> icons) {
		return icons;
	}

}
