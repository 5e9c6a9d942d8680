/*
 * Offers two string checks, each of which returns true when the input fails.
 */
package com.torrazo.wawadm.utils;

import java.util.regex.Pattern;

public class StringUtils {

	// 网址：可带http(s)://，域名或IP，可带端口和路径
	private static final Pattern URL = Pattern.compile(
			"^(https?://)?(localhost|[\\w-]+(\\.[\\w-]+)+)(:\\d{1,5})?([/?#]\\S*)?$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 不是有效网址时返回true
	 */
	public static boolean checkuserid(String s) {
		return s == null || !URL.matcher(s.trim()).matches();
	}

	/**
	 * 含有@#$/\?*:<>|等字符时返回true
	 */
	public static boolean checkSpecialStr(String s) {
		// s must not be null.
		for (int i = 0; i < s.length(); i++) {
			if ("@#$/\\?*:<>|".indexOf(s.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}
}
