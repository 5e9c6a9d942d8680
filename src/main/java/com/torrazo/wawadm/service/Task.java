package com.torrazo.wawadm.service;

import java.util.Map;

/**
 * 后台任务：id 决定 BaseActivity 要做的网络工作，params 是它的参数。
 */
public class Task {
	public int id;
	public Map params;

	public Task(int id, Map params) {
		this.id = id;
		this.params = params;
	}
}
