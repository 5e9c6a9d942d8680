/*
 * Stand-in for the Weibo client/service: a plain in-memory version used by the app and its tests.
 */
package weibo4android;

import java.io.Serializable;

/**
 * One posted text.
 */
public class Status implements Serializable {
	private static final long serialVersionUID = 1L;
	private String text;

	Status(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
