/*
 * Holds one recommended item; both constructors prefix image with iconpath and build report as a
 * query URL with product, id, type and size.
 */
package com.torrazo.wawadm.domain;

public class Recommend {

	public String id;
	public String name;
	public String image;
	public String url;
	public String report;
	public String desc;
	
	/**
	 * This form takes no desc and leaves it null; the other form takes desc as its fifth argument.
	 */
	public Recommend(String id, String name, String image,String url, String type, String pid, String psize, String report, String iconpath){
		this.id = id;
		this.name = name;
		this.image = iconpath + "/" + image;
		this.url = url;
		this.report = report + "?product=" + pid + "&id=" + id + "&type=" + type + "&size=" + psize;
	}
    public Recommend(String id, String name, String image,String url, String desc, String type, String pid, String psize, String report, String iconpath){
    	this.id = id;
		this.name = name;
		this.image = iconpath + "/" + image;
		this.url = url;
		this.desc = desc;
		this.report = report + "?product=" + pid + "&id=" + id + "&type=" + type + "&size=" + psize;

	}
	
	
}
