/*
 * Lists Search entries in an adapter view, with each cell showing the entry's name and an icon.
 * The icon comes from a cached file under "/.tg/" on the SD card when one exists, otherwise from
 * AsyncImageLoader.loadListSearchBitmap, falling back to the wtu drawable when that returns null.
 * A null list passed to the constructor becomes an empty list, so getCount gives 0.
 */
package com.torrazo.wawadm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrazo.wawadm.R;
import com.torrazo.wawadm.domain.Search;
import com.torrazo.wawadm.net.AsyncImageLoader;
import com.torrazo.wawadm.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;

public class SearchEngineAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Search> searchs;

	public SearchEngineAdapter(Context context, ArrayList<Search> searchs) {
		this.context = context;
		// Storing an empty list for null lets getCount and getItem use searchs without null
		// checks.
		if (null != searchs) {
			this.searchs = searchs;
		} else {
			this.searchs = new ArrayList<Search>();
		}
	}

	@Override
	public int getCount() {
		return searchs.size();
	}

	@Override
	public Object getItem(int position) {
		// After the constructor, searchs is never null, so this returns the element at position.
		return searchs != null ? searchs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the inflated layout is reused; both child views are looked up on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.searchengine_item, null);
		}
		// 数据
		Search search = (Search) getItem(position);
		// 控件
		ImageView searchEngine_image = (ImageView) convertView.findViewById(R.id.searchEngine_image);
		TextView searchEngine_text = (TextView) convertView.findViewById(R.id.searchEngine_text);
		// 赋值
		searchEngine_text.setText(search.name);
		/** 请求链接中的图片 */
		searchEngine_image.setTag(search.image);
		// 先去sd卡查看是否有缓存图片
		String imagepath = SystemUtils.getSdcard() + "/.tg/" + SystemUtils.getFileName(search.image);
		// The cached file name comes from search.image, so entries sharing an image share one
		// file.
		File dmImage = new File(imagepath);
		if (!dmImage.exists()) {// 不存在，则加载
			Bitmap bitmap = AsyncImageLoader.loadListSearchBitmap(search.image, convertView, context);
			if (bitmap == null) {
				searchEngine_image.setImageResource(R.drawable.wtu);
			} else {
				searchEngine_image.setImageBitmap(bitmap);
			}
		} else {// 存在，则解析
			searchEngine_image.setImageBitmap(BitmapFactory.decodeFile(imagepath));
		}
		return convertView;
	}
}
