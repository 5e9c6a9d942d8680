/*
 * Stand-in for the Weibo client/service: a plain in-memory version used by the app and its tests.
 */
package weibo4android;

import java.io.Serializable;

/**
 * A signed-in or followed user.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;

	User(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
