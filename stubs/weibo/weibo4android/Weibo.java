/*
 * Stand-in for the Weibo client/service: a plain in-memory version used by the app and its tests.
 * Nothing goes over the network; tokens, follows and posts live in static maps for the life of
 * the process.
 */
package weibo4android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import weibo4android.http.AccessToken;

public class Weibo {
	// token -> user name
	private static final Map<String, String> tokens = new HashMap<String, String>();
	// user name -> id
	private static final Map<String, Long> ids = new HashMap<String, Long>();
	// user name -> names it follows
	private static final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	// user name -> posted texts, oldest first
	private static final Map<String, List<Status>> statuses = new HashMap<String, List<Status>>();

	private AccessToken token;

	public Weibo() {
	}

	/**
	 * Any non-empty user name with a non-empty password signs in and gets a fresh token.
	 */
	public AccessToken login(String username, String password) throws WeiboException {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			throw new WeiboException("帐号或密码错误");
		}
		AccessToken at = new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		synchronized (Weibo.class) {
			tokens.put(at.getToken(), username);
		}
		token = at;
		return at;
	}

	public void setToken(AccessToken token) {
		this.token = token;
	}

	public User verifyCredentials() throws WeiboException {
		return user(currentName());
	}

	/**
	 * The signed-in user follows screenName; returns the followed user.
	 */
	public User createFriendship(String screenName) throws WeiboException {
		String name = currentName();
		if (screenName == null || screenName.length() == 0) {
			throw new WeiboException("用户不存在");
		}
		synchronized (Weibo.class) {
			Set<String> set = follows.get(name);
			if (set == null) {
				set = new LinkedHashSet<String>();
				follows.put(name, set);
			}
			set.add(screenName);
		}
		return user(screenName);
	}

	public Status updateStatus(String text) throws WeiboException {
		String name = currentName();
		if (text == null || text.length() == 0) {
			throw new WeiboException("内容为空");
		}
		Status status = new Status(text);
		synchronized (Weibo.class) {
			List<Status> list = statuses.get(name);
			if (list == null) {
				list = new ArrayList<Status>();
				statuses.put(name, list);
			}
			list.add(status);
		}
		return status;
	}

	/**
	 * The signed-in user's posts, newest first.
	 */
	public List<Status> getUserTimeline() throws WeiboException {
		String name = currentName();
		List<Status> result = new ArrayList<Status>();
		synchronized (Weibo.class) {
			List<Status> list = statuses.get(name);
			if (list != null) {
				for (int i = list.size() - 1; i >= 0; i--) {
					result.add(list.get(i));
				}
			}
		}
		return result;
	}

	private String currentName() throws WeiboException {
		String name = null;
		if (token != null && token.getToken() != null) {
			synchronized (Weibo.class) {
				name = tokens.get(token.getToken());
			}
		}
		if (name == null) {
			throw new WeiboException("未登录或授权已失效");
		}
		return name;
	}

	private static User user(String name) {
		synchronized (Weibo.class) {
			Long id = ids.get(name);
			if (id == null) {
				id = Long.valueOf(ids.size() + 1);
				ids.put(name, id);
			}
			return new User(id.longValue(), name);
		}
	}
}
