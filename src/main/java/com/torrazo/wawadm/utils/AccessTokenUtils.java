/*
 * Stores a Weibo access token's token and secret in a private preferences file named AccessToken,
 * and rebuilds the token from those two values.
 */
package com.torrazo.wawadm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import weibo4android.http.AccessToken;

/**
 * 微博AccessToken保存在SharedPreferences中
 */
public class AccessTokenUtils {

	public static void saveAccessToken(Context con, AccessToken token) {
		SharedPreferences sp = con.getSharedPreferences("AccessToken",
				Context.MODE_PRIVATE);
		// commit writes both keys in one synchronous edit.
		sp.edit().putString("token", token.getToken())
				.putString("secret", token.getTokenSecret()).commit();
	}

	/**
	 * 没有保存时返回null
	 */
	public static AccessToken readAccessToken(Context con) {
		SharedPreferences sp = con.getSharedPreferences("AccessToken",
				Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		String secret = sp.getString("secret", null);
		// A token is rebuilt only when both keys are present.
		if (token == null || secret == null)
			return null;
		return new AccessToken(token, secret);
	}
}
