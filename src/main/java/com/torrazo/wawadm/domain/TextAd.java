/*
 * Plain holder for a text ad's id, name, file name, URL, file type and ad column, each copied
 * unchanged by the full constructor.
 */
package com.torrazo.wawadm.domain;

/*
 * 文字广告
 */
public class TextAd {
	public String id ;
	public String name;
	public String filename;
	public String url;
	public String filetype;
	public String adcolum;
	public String report;
	
	public TextAd(){}
	public TextAd(String id,String name,String filename,String url,String filetype,String type,String adcolum){
		this.id = id;
		this.name = name;
		this.filename = filename;
		this.url = url;
		this.filetype = filetype;
		this.adcolum = adcolum;//接收广告列项
	}
}
