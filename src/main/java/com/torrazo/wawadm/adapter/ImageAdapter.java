/*
 * Supplies the help gallery with one page per drawable in images, each inflated from image_item
 * with its picture and a page counter. The count, the items and the ids all come from that array,
 * and an item id is simply its position.
 */
package com.torrazo.wawadm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrazo.wawadm.HelpActivity;
import com.torrazo.wawadm.R;

/**
 * 帮助页gallery适配器，每页一张图片加页码
 */
public class ImageAdapter extends BaseAdapter {
	private HelpActivity context;
	// 帮助页图片
	private int[] images = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3 };

	public ImageAdapter(HelpActivity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次新建页面，HelpActivity会在选中的页面上添加按钮
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_item, null);
		// Inflating with a null parent leaves the view with no layout params, so Gallery-specific
		// ones are set here to make every page fill the gallery.
		layout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		ImageView image = (ImageView) layout.findViewById(R.id.help_image);
		TextView page = (TextView) layout.findViewById(R.id.help_page);
		image.setImageResource(images[position]);
		// Positions start at zero, so position 1 of three images reads 第2页/共3页.
		page.setText("第" + (position + 1) + "页/共" + images.length + "页");
		return layout;
	}
}
