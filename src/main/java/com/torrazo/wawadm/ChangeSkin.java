/*
 * Lets the user pick one of four background skins and hands the choice back to the activity that
 * started it. onCreate reads the starting skin from the "name" extra, wires the four radio buttons
 * and the submit and back text views to onClick, then lets SkinShow check the matching radio and
 * paint the background. Each radio click repaints the layout and updates the static skin field.
 * Submit returns that value under "name" with RESULT_OK, while back closes without setting a
 * result.
 */
package com.torrazo.wawadm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class ChangeSkin extends Activity implements OnClickListener{
	private RadioButton skin1;
	private RadioButton skin2;
	private RadioButton skin3;
	private RadioButton skin4;
	private TextView sumbittextView;
	private TextView backtextView;
	//这是目前的皮肤编号，对应每个版面的编号
	public static int skin=0;
	private LinearLayout linearLayout;
	MiniBrowser miniBrowser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changeskin);
		miniBrowser=new MiniBrowser();
		miniBrowser.setBrightness(this, MiniBrowser.nprogress);
		Intent intent=getIntent();
		skin=intent.getIntExtra("name", 0);
		initRadios();
		// Must be looked up before SkinShow runs, because SkinShow sets this layout's background.
		linearLayout=(LinearLayout)findViewById(R.id.linearofchangeskin1);
		SkinShow(skin);
	}

	private void initRadios() {
		skin1=(RadioButton)findViewById(R.id.skin1);
		skin2=(RadioButton)findViewById(R.id.skin2);
		skin3=(RadioButton)findViewById(R.id.skin3);
		skin4=(RadioButton)findViewById(R.id.skin4);
		sumbittextView=(TextView)findViewById(R.id.sumbitofchangeskin);
		backtextView=(TextView)findViewById(R.id.backofchangeskin);
		skin1.setOnClickListener(this);
		skin2.setOnClickListener(this);
		skin3.setOnClickListener(this);
		skin4.setOnClickListener(this);
		sumbittextView.setOnClickListener(this);
		backtextView.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.skin1:
			linearLayout.setBackgroundResource(R.drawable.bg_ygjs);
			System.out.println("skin1");
			skin=0;
			break;
		case R.id.skin2:
			linearLayout.setBackgroundResource(R.drawable.bg_lspt);
			System.out.println("skin2");
			skin=1;
			break;
		case R.id.skin3:
			linearLayout.setBackgroundResource(R.drawable.bg_hjsm);
			System.out.println("skin3");
			skin=2;
			break;
		case R.id.skin4:
			linearLayout.setBackgroundResource(R.drawable.bg_gxldw);
			System.out.println("skin4");
			skin=3;//skin4
			break;
		// Whatever skin holds at this point is returned, so the incoming value goes back unchanged
		// if no radio was clicked.
		case R.id.sumbitofchangeskin:
			System.out.println("sumbit");
			System.out.println(skin);
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt("name", skin);
			intent.putExtras(bundle);
			// The caller reads the skin back under the same "name" key.
			this.setResult(RESULT_OK, intent);  
	        this.finish();
			break;
		// No setResult is called here, so the caller gets the platform default of RESULT_CANCELED
		// and no data.
		case R.id.backofchangeskin:
			System.out.println("back");
			this.finish();
			break;
			
			
			
			
		}
		
	}
	/**
	 * Maps 0 to 3 onto the radio and drawable that onClick uses for the same number; any other
	 * value checks nothing and leaves the background as inflated.
	 */
	private void SkinShow(int skin) {
		switch(skin){
		case 0:
			skin1.setChecked(true);
			linearLayout.setBackgroundResource(R.drawable.bg_ygjs);
			break;
		case 1:
			skin2.setChecked(true);
			linearLayout.setBackgroundResource(R.drawable.bg_lspt);
			break;
		case 2:
			skin3.setChecked(true);
			linearLayout.setBackgroundResource(R.drawable.bg_hjsm);
			break;
		case 3:
			skin4.setChecked(true);
			linearLayout.setBackgroundResource(R.drawable.bg_gxldw);
			break;
		}
	}
}
