/*
 * Plain holder for one pushed message; unlike its sibling holders, the full constructor takes
 * nickName before title, so argument order matters here.
 */
package com.torrazo.wawadm.domain;

/*推送消息-游戏……*/
public class NotificationBarGame {

	public String id;
	public String title;//标题
	public String nickName;//名称
	public String url;//跳转URL--详情或页面路径
	public String content;//推送内容
	
	public NotificationBarGame(){}
	
	public NotificationBarGame(String id, String nickName, String title, String content, String url){
		this.id = id;
		this.title = title;
		this.nickName = nickName;
		this.url = url;
		this.content = content;
	}
	
}
