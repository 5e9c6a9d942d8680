/*
 * Stand-in for the Weibo client/service: a plain in-memory version used by the app and its tests.
 */
package weibo4android.http;

import java.io.Serializable;

/**
 * The token pair handed out by a login.
 */
public class AccessToken implements Serializable {
	private static final long serialVersionUID = 1L;
	private String token;
	private String tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
