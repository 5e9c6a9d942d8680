/*
 * Builds a bottom popup menu whose three title tabs switch one shared grid between three arrays of
 * TabInfo entries. The page field picks the array that MenuAdapter counts and draws; showPage
 * changes it and refreshes the grid, and show always starts from the first tab. Clicks on enabled
 * items go to the MenuItemListener as page and position, while keys in disables, written as
 * page_item, grey out items and block their clicks.
 */
package com.torrazo.wawadm.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrazo.wawadm.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 底部弹出菜单：三个标题页，每页一个图标网格
 */
public class MenuLayout extends PopupWindow {
	private Context context;
	private MenuItemListener listener;
	/**
	 * One array per title tab, holding eight, five and seven items.
	 */
	private TabInfo[][] tabInfos;
	private TextView[] titles;
	private GridView menu_grid;
	private MenuAdapter menuAdapter;
	// 当前页
	private int page = 0;
	// 不可用的菜单项，格式为 "页_项"
	private ArrayList<String> disables = new ArrayList<String>();

	public MenuLayout(Context context, MenuItemListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		tabInfos = new TabInfo[][] {
				{ new TabInfo(R.string.pop_menu_bookmark, R.drawable.pop_menu_bookmark),
						new TabInfo(R.string.pop_menu_addbookmark, R.drawable.pop_menu_addbookmark),
						new TabInfo(R.string.pop_menu_mode, R.drawable.pop_menu_mode_disable),
						new TabInfo(R.string.pop_menu_selecttext, R.drawable.pop_menu_selecttext),
						new TabInfo(R.string.pop_menu_filemanager, R.drawable.pop_menu_filemanager),
						new TabInfo(R.string.pop_menu_weibo, R.drawable.pop_menu_weibo),
						new TabInfo(R.string.pop_menu_full, R.drawable.pop_menu_full),
						new TabInfo(R.string.pop_menu_exit, R.drawable.pop_menu_exit) },
				{ new TabInfo(R.string.pop_menu_nopic, R.drawable.pop_menu_nopic),
						new TabInfo(R.string.pop_menu_brightness, R.drawable.pop_menu_brightness),
						new TabInfo(R.string.pop_menu_skin, R.drawable.pop_menu_skin),
						new TabInfo(R.string.pop_menu_fontsize, R.drawable.pop_menu_fontsize),
						new TabInfo(R.string.pop_menu_network, R.drawable.pop_menu_network) },
				{ new TabInfo(R.string.pop_menu_savepage, R.drawable.pop_menu_savepage),
						new TabInfo(R.string.pop_menu_update, R.drawable.pop_menu_update),
						new TabInfo(R.string.pop_menu_sms, R.drawable.pop_menu_sms),
						new TabInfo(R.string.pop_menu_about, R.drawable.pop_menu_about),
						new TabInfo(R.string.pop_menu_feedback, R.drawable.pop_menu_feedback),
						new TabInfo(R.string.pop_menu_navigation, R.drawable.pop_menu_navigation),
						new TabInfo(R.string.pop_menu_about, R.drawable.pop_menu_about) } };

		View view = LayoutInflater.from(context).inflate(R.layout.menu_layout, null);
		titles = new TextView[] { (TextView) view.findViewById(R.id.menu_title0),
				(TextView) view.findViewById(R.id.menu_title1),
				(TextView) view.findViewById(R.id.menu_title2) };
		// index is copied into a final local because the anonymous listener cannot capture the
		// changing loop variable.
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			titles[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPage(index);
				}
			});
		}
		menu_grid = (GridView) view.findViewById(R.id.menu_grid);
		menuAdapter = new MenuAdapter();
		menu_grid.setAdapter(menuAdapter);
		menu_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// page is read at click time, so the callback gets the tab currently shown
				// together with the clicked position.
				if (!isDisable(page, position)) {
					MenuLayout.this.listener.onClickPopupMenu(page, position);
				}
			}
		});
		// 菜单键关闭菜单
		view.setFocusableInTouchMode(true);
		// The content view is made focusable in touch mode so it receives key events; the menu key
		// closes the popup on release and the event is consumed, while other keys pass on.
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, here transparent, lets outside touches and the back key dismiss
		// the focusable popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * 在anchor的底部显示菜单
	 */
	public void show(View anchor) {
		showPage(0);
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		// y is the distance from the anchor's bottom edge to the root view's bottom. A root height
		// of 800 with the anchor top at 700 and height 50 gives 50, so the popup's bottom lines up
		// with the anchor's bottom; a negative result is clamped to 0.
		int y = anchor.getRootView().getHeight() - (location[1] + anchor.getHeight());
		showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, y < 0 ? 0 : y);
	}

	/**
	 * 返回某页的菜单项，修改后下次显示菜单时生效
	 */
	public TabInfo[] getTabInfo(int page) {
		// Returns the stored array itself, so changing its entries changes what the grid draws.
		return tabInfos[page];
	}

	/**
	 * 设置不可用的菜单项，如 "0_1" 为第0页第1项
	 */
	public void setMenuDisable(String[] keys) {
		// Replaces the disabled set rather than adding to it; an empty array enables every item.
		disables.clear();
		disables.addAll(Arrays.asList(keys));
		menuAdapter.notifyDataSetChanged();
	}

	private boolean isDisable(int page, int item) {
		return disables.contains(page + "_" + item);
	}

	private void showPage(int index) {
		page = index;
		for (int i = 0; i < titles.length; i++) {
			if (i == page) {
				titles[i].setTextColor(Color.WHITE);
				titles[i].setBackgroundColor(0xff3a3a3a);
			} else {
				titles[i].setTextColor(Color.GRAY);
				titles[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// Makes the grid query the adapter again and pick up the new page's item count.
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Pairs a string resource id for the label with a drawable resource id for the icon.
	 */
	public static class TabInfo {
		public int name;
		public int bgId;

		public TabInfo(int name, int bgId) {
			this.name = name;
			this.bgId = bgId;
		}
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Follows page, so the count changes with the selected tab.
			return tabInfos[page].length;
		}

		@Override
		public Object getItem(int position) {
			return tabInfos[page][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the grid ask isEnabled for each position, which turns off
			// clicks on disabled items.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return !isDisable(page, position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused; every field below is set on each call, so a recycled view keeps no
			// state from its previous item.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
			}
			TabInfo info = tabInfos[page][position];
			ImageView menu_item_image = (ImageView) convertView.findViewById(R.id.menu_item_image);
			TextView menu_item_text = (TextView) convertView.findViewById(R.id.menu_item_text);
			menu_item_image.setImageResource(info.bgId);
			menu_item_text.setText(info.name);
			// 不可用的项显示为灰色
			if (isDisable(page, position)) {
				// Dims a disabled icon to alpha 80 out of 255.
				menu_item_image.setAlpha(80);
				menu_item_text.setTextColor(Color.GRAY);
			} else {
				menu_item_image.setAlpha(255);
				menu_item_text.setTextColor(Color.WHITE);
			}
			return convertView;
		}
	}
}
