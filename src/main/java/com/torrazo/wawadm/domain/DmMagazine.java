/*
 * Magazine navigation entry that adds nothing to Icon except its own class, which keeps it unequal
 * to game or video entries sharing a name and URL.
 */
package com.torrazo.wawadm.domain;

/*
 * 杂志导航
 */
public class DmMagazine extends Icon {

	public DmMagazine(String id, String name, String filename, String type, String colour, String image, String url, String ttype, String pid, String psize, String report, String iconpath){
		super(id, name, filename, type, colour, image, url, ttype, pid, psize, report, iconpath);
	}

	/**
	 * 自定义网址
	 */
	public DmMagazine(String name, String image, String url){
		super(name, image, url);
	}
}
