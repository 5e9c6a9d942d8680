/*
 * Serializable navigation entry. The full constructor builds it from server fields and derives an
 * image path and a report URL; the three-argument form covers user-added sites.
 */
package com.torrazo.wawadm.domain;

import java.io.Serializable;

import android.text.TextUtils;

/*
 * 导航图标
 */
public class Icon implements Serializable {

	public String id;
	public String name;
	public String filename;
	public String filetype;//"1"为下载
	public String colour;
	public String image;
	public String url;
	public String report;

	public Icon(String id, String name, String filename, String type, String colour, String image, String url, String ttype, String pid, String psize, String report, String iconpath){
		this.id = id;
		this.name = name;
		this.filename = filename;
		this.filetype = type;
		this.colour = colour;
		this.image = iconpath + "/" + image;//显示图片
		this.url = url;//跳转URL
		// ttype, pid and psize are not kept as fields and live only in this query: report r, pid
		// p, id 7, ttype t and psize s give r?product=p&id=7&type=t&size=s.
		this.report = report + "?product=" + pid + "&id=" + id + "&type=" + ttype + "&size=" + psize;// 上报
	}

	/**
	 * 自定义网址
	 */
	public Icon(String name, String image, String url){
		this.name = name;
		this.image = image;
		this.url = url;
	}

	/**
	 * 同一类导航中，名称和网址都相同即为同一网址
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())// 游戏、杂志、视频导航各是一类
			return false;
		Icon other = (Icon) o;
		return TextUtils.equals(name, other.name) && TextUtils.equals(url, other.url);
	}

	@Override
	public int hashCode() {
		// Mixes the same two fields that equals compares, so equal icons hash alike; a null field
		// counts as 0.
		return (name == null ? 0 : name.hashCode()) * 31 + (url == null ? 0 : url.hashCode());
	}
}
