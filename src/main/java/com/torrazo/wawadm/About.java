/*
 * Shows the app name and the installed version name on a title-less screen, and closes itself when
 * the back button is pressed.
 */
package com.torrazo.wawadm;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 关于：应用名和版本号。
 */
public class About extends Activity implements OnClickListener {
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		TextView name = (TextView) findViewById(R.id.nameofabout);
		TextView version = (TextView) findViewById(R.id.versionofabout);
		back = (Button) findViewById(R.id.backofabout);
		name.setText(getString(R.string.app_name));
		String versionName = "";
		// If the package lookup throws, versionName stays an empty string, so the label shows only
		// the prefix with no number after it.
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		version.setText("版本：" + versionName);
		back.setOnClickListener(this);
	}

	/**
	 * Only the back button is registered with this listener, and only a click on it finishes the
	 * activity.
	 */
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}
}
