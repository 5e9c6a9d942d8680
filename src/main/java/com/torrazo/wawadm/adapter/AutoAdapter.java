/*
 * Builds the rows of the address bar's suggestion list: setDATA_TYPE rebuilds data from history
 * entries matching the last entered text, then appends four suffixes chosen by type. Each row is a
 * map with "url" and "name"; getView shows only the url, and getValues hands callers both. Every
 * rebuild opens and closes its own history helper and then notifies the view.
 */
package com.torrazo.wawadm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrazo.wawadm.R;
import com.torrazo.wawadm.domain.BookMark;
import com.torrazo.wawadm.utils.DBHelperofHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 地址栏提示适配器：先列出历史记录中的地址，最后四项是可追加到地址栏的后缀
 */
public class AutoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	// 最近一次输入的文字
	private String text;

	// 地址栏为空时的后缀
	private static final String[] EMPTY_ENDS = { "http://", "www.", "wap.", ".com" };
	// 输入文字时的后缀
	private static final String[] TEXT_ENDS = { ".com", ".cn", ".net", ".com.cn" };
	// 以.com结尾时的后缀
	private static final String[] COM_ENDS = { "/", ".cn", "/index.html", "/index.php" };
	// 以.cn或.net结尾时的后缀
	private static final String[] CN_ENDS = { "/", "/index.html", "/index.htm", "/index.php" };

	/**
	 * Rows are built at construction time with no text.
	 */
	public AutoAdapter(Context context, int type) {
		this.context = context;
		setDATA_TYPE(type, null);
	}

	/**
	 * 0 地址栏为空，1 输入了文字，2 以.com结尾，3 以.cn或.net结尾
	 */
	public void setDATA_TYPE(int type, String text) {
		// Type 0 clears the text; other types keep the earlier text when null is passed. Example:
		// setDATA_TYPE(1, "sina") then setDATA_TYPE(2, null) still queries "sina".
		if (type == 0) {
			this.text = null;
		} else if (text != null) {
			this.text = text;
		}
		data.clear();
		// 历史记录中的地址，最新的在前
		int max = type == 0 ? 5 : 10;
		DBHelperofHistory helper = new DBHelperofHistory(context);
		helper.open();
		ArrayList<BookMark> list = helper.query(this.text);
		helper.close();
		// The loop stops at the limit or at the end of the query result, whichever comes first.
		for (int i = 0; i < list.size() && i < max; i++) {
			data.add(item(list.get(i).url, list.get(i).name));
		}
		// 最后四项为后缀
		String[] ends;
		switch (type) {
		case 1:
			ends = TEXT_ENDS;
			break;
		case 2:
			ends = COM_ENDS;
			break;
		case 3:
			ends = CN_ENDS;
			break;
		// Types outside 1 to 3 also get the empty-bar suffixes, while keeping their text and the
		// limit of 10. Example: type 2 with twelve matches gives ten history rows plus "/", ".cn",
		// "/index.html", "/index.php", 14 rows in all.
		default:
			ends = EMPTY_ENDS;
			break;
		}
		for (String end : ends) {
			// Suffix rows have a null name, so getValues(...)[1] is null for them.
			data.add(item(end, null));
		}
		notifyDataSetChanged();
	}

	private Map<String, String> item(String url, String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("name", name);
		return map;
	}

	/**
	 * 第一项为要填入地址栏的文字，第二项为标题
	 */
	public static String[] getValues(Map<String, String> map) {
		return new String[] { map.get("url"), map.get("name") };
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.auto_item, null);
		}
		TextView auto_text = (TextView) convertView.findViewById(R.id.auto_text);
		auto_text.setText(getValues(getItem(position))[0]);
		return convertView;
	}
}
