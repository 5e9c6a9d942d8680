/*
 * Adapts a list of recommended products into rows showing an image, a name and a description. Each
 * row's image is decoded from a cache file under /.tg/ on the storage root when that file exists;
 * otherwise AsyncImageLoader.loadBitmap is called with the row view, and a placeholder is shown
 * when it returns null.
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
import com.torrazo.wawadm.domain.Recommend;
import com.torrazo.wawadm.net.AsyncImageLoader;
import com.torrazo.wawadm.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 分类下产品列表适配器，显示图片、名称和介绍
 */
public class CateProAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Recommend> recommends;

	public CateProAdapter(Context context, ArrayList<Recommend> recommends) {
		this.context = context;
		this.recommends = recommends;
	}

	@Override
	public int getCount() {
		return recommends.size();
	}

	@Override
	public Object getItem(int position) {
		return recommends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when no recycled view is given; text and image are set again
			// for every position.
			convertView = LayoutInflater.from(context).inflate(R.layout.cate_pro_item, null);
		}
		// 数据
		Recommend recommend = (Recommend) getItem(position);
		// 控件
		ImageView cate_pro_image = (ImageView) convertView.findViewById(R.id.cate_pro_image);
		TextView cate_pro_name = (TextView) convertView.findViewById(R.id.cate_pro_name);
		TextView cate_pro_desc = (TextView) convertView.findViewById(R.id.cate_pro_desc);
		// 赋值
		cate_pro_name.setText(recommend.name);
		cate_pro_desc.setText(recommend.desc);
		/** 请求链接中的图片 */
		cate_pro_image.setTag(recommend.image);
		// 先去sd卡查看是否有缓存图片
		String imagepath = SystemUtils.getSdcard() + "/.tg/" + SystemUtils.getFileName(recommend.image);
		File file = new File(imagepath);
		if (!file.exists()) {// 不存在，则加载
			Bitmap bitmap = AsyncImageLoader.loadBitmap(recommend.image, convertView, context);
			// A null bitmap leaves the placeholder in place, so a recycled row never keeps the
			// previous row's picture.
			if (bitmap == null) {
				cate_pro_image.setImageResource(R.drawable.placepic);
			} else {
				cate_pro_image.setImageBitmap(bitmap);
			}
		} else {// 存在，则解析
			cate_pro_image.setImageBitmap(BitmapFactory.decodeFile(imagepath));
		}
		return convertView;
	}
}
