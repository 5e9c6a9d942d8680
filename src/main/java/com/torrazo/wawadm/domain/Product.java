/*
 * Holds one product: image becomes iconpath, a slash and image, and report becomes a query URL
 * carrying product, id, type and size parameters.
 */
package com.torrazo.wawadm.domain;

public class Product {

	public String id;
	
	public String name;
	
	public String image;
	
	public String url;
	
	public String desc;
	
	public String report;
	
	public Product(){
		
	}
	
	public Product(String id, String name, String image,String url, String desc, String type, String report, String pid, String psize, String iconpath){
		this.id = id;
		this.name = name;
		this.image = iconpath + "/" + image;
		this.url = url;
		this.desc = desc;
		this.report = report + "?product=" + pid + "&id=" + id + "&type=" + type + "&size=" + psize;
	}
	
	
}
