/*
 * Game navigation entry; because Icon.equals compares classes, a DmGame never equals a magazine,
 * video or plain Icon with the same name and URL.
 */
package com.torrazo.wawadm.domain;

/*
 * 游戏导航
 */
public class DmGame extends Icon {

	public DmGame(String id, String name, String filename, String type, String colour, String image, String url, String ttype, String pid, String psize, String report, String iconpath){
		super(id, name, filename, type, colour, image, url, ttype, pid, psize, report, iconpath);
	}

	/**
	 * 自定义网址
	 */
	public DmGame(String name, String image, String url){
		super(name, image, url);
	}
}
