/*
 * Plain holder for one pushed message, built either empty or from id, title, nickName, content and
 * url, each stored unchanged.
 */
package com.torrazo.wawadm.domain;

/*推送消息-视频……*/
public class NotificationBarVideo {

	public String id;
	public String title;//标题
	public String nickName;//名称
	public String url;//跳转URL--详情或页面路径
	public String content;//推送内容
	
	public NotificationBarVideo(){}
	
	public NotificationBarVideo(String id, String title,String nickName, String content, String url){
		this.id = id;
		this.title = title;
		this.nickName = nickName;
		this.url = url;
		this.content = content;
	}
	
}
