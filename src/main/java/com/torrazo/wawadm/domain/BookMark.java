/*
 * A serializable name and URL pair whose id is a new random UUID for each constructed instance.
 */
package com.torrazo.wawadm.domain;

import java.io.Serializable;
import java.util.UUID;

public class BookMark implements Serializable{
	public String id = UUID.randomUUID().toString();
	public String name;
	public String url;
	public BookMark (String name, String url) {
		this.name = name;
		this.url = url;
	}
}
