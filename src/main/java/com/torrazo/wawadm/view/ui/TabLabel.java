/*
 * A RadioButton tab where lifting the finger over its right compound drawable calls the
 * CloseListener instead of selecting the tab; any other touch is handled by RadioButton as usual.
 */
package com.torrazo.wawadm.view.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

/**
 * 网页标签，点击右侧的关闭图标时关闭标签，其余点击与RadioButton相同
 */
public class TabLabel extends RadioButton {
	private CloseListener closeListener;

	public TabLabel(Context context) {
		super(context);
	}

	public TabLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && closeListener != null && onClose(event)) {
			// 取消按下状态，不选中标签
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			// The ACTION_CANCEL copy clears the pressed state without a click, and the copy came
			// from the pool, so it is recycled.
			super.onTouchEvent(cancel);
			cancel.recycle();
			closeListener.close(this);
			return true;
		}
		return super.onTouchEvent(event);
	}

	// 抬起点是否落在右侧的关闭图标上
	private boolean onClose(MotionEvent event) {
		// Index 2 is the right drawable; with none set, no lift closes the tab.
		Drawable close = getCompoundDrawables()[2];
		if (close == null) {
			return false;
		}
		// The right compound padding covers the drawable and its padding, e.g. width 200 and
		// padding 40 make any x from 160 a close.
		return event.getX() >= getWidth() - getCompoundPaddingRight();
	}

	public interface CloseListener {
		void close(TabLabel label);
	}
}
