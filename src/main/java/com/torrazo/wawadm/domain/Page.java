/*
 * Holds four strings, id, size, report and iconurl, copied unchanged; the empty constructor leaves
 * all of them null.
 */
package com.torrazo.wawadm.domain;

public class Page {

	public String id;
	
	public String size;
	
	public String report;
	
	public String iconurl;
	
	public Page(){
		
	}
	
	public Page(String id, String size, String report, String iconurl){
		this.id = id;
		this.size = size;
		this.report = report;
		this.iconurl = iconurl;
	}
	
}
