/*
 * Reads a saved access token into at and returns at once if there is one; otherwise it builds the
 * login dialog, prefills it from remembered values, and on submit queues a Task with code -106 on
 * the hosting BaseActivity. The login values and flags live in static fields, so they carry from
 * one call to the next. FileSave reads and writes each remembered value as its own UTF-8 file
 * under the .wawadm folder of the SD card.
 */
package com.torrazo.wawadm.view.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torrazo.wawadm.BaseActivity;
import com.torrazo.wawadm.R;
import com.torrazo.wawadm.service.Task;
import com.torrazo.wawadm.utils.AccessTokenUtils;
import com.torrazo.wawadm.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import weibo4android.http.AccessToken;

/**
 * 微博登录对话框。已有保存的授权时不弹出，at 不为空，调用者直接去分享；
 * 否则提交后交给 -106 任务登录，结果回到 refresh(-106, ...)。
 */
public class WeiboDialog {
	/**
	 * Each call that finds no token replaces pd and dialog, and each submit overwrites the
	 * username, password and flag fields.
	 */
	public static ProgressDialog pd;
	public static AccessToken at;
	public static String e_username;
	public static String e_password;
	//关注我们
	public static boolean checked = true;
	//记住帐号
	public static boolean saveusername;
	public static FileSave filesaveofusername = new FileSave();
	private static Dialog dialog;

	public static void createWeboDialog(final Context ctx) {
		// When a token is found, no dialog is built, so pd and dialog keep whatever an earlier
		// call left, or null.
		at = AccessTokenUtils.readAccessToken(ctx);
		if (at != null) {
			return;
		}
		pd = new ProgressDialog(ctx);
		pd.setMessage("正在登录...");
		dialog = new Dialog(ctx);
		dialog.setTitle("登录微博");
		dialog.setContentView(R.layout.weibo_login);
		final EditText username = (EditText) dialog.findViewById(R.id.weibo_username);
		final EditText password = (EditText) dialog.findViewById(R.id.weibo_password);
		final CheckBox follow = (CheckBox) dialog.findViewById(R.id.weibo_follow);
		final CheckBox remember = (CheckBox) dialog.findViewById(R.id.weibo_remember);
		Button submit = (Button) dialog.findViewById(R.id.weibo_submit);
		Button cancel = (Button) dialog.findViewById(R.id.weibo_cancel);
		// 记住过的帐号密码预先填好
		String savename = filesaveofusername.read("savename");
		// Only a non-empty saved name prefills anything. The password is filled only together with
		// it. saveusername is never reset to false here, so otherwise it keeps the value from the
		// last submit.
		if (savename != null && savename.length() > 0) {
			username.setText(savename);
			String savepassword = filesaveofusername.read("savepassword");
			if (savepassword != null) {
				password.setText(savepassword);
			}
			saveusername = true;
		}
		// checked starts true and afterwards holds the follow choice from the last submit.
		follow.setChecked(checked);
		remember.setChecked(saveusername);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The name is trimmed but the password is not, so spaces in a password are kept.
				String name = username.getText().toString().trim();
				String pass = password.getText().toString();
				e_username = name;
				e_password = pass;
				checked = follow.isChecked();
				saveusername = remember.isChecked();
				// The login dialog closes before the progress dialog opens, so the two never show
				// together.
				dialog.dismiss();
				pd.show();
				// ctx must be a BaseActivity, or the cast two lines below throws
				// ClassCastException once the dialog has already closed.
				Map<Object, Object> map = new HashMap<Object, Object>();
				map.put("username", name);
				map.put("password", pass);
				map.put("follow", Boolean.valueOf(checked));
				((BaseActivity) ctx).addTask(new Task(-106, map));
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Returns the dialog from the last call that built one, or null if no call has built one yet.
	 */
	public static Dialog getDialogoflogin() {
		return dialog;
	}

	/**
	 * 把记住的帐号存在 SD 卡的 .wawadm 目录下，一项一个文件。
	 */
	public static class FileSave {
		/**
		 * The value comes first and the file name second. A null value writes an empty file, an
		 * existing file is overwritten, and IO errors are printed and swallowed.
		 */
		public void write(String value, String name) {
			File dir = new File(SystemUtils.getSdcard() + "/.wawadm/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(dir, name));
				out.write((value == null ? "" : value).getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}

		/**
		 * 没有这个文件时返回 null。
		 */
		public String read(String name) {
			// Lines are joined with "\n", so a file holding "ab\ncd\n" reads back as "ab\ncd". An
			// empty file gives "", and an IO error gives null.
			File file = new File(SystemUtils.getSdcard() + "/.wawadm/" + name);
			if (!file.exists()) {
				return null;
			}
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					if (sb.length() > 0) {
						sb.append("\n");
					}
					sb.append(line);
				}
				return sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
