/*
 * Collects free-text feedback and sends it as a query URL through a Task with id -108. Submit
 * starts disabled and grey, and the TextWatcher enables it only while the text is non-empty.
 * onClick builds the URL from the suggestionPath string resource, the screen size and device
 * fields inherited from BaseActivity, then shows a progress dialog and queues the task. refresh
 * gets the outcome back with the id in objects[0] and a status in objects[1], dismisses the
 * dialog, and closes the screen on "success".
 */
package com.torrazo.wawadm;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.torrazo.wawadm.service.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FeekBackActivity extends BaseActivity implements OnClickListener {
	private EditText feedbackContent;
	private TextView sumit;//提交及返回
	private TextView back;
	MiniBrowser miniBrowser;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbackcontent);
		miniBrowser=new MiniBrowser();
		miniBrowser.setBrightness(this, MiniBrowser.nprogress);
		feedbackContent=(EditText)findViewById(R.id.edittextviewoffeedback);
		sumit=(TextView)findViewById(R.id.sumbitoffeedback);
		back=(TextView)findViewById(R.id.backoffeedback);
		pd = new ProgressDialog(this);
		pd.setMessage("数据提交中,请稍候...");
		sumit.setOnClickListener(this);
		back.setOnClickListener(this);
		sumit.setEnabled(false);    
		sumit.setTextColor(Color.GRAY);
		feedbackContent.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				 if(s.length() > 0){
						 sumit.setEnabled(true);
							sumit.setTextColor(Color.WHITE);
				    }else{
				     sumit.setEnabled(false);    
					 sumit.setTextColor(Color.GRAY);
				}
			}
		});
	}

	@Override
	public void init() {

	}
	public void onClick(View v) {
		if(v==sumit){
			try {
				String content=new String(String.valueOf(feedbackContent.getText()).getBytes(),"UTF-8");
				// The trimmed check still rejects input of only whitespace, which the watcher
				// treats as non-empty and lets through to this point.
				if(content != null && !"".equals(content.trim())){
				pd.show();	
				String feekbackpath = this.getString(R.string.suggestionPath);													 
				Map<Object,Object> tmp = new HashMap<Object,Object>();
				// The screen size forms part of the path, so a height of 800 and width of 480 give
				// "...800*480.do?item=0...". Only content is URL-encoded, and the other values are
				// appended as they are.
				String reproturl =feekbackpath+screenHeight+"*"+screenWidth+".do?item=0&type=0&os=1&platform="+Build.VERSION.RELEASE+
						"&version="+version+"&content="+URLEncoder.encode(content,"UTF-8")+"&imei="+imei+"&staff="+staff+
						"&channel="+channel+"&model="+model;
					tmp.put("feekback", reproturl);
					// The id -108 has to match the case in refresh, or the dialog is never
					// dismissed.
					addTask(new Task(-108,tmp));
				}else{
					showToast("请检查是否输入内容或内容长度是否大于200！");
				}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					showToast("请检查是否有非法字符！");
				}
		}else if(v==back){
			finish();
		}
	}

	@Override
	public void refresh(Object... objects) {
		// objects[0] must be an Integer, or the cast throws; ids other than -108 are ignored.
		switch ((Integer) objects[0]) {
		case -108:
			pd.dismiss();
			// Any value other than the exact string "success", including null, counts as failure
			// and keeps the screen open so the user can retry.
			if("success".equals(objects[1]))
			{
				showToast("反馈成功!");	
				finish();
			}else 
			{
				showToast("反馈失败!");
			}
			break;
		}
	}
}
