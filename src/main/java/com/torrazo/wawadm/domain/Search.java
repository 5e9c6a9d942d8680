/*
 * Holds one search result: image gets the iconpath prefix, and report becomes a query URL whose
 * type parameter is named retype rather than type.
 */
package com.torrazo.wawadm.domain;

public class Search {

	public String id;
	
	public String name;
	
	public String image;
	
	public String url;
	
	public String report;
	
	public Search(){
		
	}
	
	public Search(String id, String name, String image, String url, String retype, String pid, String psize, String report, String iconpath){
		this.id = id;
		this.name = name;
		this.image = iconpath + "/" + image;
		this.url = url;
		this.report = report + "?product=" + pid + "&id=" + id + "&retype=" + retype + "&size=" + psize;
	}
	
	
}
