/*
 * In onCreate, gathers screen size, version, device and build details, loads the home-page data
 * from info.xml in app storage (copying the bundled asset over it when parsing yields null), and
 * only then calls the subclass's init. Subclasses queue work with addTask: a new thread runs
 * doTask, and a non-null result array is posted through the handler so refresh runs on the UI
 * thread with the task id as its first element. report sends a click report on its own thread and
 * discards the result.
 */
package com.torrazo.wawadm;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.torrazo.wawadm.net.NetEngine;
import com.torrazo.wawadm.service.Task;
import com.torrazo.wawadm.utils.AccessTokenUtils;
import com.torrazo.wawadm.utils.FileUtils;
import com.torrazo.wawadm.utils.PullUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;

/**
 * 公共父类：读取首页数据、设备信息，后台执行任务并把结果交回界面线程的 refresh。
 */
public abstract class BaseActivity extends Activity {
	/** 首页数据文件，-104 下载的数据也写到这里，下次启动时读取 **/
	public static final String INFO_FILE = "info.xml";
	/** 默认屏幕亮度（百分比） **/
	public static final int DEFAULT_PROGRESS = 50;
	/** 屏幕亮度（百分比） **/
	public static int nprogress = DEFAULT_PROGRESS;
	/**
	 * Parsed home-page data; it can still be null if the second fetchInfo after copying the asset
	 * also returns null.
	 */
	public HashMap<String, Object> mInfo;
	public int screenWidth, screenHeight;
	public String version, imei, staff, channel, model, platform;
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted from worker
	 * threads run on the UI thread.
	 */
	private Handler handler = new Handler();

	public abstract void init();

	public abstract void refresh(Object... objects);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			version = "";
		}
		// The imei field is filled from the Settings.Secure ANDROID_ID value.
		imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		staff = getString(R.string.staff);
		channel = getString(R.string.channel);
		model = Build.MODEL;
		platform = Build.VERSION.RELEASE;
		File file = new File(getFilesDir(), INFO_FILE);
		mInfo = PullUtils.getInstance().fetchInfo(file);
		// The asset is written over info.xml and the same path is parsed again; an IOException is
		// only logged, leaving mInfo as whatever the retry returns.
		if (mInfo == null) {// 第一次启动或文件损坏，使用自带数据
			try {
				FileUtils.writeData2phone(INFO_FILE, getAssets().open(INFO_FILE), this);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mInfo = PullUtils.getInstance().fetchInfo(file);
		}
		// init runs after every field above is set, so subclass setup can read them.
		init();
	}

	/**
	 * 后台执行任务，结果在界面线程交给 refresh(id, 结果...)
	 */
	public void addTask(final Task task) {
		new Thread() {
			public void run() {
				final Object[] result = doTask(task);
				// Tasks -104 and -105, and any unknown id, return null, so refresh is never called
				// for them.
				if (result != null) {
					handler.post(new Runnable() {
						public void run() {
							refresh(result);
						}
					});
				}
			}
		}.start();
	}

	private Object[] doTask(Task task) {
		Map params = task.params;
		// For -103, -108 and -201 the result is {id, NetEngine return value}; -106 builds its own
		// array in login, and -108 sends the feedback text under the fixed work label "意见反馈".
		switch (task.id) {
		case -104:
			NetEngine.downloadXml(this, INFO_FILE, (String) params.get("xmlpath"));
			return null;
		case -105:
			NetEngine.findAd(this, (String) params.get("adpath"));
			return null;
		case -103:
			return new Object[] { task.id, NetEngine.findCategoryPro(this, (String) params.get("cpurl")) };
		case -108:
			return new Object[] { task.id, NetEngine.reportUrl(this, "意见反馈", (String) params.get("feekback")) };
		case -201:
			return new Object[] { task.id, NetEngine.updateVersion(this, (String) params.get("vpath"), (String) params.get("packname")) };
		case -106:
			return login((String) params.get("username"), (String) params.get("password"), (Boolean) params.get("follow"));
		}
		return null;
	}

	/**
	 * 微博登录，成功保存授权；关注失败时 arg1 为 1
	 */
	private Object[] login(String username, String password, Boolean follow) {
		Weibo weibo = new Weibo();
		User user;
		// The steps run in order login, save token, set token, verify; a WeiboException in any of
		// them returns {-106, "dl", 0}. A null follow counts as false. If following fails, the
		// token is already saved and the result is {-106, null, 1}; otherwise success gives {-106,
		// user, 0}.
		try {
			AccessToken token = weibo.login(username, password);
			AccessTokenUtils.saveAccessToken(this, token);
			weibo.setToken(token);
			user = weibo.verifyCredentials();
		} catch (WeiboException e) {
			return new Object[] { -106, "dl", 0 };
		}
		if (follow != null && follow) {
			try {
				weibo.createFriendship(getString(R.string.app_name));
			} catch (WeiboException e) {
				return new Object[] { -106, null, 1 };
			}
		}
		return new Object[] { -106, user, 0 };
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击上报
	 */
	public void report(final String work, final String url) {
		new Thread() {
			public void run() {
				NetEngine.reportUrl(BaseActivity.this, work, url);
			}
		}.start();
	}

	/**
	 * 退出程序
	 */
	public void exit() {
		// finishAffinity finishes this activity and those below it in the current task that share
		// its affinity.
		finishAffinity();
	}
}
