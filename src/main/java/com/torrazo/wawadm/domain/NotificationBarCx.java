/*
 * Plain holder for one pushed message; the full constructor takes id, title, nickName, content,
 * url in that order and stores each unchanged.
 */
package com.torrazo.wawadm.domain;

/*推送消息-出行……*/
public class NotificationBarCx {

	public String id;
	public String title;//标题
	public String nickName;//名称
	public String url;//跳转URL--详情或页面路径
	public String content;//推送内容
	
	public NotificationBarCx(){}
	
	public NotificationBarCx(String id, String title, String nickName, String content, String url){
		this.id = id;
		this.title = title;
		this.nickName = nickName;
		this.url = url;
		this.content = content;
	}
	
}
