/*
 * Wraps a single URL string, stored exactly as given.
 */
package com.torrazo.wawadm.domain;

public class Navigation {
	public String url;

	public Navigation(String url) {
		this.url = url;
	}
}
