/*
 * Groups device helpers: external storage paths, file names taken from URLs, and a launcher
 * shortcut to MiniBrowser.
 */
package com.torrazo.wawadm.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.torrazo.wawadm.MiniBrowser;
import com.torrazo.wawadm.R;

import java.io.File;

public class SystemUtils {

	/**
	 * SD卡路径
	 */
	public static String getSdcard() {
		// Returns the path whether or not storage is mounted; sdcard checks the state first.
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * SD卡目录，没有SD卡时返回null
	 */
	public static File sdcard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	/**
	 * 取url最后一个'/'之后的部分
	 */
	public static String getFileName(String url) {
		// With no slash, lastIndexOf gives -1 and the whole string comes back: a/b.png and b.png
		// both give b.png, and a trailing slash gives an empty string.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 创建桌面快捷方式
	 */
	public static void addSelfShortcut(Activity activity) {
		// Broadcasts an install request to the launcher whose target opens MiniBrowser as the main
		// launcher activity.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);// 不允许重复创建
		Intent launch = new Intent(activity, MiniBrowser.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
		activity.sendBroadcast(shortcut);
	}
}
