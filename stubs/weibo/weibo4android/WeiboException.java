/*
 * Stand-in for the Weibo client/service: a plain in-memory version used by the app and its tests.
 */
package weibo4android;

/**
 * Thrown for a refused login, an unknown token or empty text.
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
