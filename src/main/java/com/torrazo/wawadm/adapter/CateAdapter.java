/*
 * Adapts a list of categories for a grid, inflating one cate_item per entry and showing its name.
 * Positions index the given list directly, and item ids are simply the positions.
 */
package com.torrazo.wawadm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrazo.wawadm.R;
import com.torrazo.wawadm.domain.Category;

import java.util.ArrayList;

/**
 * 分类gridview适配器，显示分类名称
 */
public class CateAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Category> categories;

	public CateAdapter(Context context, ArrayList<Category> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only the name text is reset for the new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cate_item, null);
		}
		Category category = (Category) getItem(position);
		TextView cate_name = (TextView) convertView.findViewById(R.id.cate_name);
		cate_name.setText(category.name);
		return convertView;
	}
}
