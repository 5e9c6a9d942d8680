/*
 * Holds one ad: image becomes iconpath, a slash and image, and report becomes a query URL with
 * product, id, type and size. The type field takes the is argument, not type.
 */
package com.torrazo.wawadm.domain;

public class Advertising {

	public String id;
	public String name;
	public String image;
	public String type;
	public String url;
	public String desc;
	public String report;
	
	public Advertising(String id, String name, String image,String url, String desc, String is, String type, String pid, String psize, String report, String iconpath){
		this.id = id;
		this.name = name;
		this.image = iconpath + "/" + image;//显示图片
		this.type = is;
		this.url = url;//跳转URL
		this.desc = desc;
		this.report = report + "?product=" + pid + "&id=" + id + "&type=" + type + "&size=" + psize;// 上报
	}
	
	
}
