/*
 * Shows help pages as a swipeable Gallery filled by ImageAdapter. Each time position 1 or the last
 * position is selected, an image button is added two thirds of the way down that page. Clicking
 * the button or pressing back finishes the activity and then calls MiniBrowser.content.update().
 * The item-click listener is set but does nothing.
 */
package com.torrazo.wawadm;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrazo.wawadm.adapter.ImageAdapter;

public class HelpActivity extends Activity implements OnClickListener,OnItemSelectedListener{
	ImageAdapter adapter;
	Gallery gallery;
	MiniBrowser miniBrowser;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		gallery=(Gallery)findViewById(R.id.Help);
		adapter=new ImageAdapter(this);
		gallery.setAdapter(adapter);
		gallery.setSpacing(0);
		gallery.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent,View v, int position, long id)
			{
			}
		});
		gallery.setOnItemSelectedListener(this);
	}

	public void onClick(View v) {
		finish();
		MiniBrowser.content.update();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			MiniBrowser.content.update();
		}
		// Returning false for every key, back included, tells the framework the event was not
		// consumed.
		return false;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		if (position == 1) {
			DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int h = dm.heightPixels;
		    // The cast requires the adapter's item views to be RelativeLayouts, or it throws
		    // ClassCastException.
		    RelativeLayout layout = (RelativeLayout) view;
		    ImageView exit_button = new ImageView(this);
		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		    // The multiply comes before the divide so integer truncation happens once; a height of
		    // 1000 gives a margin of 666.
		    params.topMargin = h * 2 / 3;
		    params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		    exit_button.setImageResource(R.drawable.ljjr);
		    exit_button.setScaleType(ImageView.ScaleType.FIT_XY);
		    exit_button.setOnClickListener(this);
		    layout.addView(exit_button,params);
		}
		// Not an else-if, so with exactly two pages position 1 is also the last one, and both
		// blocks add a button.
		if (position == adapter.getCount() - 1) {
			DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int h = dm.heightPixels;
		    RelativeLayout layout = (RelativeLayout) view;
		    ImageView exit_button = new ImageView(this);
		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		    params.topMargin = h * 2 / 3;
		    params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		    exit_button.setImageResource(R.drawable.ljjr);
		    exit_button.setScaleType(ImageView.ScaleType.FIT_XY);
		    exit_button.setOnClickListener(this);
		    layout.addView(exit_button, params);
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
