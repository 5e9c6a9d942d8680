/*
 * Reads and validates one input field, showing a toast and returning null when the check fails.
 */
package com.torrazo.wawadm.utils;

import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

public class WebAddress {

	/**
	 * 取输入框内容：为空时提示emptyMsg返回null；isUrl时检查网址，无效提示errorMsg返回null，缺少http://时补上
	 */
	public static String testUrl(EditText et, boolean isUrl, String emptyMsg, String errorMsg) {
		String text = et.getText().toString().trim();
		if ("".equals(text)) {
			Toast.makeText(et.getContext(), emptyMsg, Toast.LENGTH_SHORT).show();
			return null;
		}
		if (isUrl) {
			if (StringUtils.checkuserid(text)) {
				Toast.makeText(et.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
				return null;
			}
			if (!URLUtil.isNetworkUrl(text)) {
				text = "http://" + text;
			}
		}
		return text;
	}
}
