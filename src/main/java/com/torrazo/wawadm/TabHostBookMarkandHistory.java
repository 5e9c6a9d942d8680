/*
 * Builds two tabs over list views: bookmarks read from the serialized "bookmark.list" file, and
 * history rows from DBHelperofHistory, each shown as name above url in a two-line list item. A
 * click on either list opens that entry's url in MiniBrowser and finishes this screen. The history
 * database is opened in onCreate and stays open until onDestroy closes it.
 */
package com.torrazo.wawadm;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;

import com.torrazo.wawadm.domain.BookMark;
import com.torrazo.wawadm.utils.DBHelperofHistory;
import com.torrazo.wawadm.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书签和历史两个页签，点一项就回到浏览器打开它。
 */
public class TabHostBookMarkandHistory extends TabActivity implements OnItemClickListener {
	private ListView bookmarkList;
	private ListView historyList;
	private ArrayList<BookMark> bookmarks;
	private ArrayList<BookMark> histories;
	private DBHelperofHistory dbHelperofHistory;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_history);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("bookmark").setIndicator("书签").setContent(R.id.listofbookmark));
		tabHost.addTab(tabHost.newTabSpec("history").setIndicator("历史").setContent(R.id.listofhistory));
		bookmarkList = (ListView) findViewById(R.id.listofbookmark);
		historyList = (ListView) findViewById(R.id.listofhistory);

		// A null result is replaced with an empty list, so adapters and clicks work with zero
		// rows.
		bookmarks = (ArrayList<BookMark>) FileUtils.readSerial2Local(this, "bookmark.list");
		if (bookmarks == null) {
			bookmarks = new ArrayList<BookMark>();
		}
		dbHelperofHistory = new DBHelperofHistory(this);
		dbHelperofHistory.open();
		histories = dbHelperofHistory.query(null);
		// A null from the query is likewise turned into an empty list.
		if (histories == null) {
			histories = new ArrayList<BookMark>();
		}
		bookmarkList.setAdapter(createAdapter(bookmarks));
		historyList.setAdapter(createAdapter(histories));
		bookmarkList.setOnItemClickListener(this);
		historyList.setOnItemClickListener(this);
	}

	/**
	 * Rows are built in list order, so a row position is also the index into the list it came
	 * from.
	 */
	private SimpleAdapter createAdapter(ArrayList<BookMark> list) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (BookMark bookMark : list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", bookMark.name);
			map.put("url", bookMark.url);
			data.add(map);
		}
		return new SimpleAdapter(this, data, android.R.layout.simple_list_item_2, new String[] { "name", "url" },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The source list is chosen by which ListView raised the click, and position indexes it
		// directly because the adapter rows mirror it.
		BookMark bookMark = parent == bookmarkList ? bookmarks.get(position) : histories.get(position);
		Intent intent = new Intent(this, MiniBrowser.class);
		intent.putExtra("url", bookMark.url);
		startActivity(intent);
		// Finishing removes this screen after the browser is launched.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelperofHistory.close();
	}
}
