/*
 * Posting runs on a new thread so network calls stay off the UI thread; the result is posted back
 * through the handler, which re-enables the send button and either shows a failure toast or shows
 * success and closes the screen. The token is read from storage before each send, so once saved
 * the "username" and "password" extras are no longer used.
 */
package com.torrazo.wawadm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrazo.wawadm.utils.AccessTokenUtils;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;

/**
 * 分享到微博：编辑 "web" 带来的文字后发送。已保存授权就直接用，否则用 "username"/"password" 先登录并保存授权。
 */
public class SharedWeibo extends Activity implements OnClickListener {
	private EditText content;
	private Button send;
	private Button back;
	private String username;
	private String password;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shared_weibo);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		content = (EditText) findViewById(R.id.contentofsharedweibo);
		send = (Button) findViewById(R.id.sendofsharedweibo);
		back = (Button) findViewById(R.id.backofsharedweibo);
		String web = intent.getStringExtra("web");
		if (web != null) {
			content.setText(web);
		}
		send.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == send) {
			final String text = content.getText().toString();
			// Whitespace-only text is rejected, but the text is sent untrimmed.
			if (text.trim().length() == 0) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabled until the worker reports back, so a second tap cannot start a parallel
			// send.
			send.setEnabled(false);
			new Thread() {
				public void run() {
					boolean ok;
					try {
						Weibo weibo = new Weibo();
						AccessToken at = AccessTokenUtils.readAccessToken(SharedWeibo.this);
						if (at == null) {
							at = weibo.login(username, password);
							AccessTokenUtils.saveAccessToken(SharedWeibo.this, at);
						}
						weibo.setToken(at);
						weibo.updateStatus(text);
						ok = true;
					} catch (WeiboException e) {
						e.printStackTrace();
						ok = false;
					}
					// A final copy is needed because the anonymous Runnable cannot read the
					// reassigned local ok.
					final boolean success = ok;
					handler.post(new Runnable() {
						public void run() {
							send.setEnabled(true);
							if (success) {
								Toast.makeText(SharedWeibo.this, "分享成功！", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(SharedWeibo.this, "分享失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		} else if (v == back) {
			finish();
		}
	}
}
