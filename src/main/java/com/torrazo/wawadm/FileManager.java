/*
 * Browses storage from the root given by SystemUtils.getSdcard: showFolder refills the shared
 * files list with folders first, then other files, each group sorted by name ignoring case, and
 * the adapter draws it with an optional leading ".." row. The search button replaces that list
 * with matches gathered by recursing through current and its subfolders, without changing current.
 * Row clicks map back into files by skipping the ".." row; folders open in place, HTML files go to
 * MiniBrowser, and anything else goes to a system viewer picked by MIME type.
 */
package com.torrazo.wawadm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrazo.wawadm.utils.FileSearchFilter;
import com.torrazo.wawadm.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * SD 卡文件浏览：从 SD 卡根目录开始，先列文件夹再列文件；可在当前目录下按文件名搜索。
 * 网页文件交给浏览器打开，其他文件交给系统。
 */
public class FileManager extends Activity implements OnClickListener, OnItemClickListener {
	private TextView pathText;
	private EditText searchText;
	private Button searchButton;
	private ListView listView;
	/**
	 * Lower limit of browsing: hasUp is false only here, so the ".." row never climbs above it.
	 */
	private File root;
	/**
	 * Stays the last folder shown; search leaves it unchanged, which lets ".." in the results
	 * return to it.
	 */
	private File current;
	//第一行是否是 ".."
	private boolean hasUp;
	//是否在显示搜索结果
	private boolean searching;
	/**
	 * Holds only real files; the ".." row is not stored, so with hasUp set every row position is
	 * one greater than its index here.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_manager);
		pathText = (TextView) findViewById(R.id.pathoffilemanager);
		searchText = (EditText) findViewById(R.id.searchtextoffilemanager);
		searchButton = (Button) findViewById(R.id.searchoffilemanager);
		listView = (ListView) findViewById(R.id.listoffilemanager);
		searchButton.setOnClickListener(this);
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		root = new File(SystemUtils.getSdcard());
		showFolder(root);
	}

	private void showFolder(File folder) {
		current = folder;
		searching = false;
		pathText.setText(folder.getAbsolutePath());
		hasUp = !folder.equals(root);
		files.clear();
		// The FileSearchFilter(true) listing is added before the non-directory listing, so within
		// a folder all folders come before files.
		File[] folders = folder.listFiles(new FileSearchFilter(true));
		File[] others = folder.listFiles(new java.io.FileFilter() {
			public boolean accept(File file) {
				return !file.isDirectory();
			}
		});
		addSorted(folders);
		addSorted(others);
		adapter.notifyDataSetChanged();
		// Jumps back to the top row after each refill.
		listView.setSelection(0);
	}

	private void addSorted(File[] array) {
		// File.listFiles returns null when the path is not a readable directory, and that group is
		// then skipped.
		if (array == null) {
			return;
		}
		Arrays.sort(array, new Comparator<File>() {
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		files.addAll(Arrays.asList(array));
	}

	public void onClick(View v) {
		if (v == searchButton) {
			String name = searchText.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(this, "请输入文件名", Toast.LENGTH_SHORT).show();
				return;
			}
			files.clear();
			// search appends folder by folder: this folder's sorted matches, then each subfolder's
			// results depth-first, so the whole list is sorted only within each folder.
			search(current, name);
			// 搜索结果里的 ".." 回到当前目录
			hasUp = true;
			searching = true;
			pathText.setText("搜索：" + name);
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
			// An empty result still shows the ".." row, because hasUp was just set to true.
			if (files.size() == 0) {
				Toast.makeText(this, "没有找到文件", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void search(File folder, String name) {
		addSorted(folder.listFiles(new FileSearchFilter(name)));
		File[] folders = folder.listFiles(new FileSearchFilter(true));
		if (folders != null) {
			for (File f : folders) {
				search(f, name);
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with hasUp true, position 0 is "..", and position 3 maps to files.get(2).
		if (hasUp && position == 0) {
			if (searching) {
				showFolder(current);
			} else {
				// Outside search, hasUp means current is not root, so the parent stays at or below
				// root.
				showFolder(current.getParentFile());
			}
			return;
		}
		File file = files.get(hasUp ? position - 1 : position);
		if (file.isDirectory()) {
			showFolder(file);
		} else {
			openFile(file);
		}
	}

	private void openFile(File file) {
		// Lowercasing makes the extension checks case-insensitive, so "Page.HTM" also opens in
		// MiniBrowser.
		String name = file.getName().toLowerCase();
		if (name.endsWith(".html") || name.endsWith(".htm")) {
			Intent intent = new Intent(this, MiniBrowser.class);
			intent.putExtra("url", "file://" + file.getAbsolutePath());
			startActivity(intent);
			return;
		}
		String type = null;
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			// With no app able to handle the intent, the same catch path shows the toast instead
			// of starting anything.
			if (intent.resolveActivity(getPackageManager()) == null) {
				throw new ActivityNotFoundException();
			}
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "无法打开该文件", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds one row for ".." when hasUp is set; getItem returns null for that row, and getView
	 * draws null as a folder icon named "..".
	 */
	private class FileAdapter extends BaseAdapter {
		public int getCount() {
			return hasUp ? files.size() + 1 : files.size();
		}

		public Object getItem(int position) {
			if (hasUp) {
				return position == 0 ? null : files.get(position - 1);
			}
			return files.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FileManager.this).inflate(R.layout.file_item, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.iconoffileitem);
			TextView name = (TextView) convertView.findViewById(R.id.nameoffileitem);
			File file = (File) getItem(position);
			if (file == null) {
				icon.setImageResource(R.drawable.folder);
				name.setText("..");
			} else {
				icon.setImageResource(file.isDirectory() ? R.drawable.folder : R.drawable.file);
				name.setText(file.getName());
			}
			return convertView;
		}
	}
}
