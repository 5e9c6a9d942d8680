/*
 * Holds a category whose url becomes a query URL; base, pid 3, psize 20 and id 5 give
 * base?id=3&size=20&categoryid=5.
 */
package com.torrazo.wawadm.domain;

public class Category {
	public String id;
	public String name;
	public String desc;
	public String url;
	
	public Category(){
		
	}
	
	public Category( String id, String name, String desc, String url, String pid, String psize, String iconpath){
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.url = url+ "?id=" + pid + "&size=" + psize+ "&categoryid=" + id;
	}
	
}
