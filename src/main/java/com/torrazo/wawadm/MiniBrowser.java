/*
 * Runs the browser's main screen, which has two modes that take turns as the only child of the
 * mini layout. The home mode (mini_main) shows four icon grids picked by the topButton radio
 * group, with rotating text ads and a row of recommended images. The web mode (mini_web) holds
 * tabbed WebViews. onCreate reads server data from the inherited mInfo map and builds every view
 * and dialog, and later callbacks such as onStart, clicks and menu choices assume those views
 * exist. Tabs live in the parallel lists tabLabels and webViews, and curWebView is the tab on
 * screen. Background work goes out through addTask and returns through refresh, keyed by task
 * code.
 */
package com.torrazo.wawadm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.torrazo.wawadm.adapter.AutoAdapter;
import com.torrazo.wawadm.adapter.CateAdapter;
import com.torrazo.wawadm.adapter.CateProAdapter;
import com.torrazo.wawadm.adapter.EditGridAdapter;
import com.torrazo.wawadm.adapter.EditGridDmGameAdapter;
import com.torrazo.wawadm.adapter.EditGridDmMagazineAdapter;
import com.torrazo.wawadm.adapter.EditGridDmVideoAdapter;
import com.torrazo.wawadm.adapter.SearchEngineAdapter;
import com.torrazo.wawadm.domain.BookMark;
import com.torrazo.wawadm.domain.Category;
import com.torrazo.wawadm.domain.DmGame;
import com.torrazo.wawadm.domain.DmMagazine;
import com.torrazo.wawadm.domain.DmVideo;
import com.torrazo.wawadm.domain.Icon;
import com.torrazo.wawadm.domain.Navigation;
import com.torrazo.wawadm.domain.NotificationBarCx;
import com.torrazo.wawadm.domain.NotificationBarGame;
import com.torrazo.wawadm.domain.NotificationBarVideo;
import com.torrazo.wawadm.domain.NotificationBarZz;
import com.torrazo.wawadm.domain.Recommend;
import com.torrazo.wawadm.domain.Search;
import com.torrazo.wawadm.domain.TextAd;
import com.torrazo.wawadm.net.AsyncImageLoader;
import com.torrazo.wawadm.net.NetUtils;
import com.torrazo.wawadm.service.Task;
import com.torrazo.wawadm.utils.AccessTokenUtils;
import com.torrazo.wawadm.utils.DBHelperofHistory;
import com.torrazo.wawadm.utils.DmGamesUtils;
import com.torrazo.wawadm.utils.DmMagazinesUtils;
import com.torrazo.wawadm.utils.DmVideosUtils;
import com.torrazo.wawadm.utils.FileUtils;
import com.torrazo.wawadm.utils.IconsUtils;
import com.torrazo.wawadm.utils.StringUtils;
import com.torrazo.wawadm.utils.SystemUtils;
import com.torrazo.wawadm.utils.WebSetUtils;
import com.torrazo.wawadm.view.ui.MenuItemListener;
import com.torrazo.wawadm.view.ui.MenuLayout;
import com.torrazo.wawadm.view.ui.TabLabel;
import com.torrazo.wawadm.view.ui.TabLabel.CloseListener;
import com.torrazo.wawadm.view.ui.WeiboDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import weibo4android.User;

public class MiniBrowser extends BaseActivity implements OnClickListener, OnTouchListener, OnCheckedChangeListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MenuItemListener {
	/**
	 * Static handle set to the running activity in onCreate; nothing in this class clears it
	 * again.
	 */
	public static MiniBrowser content = null;
	private GridView category;
	private ArrayList<Category> categories;
	/** 微热点 语音搜索 **/
	private ImageButton voiceimbutton;
	/**
	 * Last title reported by any tab's onReceivedTitle, shared by all tabs; each onPageFinished
	 * pairs it with the finished URL when writing history, so it can belong to a different tab
	 * than that URL.
	 */
	private String titleHistory;
	/** 检查更新等待 **/
	private ProgressDialog updaDialog;
	/** 保存网页等待 **/
	private ProgressDialog m_Dialog;
	public AlertDialog.Builder textsizedialog;
	/**
	 * The four home pages, each inflated from the same stylebox layout; onCheckedChanged puts
	 * exactly one of them into switcher.
	 */
	private View mainStyle, mainStyleDmGame, mainStyleDmMagazine, mainStyleDmVideo;
	private GridView styleBox, styleBoxDmGame, styleBoxDmMagazine, styleBoxDmVideo;
	private ArrayList<Icon> icons;
	private ArrayList<DmGame> dmGames;
	private ArrayList<DmMagazine> dmMagazines;
	private ArrayList<DmVideo> dmVideos;
	/**
	 * Reassigned by each of the four grid init methods just before it calls filTextAd, so every
	 * page's ads go into that page's own flipper; after onCreate it points at the video page's
	 * flipper.
	 */
	private ViewFlipper flipper;

	/** Adapter **/
	private EditGridAdapter adapter;
	private EditGridDmGameAdapter dmGameAdapter;
	private EditGridDmMagazineAdapter dmMagazineAdapter;
	private EditGridDmVideoAdapter dmVideoAdapter;
	private CateProAdapter cateProAdapter;
	private CateAdapter cateAdapter;//分类
	/** listview **/
	private ListView res_view;
	private ListView mini_category_pro;
	private ListView searchEngine;
	private PopupWindow popup;
	// 屏幕亮度量
	private SeekBar brightnesscontrolSeekBar;
	private TextView textofseekbar;
	private Dialog brightnessdialog;
	private TextView controllightsumbit, controllightcancel;
	private TextView add_dialog_submit, add_dialog_cancel, savepagecancel, savepagesumbit;
	/*** 收藏功能 **/
	private Dialog add_dialog;
	Dialog dialog;
	private TextView icon_num_text, dmgame_num_text, dmmagazine_num_text, dmvideo_num_text;
	private EditText add_dialog_name, add_dialog_url;
	EditText dialog_title, dialog_url;
	private Navigation navigation;
	private ArrayList<Recommend> recommends;
	private ArrayList<Recommend> categoty_pros;
	private TableRow hot;
	private RadioGroup topButton;
	private RadioButton topButtonLeft, topButtonMiddle, topButtonRight, topButtonFour;

	private WebView website;
	private WebView curWebView;
	private MenuLayout menuLayout;
	private View tool_main, tool_web;
	private FrameLayout switcher, web_view;
	private LayoutInflater inflater;

	private ImageButton main_backword, main_forward, main_home, main_menu, main_muli;
	private ImageButton web_backword, web_forward, web_home, web_menu, web_refresh, web_stop;

	private View mini_main, mini_web, searchEdit;
	private LinearLayout mini;
	private ProgressBar web_loading;

	private View loading, bottomToolBar, loading_web, soso, full_tool, fullbar_out;
	private HorizontalScrollView web_title_scroll;

	private RadioGroup web_title_radiogroup;
	private RelativeLayout relativelayoutofskin;
	private Button web_search;
	private EditText etWebSearch;
	private Search search;
	private ArrayList<Search> searchs;

	/**
	 * Parallel lists: index i in tabLabels and index i in webViews belong to the same tab, so
	 * every add or remove must touch both at the same position.
	 */
	private ArrayList<TabLabel> tabLabels = new ArrayList<TabLabel>();
	private ArrayList<WebView> webViews = new ArrayList<WebView>();

	private TabLabel web_title_radiobutton;

	/**
	 * isFull mirrors the fullscreen state set in setFullScreen; booleanCreateShort mirrors the
	 * "createshort" preference read in add.
	 */
	private boolean isFull = false, booleanCreateShort = true, helpIg = true;

	private DBHelperofHistory dbHelperofHistory;

	private FrameLayout androidContent;

	private LinearLayout Linear_hint;
	private InputMethodManager imm;
	private ClipboardManager clip;
	/**
	 * These three flags drive the home-page website view; instanceWebSite traces how they change
	 * as pages load and links are tapped.
	 */
	private boolean refreshofwebsite;
	private int vistwebsitecount;
	private boolean vistlocalhtml;
	private ArrayList<TextAd> textAds, gameads, cxads, zzads, videoads;
	private ArrayList<NotificationBarGame> notificationBarGames;
	private ArrayList<NotificationBarCx> notificationBarCxs;
	private ArrayList<NotificationBarZz> notificationBarZzs;
	private ArrayList<NotificationBarVideo> notificationBarVideos;
	ArrayList<BookMark> booklist;
	private EditText savepagename;
	/**
	 * Filtered and persisted copies of the server lists; the grids display these, and onItemClick
	 * indexes them by grid position.
	 */
	private ArrayList<Icon> newlicons;
	private ArrayList<DmGame> newldmGames;
	private ArrayList<DmMagazine> newldmMagazine;
	private ArrayList<DmVideo> newldmVideo;
	private String gettitleString;
	private ImageView helpiImageView;
	private Dialog copydialog;
	private String url_save;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 4321;
	private ArrayList<String> results;
	/**
	 * Skin index 0 to 3, stored under the "mchange" preference and applied by showSkin.
	 */
	int mchangeskin = 0;

	/**
	 * Dims a pressed recommendation image to alpha 20 on ACTION_DOWN and restores 255 on any other
	 * action; it returns false so the view's click listener still fires.
	 */
	private OnTouchListener touch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) v).getDrawable().setAlpha(20);
			} else {
				((ImageView) v).getDrawable().setAlpha(255);
			}
			v.invalidate();
			return false;
		}
	};
	/**
	 * Index into R.array.fonttext; the default 3 is saved as size 16, which maps to
	 * WebSettings.TextSize.NORMAL.
	 */
	private int font_selecked = 3;
	public boolean blhomepage = true;
	/**
	 * setNightMode reads this as "apply night next" and flips it, so after the startup call it is
	 * true and the next menu tap selects night.
	 */
	private boolean isNight = false;
	/**
	 * havepic and wutu are always opposites; the menu toggle flips both, and new tabs read wutu to
	 * decide whether images load.
	 */
	private boolean havepic = true;

	/** 开启无图模式 用于菜单项判断 **/
	public boolean wutu = false;

	/**
	 * Pixel offset computed in addRadioButton and read later by the delayed runnable that scrolls
	 * the tab strip.
	 */
	int scroll = 0;
	/**
	 * Receives the result codes posted by SavePageThread and always cancels the wait dialog
	 * afterwards. Runnables given to postDelayed, as in addRadioButton, run directly and never
	 * reach handleMessage.
	 */
	Handler DialogControlHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showToast("网页已成功保存在/sdcard/data_wap目录下！");
				break;
			case -1:
				showToast("保存网页失败！请重试！");
				break;
			case 2:
				showToast("SD卡不存在！");
				break;
			case 2012:
				showToast("保存网页不存在...");
				break;
			case 2013:
				showToast("文件名不能为空");
				break;
			}
			m_Dialog.cancel();
		}
	};
	/**
	 * Each top tab shows at most one random notification per activity instance; its flag goes
	 * false the first time that tab is selected with a non-empty list.
	 */
	private boolean isnotifygame = true;
	private boolean isnotifycx = true;
	private boolean isnotifyzz = true;
	private boolean isnotifyvideo = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The help screen starts before super.onCreate, and the one-second sleep runs on the main
		// thread, so the layout below is set up about a second later.
		Intent intent1 = new Intent(this, HelpActivity.class);
		startActivity(intent1);
		content = this;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mini);
		mini = (LinearLayout) findViewById(R.id.mini);
		dbHelperofHistory = new DBHelperofHistory(this);
		dbHelperofHistory.open();
		// The casts depend on the keys the base class stored in mInfo. A missing key leaves null,
		// and later loops over that list, such as initads over textAds or hotrow over recommends,
		// would throw.
		categories = (ArrayList<Category>) mInfo.get("categorys");
		textAds = (ArrayList<TextAd>) mInfo.get("textads");
		initads(textAds);
		notificationBarGames = (ArrayList<NotificationBarGame>) mInfo.get("notificationbargames");
		notificationBarCxs = (ArrayList<NotificationBarCx>) mInfo.get("notificationbarcxs");
		notificationBarZzs = (ArrayList<NotificationBarZz>) mInfo.get("notificationbarzzs");
		notificationBarVideos = (ArrayList<NotificationBarVideo>) mInfo.get("notificationbarvideos");
		recommends = (ArrayList<Recommend>) mInfo.get("goodproducts");
		navigation = (Navigation) mInfo.get("Navigations");
		icons = (ArrayList<Icon>) mInfo.get("icons");
		dmGames = (ArrayList<DmGame>) mInfo.get("dmgames");
		dmMagazines = (ArrayList<DmMagazine>) mInfo.get("dmmagazines");
		dmVideos = (ArrayList<DmVideo>) mInfo.get("dmvideos");
		// 过滤状态
		newlicons = IconsUtils.updateLastIcon(this, icons);
		newldmGames = DmGamesUtils.updateLastIcon(this, dmGames);
		newldmMagazine = DmMagazinesUtils.updateLastIcon(this, dmMagazines);
		newldmVideo = DmVideosUtils.updateLastIcon(this, dmVideos);
		inflater = LayoutInflater.from(this);
		mini_main = findViewById(R.id.mini_main);
		mini_web = inflater.inflate(R.layout.mini_web, null);
		web_view = (FrameLayout) mini_web.findViewById(R.id.web_view);
		web_title_radiogroup = (RadioGroup) mini_web.findViewById(R.id.web_title_radiogroup);
		searchEdit = mini_web.findViewById(R.id.searchEdit);
		etWebSearch = (EditText) mini_web.findViewById(R.id.etWebSearch);
		web_search = (Button) mini_web.findViewById(R.id.web_search);
		web_search.setOnClickListener(this);
		mini_web.findViewById(R.id.web_title_add).setOnClickListener(this);
		searchs = (ArrayList<Search>) mInfo.get("searchs");
		// The first engine is the default. An empty searchs list would throw here, and
		// searchEngine clicks later replace the choice by position.
		search = searchs.get(0);
		showSearchIcon();
		etWebSearch.setOnTouchListener(this);
		searchEngine = (ListView) inflater.inflate(R.layout.searchengine_list, null);
		searchEngine.setAdapter(new SearchEngineAdapter(this, searchs));
		searchEngine.setOnItemClickListener(this);
		// The engine chooser is half the screen wide and focusable; onTouch opens it below
		// etWebSearch when the left icon area is tapped.
		popup = new PopupWindow(searchEngine, screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		web_title_scroll = (HorizontalScrollView) mini_web.findViewById(R.id.web_title_scroll);
		web_loading = (ProgressBar) mini_web.findViewById(R.id.web_loading);
		web_loading.setMax(100);
		full_tool = inflater.inflate(R.layout.full_tool, null);
		fullbar_out = full_tool.findViewById(R.id.fullbar_out);
		loading_web = full_tool.findViewById(R.id.loading_web);
		fullbar_out.setVisibility(View.GONE);
		fullbar_out.setOnClickListener(this);
		androidContent = (FrameLayout) findViewById(android.R.id.content);
		// full_tool sits on the root content frame above the whole layout, so its fullscreen
		// controls stay reachable while bottomToolBar is hidden.
		androidContent.addView(full_tool);
		clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		topButton = (RadioGroup) findViewById(R.id.topButton);
		topButtonLeft = (RadioButton) findViewById(R.id.topButtonLeft);
		topButtonMiddle = (RadioButton) findViewById(R.id.topButtonMiddle);
		topButtonRight = (RadioButton) findViewById(R.id.topButtonRight);
		topButtonFour = (RadioButton) findViewById(R.id.topButtonFour);
		switcher = (FrameLayout) findViewById(R.id.mini_content);
		loading = inflater.inflate(R.layout.loading, null);
		mini_category_pro = (ListView) inflater.inflate(R.layout.mini_category_pro, null);
		bottomToolBar = findViewById(R.id.bottomToolBar);
		main_backword = (ImageButton) findViewById(R.id.main_backword);
		main_backword.setOnClickListener(this);
		main_forward = (ImageButton) findViewById(R.id.main_forward);
		main_menu = (ImageButton) findViewById(R.id.main_menu);
		main_menu.setOnClickListener(this);
		main_home = (ImageButton) findViewById(R.id.main_home);
		main_home.setOnClickListener(this);
		main_muli = (ImageButton) findViewById(R.id.main_muli);
		main_muli.setOnClickListener(this);
		web_backword = (ImageButton) findViewById(R.id.web_backword);
		web_backword.setOnClickListener(this);
		web_forward = (ImageButton) findViewById(R.id.web_forward);
		web_forward.setOnClickListener(this);
		web_menu = (ImageButton) findViewById(R.id.web_menu);
		web_menu.setOnClickListener(this);
		web_refresh = (ImageButton) findViewById(R.id.web_refresh);
		web_refresh.setOnClickListener(this);
		web_stop = (ImageButton) findViewById(R.id.web_stop);
		web_stop.setOnClickListener(this);
		web_home = (ImageButton) findViewById(R.id.web_home);
		web_home.setOnClickListener(this);
		menuLayout = new MenuLayout(this, this);
		topButtonLeft.setTextColor(Color.BLACK);
		topButton.setOnCheckedChangeListener(this);
		mini_category_pro.setOnItemClickListener(this);
		web_title_radiogroup.setOnCheckedChangeListener(this);
		// The home screen starts on topButtonLeft, for which onCheckedChanged also disables
		// main_backword.
		main_backword.setEnabled(false);
		main_forward.setEnabled(false);
		// The same set of items is disabled again in returnmain and cleared with an empty array
		// whenever a web tab is shown.
		menuLayout.setMenuDisable(new String[] { "0_1", "0_3", "1_0", "2_0" });
		tool_main = findViewById(R.id.tool_main);
		tool_web = findViewById(R.id.tool_web);
		tool_web.setVisibility(View.GONE);
		tool_main.setVisibility(View.VISIBLE);
		relativelayoutofskin = (RelativeLayout) findViewById(R.id.relativelayoutofskin);
		hot = (TableRow) findViewById(R.id.hot);
		hotrow(hot);
		// 设置皮肤
		mchangeskin = getPreferences(MODE_PRIVATE).getInt("mchange", 0);
		System.out.println("皮肤" + mchangeskin);
		// A stored skin outside 0 to 3 leaves the layout's own background, because showSkin has no
		// default case.
		showSkin(mchangeskin);
		// 调节屏幕亮度
		ControlBrightnessdialog();

		// 创建快捷方式
		add();
		// 设置夜间模式
		setNightMode(isNight);

		// 主页面图标
		IcnoCreate();
		// 主页面游戏
		initDmGames();

		// 主页面杂志
		initDmMagazine();

		// 主页面视频
		initDmVideo();
		// 显示保存等待
		savePageDialogofWait();
		// Start state for the home website: local page allowed as error fallback, first finish
		// redirects to navigation.url, and the link count starts at 1.
		vistlocalhtml = true;
		refreshofwebsite = true;
		vistwebsitecount = 1;
		instanceWebSite("file:///android_asset/index.html");
	}

	public void initads(ArrayList<TextAd> textAds) {
		// Splits text ads by their adcolum number: 2 game, 3 cx, 4 zz, 5 video. Other numbers,
		// null and "" are skipped.
		gameads = new ArrayList<TextAd>();
		cxads = new ArrayList<TextAd>();
		zzads = new ArrayList<TextAd>();
		videoads = new ArrayList<TextAd>();
		for (TextAd ad : textAds) {

			if (ad.adcolum == null || "".equals(ad.adcolum))
				continue;
			// A non-numeric adcolum makes Integer.parseInt throw NumberFormatException, which is
			// not caught here.
			switch (Integer.parseInt(ad.adcolum)) {
			case 2:
				gameads.add(ad);
				break;

			case 3:
				cxads.add(ad);
				break;
			case 4:
				zzads.add(ad);
				break;
			case 5:
				videoads.add(ad);
				break;
			}
		}
	}

	public void filTextAd(ArrayList<TextAd> textAds) {
		// With no ads a single blank line is added so the flipper still has a child to show.
		if (textAds.size() == 0) {
			TextView view = (TextView) inflater.inflate(R.layout.textad_item, null);
			view.setText("");
			view.setTextColor(0xff999999);
			flipper.addView(view);
		}
		for (final TextAd ad : textAds) {
			TextView view = (TextView) inflater.inflate(R.layout.textad_item, null);
			view.setText(ad.name);
			view.setTextColor(0xff999999);
			flipper.addView(view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mailto, geo and tel links open with ACTION_VIEW; sms links go to
					// ACTION_SENDTO; everything else is either downloaded or opened as a new
					// browser tab.
					if (ad.url.startsWith("mailto:") || ad.url.startsWith("geo:") || ad.url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url));
						startActivity(intent);
					} else if (ad.url.startsWith("sms:")) {// sms:号码;短信内容

						// The sms form is number;body. For example "sms:123;hi" gives the URI
						// "sms:123" with sms_body "hi"; with no ";" only the URI is set.
						Uri uri = Uri.parse(ad.url.split(";")[0]);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						if (ad.url.split(";").length > 1) {
							intent.putExtra("sms_body", ad.url.split(";")[1]);
						}
						startActivity(intent);

					} else {
						String url = ad.url;
						// URLs containing that host get the fixed "/cid/2001" suffix, the same
						// rule onItemClick applies to grid entries.
						if (ad.url.indexOf("nomo.cn") >= 0) {
							url += "/cid/2001";
						}
						if ("1".equals(ad.filetype)) {// 获取下载地址下载
							downloadApk(url);
						} else {
							enterMiniWeb(url);
						}
					}
				}
			});
		}
		// Flipping starts before the animations are set, so the first transitions may run before
		// the push animations take effect.
		flipper.startFlipping();
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
	}

	public void update() {
		// Queues the version check as task -201; the answer comes back through refresh, which
		// closes updaDialog and either prompts or reports that the app is current.
		HashMap<Object, Object> taskparam = new HashMap<Object, Object>();
		taskparam.put("base", this.getClass().getSimpleName());
		taskparam.put("vpath", this.getString(R.string.updatepath));
		taskparam.put("packname", this.getString(R.string.packname));

		addTask(new Task(-201, taskparam));
	}

	public void updateDialog(final String url) {
		// Download opens the returned URL with ACTION_VIEW; Cancel only closes the dialog.
		new AlertDialog.Builder(this).setTitle("更新提示").setMessage("有新版本更新，是否下载？").setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible, so this button state, the listeners
		// below and the -104 and -105 tasks are set up or queued again on every start.
		if (tabLabels.size() > 0) {
			main_muli.setEnabled(true);
		} else {
			main_muli.setEnabled(false);
		}
		menuLayout.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (isFull) {
					full_tool.setVisibility(View.VISIBLE);
					bottomToolBar.setVisibility(View.GONE);
				}
			}
		});
		String visitpath = this.getString(R.string.visitpath);
		HashMap<Object, Object> taskparam = new HashMap<Object, Object>();
		taskparam.put("xmlpath", visitpath);
		System.out.println("+++++++++++++===" + visitpath);
		addTask(new Task(-104, taskparam));
		HashMap<Object, Object> mp = new HashMap<Object, Object>();
		// The ad request path is the adpath resource plus a fixed size segment and the inherited
		// channel and staff values.
		String adpath = this.getString(R.string.adpath) + "800*480.do?channel=" + channel + "&staff=" + staff;
		mp.put("adpath", adpath);
		addTask(new Task(-105, mp));

		// Each grid page hides the keyboard on any touch and returns false, so the grid still gets
		// the event for clicks and scrolling.
		mainStyle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInput();
				return false;
			}
		});

		mainStyleDmGame.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInput();
				return false;
			}
		});
		mainStyleDmMagazine.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInput();
				return false;
			}
		});
		mainStyleDmVideo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInput();
				return false;
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		etWebSearch.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				longDialog((EditText) v);
				return true;
			}
		});
		// Enter only hides the keyboard and consumes the key; loading the typed text happens
		// through the web_search button in onClick.
		etWebSearch.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					handled = true;
				}
				return handled;
			}
		});
		super.onStart();
	}

	private void longDialog(final EditText text) {
		// Three actions: copy the whole field to the clipboard, paste over the selection, or open
		// the system input method picker.
		android.app.AlertDialog dialog = new AlertDialog.Builder(this).setTitle("编辑文字")
				.setItems(new String[] { "复制", "粘贴", "输入法" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Copy is skipped when the field is blank after trimming, so the
							// clipboard keeps its old content.
							if (!text.getText().toString().trim().equals("")) {
								text.selectAll();
								clip.setText(text.getText().toString());
								showToast("文本已复制到粘贴板上");
							}
							break;
						case 1:
							if (clip != null && clip.hasText()) {
								// With no selection, start equals end at the cursor, so the clip
								// is inserted there; the caret then moves to the end of the new
								// text.
								int start = text.getSelectionStart();
								int end = text.getSelectionEnd();
								String content = text.getText().replace(start, end, clip.getText()).toString();
								text.setText(content);
								text.setSelection(content.length());
							}
							break;
						case 2:
							if (imm != null) imm.showInputMethodPicker();
							break;

						default:
							break;
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		// The checks below are independent ifs, not else-if, so one view can match more than one.
		// main_backword, for example, hits both of the blocks that test it.
		if (v == main_home) {
			// Setting the adapter again redraws the grid of the visible page; the final else
			// covers topButtonLeft, the game page.
			if (topButton.getCheckedRadioButtonId() == topButtonMiddle.getId()) {
				styleBox.setAdapter(adapter);
			} else if (topButton.getCheckedRadioButtonId() == topButtonRight.getId()) {
				styleBoxDmMagazine.setAdapter(dmMagazineAdapter);
			} else if (topButton.getCheckedRadioButtonId() == topButtonFour.getId()) {
				styleBoxDmVideo.setAdapter(dmVideoAdapter);
			} else {
				styleBoxDmGame.setAdapter(dmGameAdapter);
			}
		}
		if ((v == main_menu) || (v == web_menu)) {
			menuLayout.show(mini);
		}
		if (v == main_backword) {

			// Back from the middle, right or fourth page clears switcher and checks topButtonLeft,
			// which re-adds the game page via onCheckedChanged.
			if (topButton.getCheckedRadioButtonId() == topButtonRight.getId()) {
				switcher.removeAllViews();
				topButtonLeft.setChecked(true);
			} else if (topButton.getCheckedRadioButtonId() == topButtonMiddle.getId()) {
				switcher.removeAllViews();
				topButtonLeft.setChecked(true);
			} else if (topButton.getCheckedRadioButtonId() == topButtonFour.getId()) {
				switcher.removeAllViews();
				topButtonLeft.setChecked(true);

			}
		}

		if (v == main_backword && mini.getChildAt(0) == mini_web) {
			System.out.println("WEbd页面");
		}
		if (v == main_muli) {
			// Returns to the existing tabs without creating one; onStart and returnmain enable
			// main_muli only when tabLabels is non-empty.
			setToolState();
			mini.removeAllViews();
			mini.addView(mini_web);
			tool_web.setVisibility(View.VISIBLE);
			tool_main.setVisibility(View.GONE);
			menuLayout.setMenuDisable(new String[] {});
		}
		// 业务处理
		if (v == web_home) {
			// Only the default icon grid is reset to 8 before going home; the other three grids
			// keep whatever state they had.
			EditGridAdapter.falg = 8;
			adapter.notifyDataSetChanged();
			if (loading_web.getVisibility() == View.VISIBLE) {
				loading_web.setVisibility(View.GONE);
			}
			returnmain();
		}

		if (v == web_backword) {
			web_forward.setPressed(false);
			curWebView.goBack();
		}
		if (v == web_forward) {
			web_backword.setPressed(false);
			curWebView.goForward();
		}
		// Reload first, then reapply the saved size. The stored values map 8 to SMALLER, 16 to
		// NORMAL, 14 to LARGER and 20 to LARGEST; for example choice 1 in setfontsize saves 14,
		// which becomes LARGER. No size is applied until the FontSize.xml preferences file exists.
		if (v == web_refresh) {
			curWebView.reload();
			// 调整字体大小
			File fontfile = new File(getApplicationInfo().dataDir + "/shared_prefs", "FontSize.xml");

			System.out.println(fontfile.exists() + "222222222222222222222222222222222");
			if (fontfile.exists()) {
				// 自定义字体
				Integer size = WebSetUtils.readFontSize(this);
				if (size != null) {
					if (size == 8) {
						curWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
					}
					if (size == 16) {
						curWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
					}
					if (size == 14) {
						curWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
					}
					if (size == 20) {
						curWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
					}

				}
			}
		}

		if (v == web_stop) {
			// Progress is forced to 100 so the bar reads complete as it hides and the refresh
			// button returns.
			web_loading.setProgress(100);
			curWebView.stopLoading();
			web_loading.setVisibility(View.GONE);
			web_stop.setVisibility(View.GONE);
			web_refresh.setVisibility(View.VISIBLE);
		}
		// web_title_add has no field of its own, so it is matched by id; a null URL makes
		// addRadioButton open a blank tab with autocomplete.
		if (v.getId() == R.id.web_title_add) {
			addRadioButton(null);
		}
		if (v == web_search && etWebSearch.getText().toString().trim().length() > 0) {
			String text = etWebSearch.getText().toString().trim();
			if (StringUtils.checkuserid(text)) {
				text = search.url + URLEncoder.encode(text);
			} else if (!URLUtil.isNetworkUrl(text)) {
				text = "http://" + text;
			}
			curWebView.loadUrl(text);
		}
		if (v == fullbar_out) {
			// In fullscreen the floating fullbar_out button shows or hides the bottom toolbar.
			if (bottomToolBar.getVisibility() == View.GONE) {
				bottomToolBar.setVisibility(View.VISIBLE);
			} else {
				bottomToolBar.setVisibility(View.GONE);

			}
		}

	}

	private void returnmain() {
		// Switches back to home mode and restores the home menu restrictions; main_muli stays
		// usable only while tabs remain.
		mini.removeAllViews();
		mini.addView(mini_main);
		tool_main.setVisibility(View.VISIBLE);
		tool_web.setVisibility(View.GONE);
		menuLayout.setMenuDisable(new String[] { "0_1", "0_3", "1_0", "2_0" });
		if (tabLabels.size() > 0) {
			main_muli.setEnabled(true);
		} else {
			main_muli.setEnabled(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Every grid click is ignored unless that grid's static falg is 8. onItemLongClick sets it
		// to 0, and onCheckedChanged, web_home and the init methods set it back to 8.
		view.setFocusable(false);
		parent.setFocusable(false);

		if ((parent == styleBox) && (EditGridAdapter.falg == 8)) {

			hideInput();
			// Positions at or past the list size are ignored, so extra cells in the grid do
			// nothing here.
			if (position < newlicons.size()) {
				// An entry with a null URL opens the add-site dialog instead of a page; the dialog
				// saves into the list that belongs to this grid.
				if (newlicons.get(position).url == null) {
					addDialog(parent);
					return;
				}
				String url;
				if (newlicons.get(position).url.startsWith("#")) {
					url = newlicons.get(position).url.substring(1);
				} else {
					url = newlicons.get(position).url;
				}
				if (url.indexOf("nomo.cn") >= 0) {
					url += "/cid/2001";
				}
				if ("1".equals(newlicons.get(position).filetype)) {// 获取下载地址下载
					downloadApk(url);
				} else {
					enterMiniWeb(url);
				}
			}
		}
		if ((parent == styleBoxDmGame) && (EditGridDmGameAdapter.falg == 8)) {

			hideInput();
			if (position < newldmGames.size()) {
				if (newldmGames.get(position).url == null) {
					addDialog(parent);
					return;
				}
				String url;
				if (newldmGames.get(position).url.startsWith("#")) {
					url = newldmGames.get(position).url.substring(1);
				} else {
					url = newldmGames.get(position).url;
				}
				if (url.indexOf("nomo.cn") >= 0) {
					url += "/cid/2001";
				}
				if ("1".equals(newldmGames.get(position).filetype)) {// 获取下载地址下载
					downloadApk(url);
				} else {
					enterMiniWeb(url);
				}
			}
		}

		if ((parent == styleBoxDmMagazine) && (EditGridDmMagazineAdapter.falg == 8)) {

			hideInput();
			if (position < newldmMagazine.size()) {
				if (newldmMagazine.get(position).url == null) {
					addDialog(parent);
					return;
				}
				String url;
				if (newldmMagazine.get(position).url.startsWith("#")) {
					url = newldmMagazine.get(position).url.substring(1);
				} else {
					url = newldmMagazine.get(position).url;
				}
				if (url.indexOf("nomo.cn") >= 0) {
					url += "/cid/2001";
				}
				if ("1".equals(newldmMagazine.get(position).filetype)) {// 获取下载地址下载
					downloadApk(url);
				} else {
					enterMiniWeb(url);
				}
			}
		}

		if ((parent == styleBoxDmVideo) && (EditGridDmVideoAdapter.falg == 8)) {

			hideInput();
			if (position < newldmVideo.size()) {
				if (newldmVideo.get(position).url == null) {
					addDialog(parent);
					return;
				}
				String url;
				if (newldmVideo.get(position).url.startsWith("#")) {
					url = newldmVideo.get(position).url.substring(1);
				} else {
					url = newldmVideo.get(position).url;
				}
				if (url.indexOf("nomo.cn") >= 0) {
					url += "/cid/2001";
				}
				if ("1".equals(newldmVideo.get(position).filetype)) {// 获取下载地址下载
					downloadApk(url);
				} else {
					enterMiniWeb(url);
				}
			}
		}

		if ((parent == searchEngine)) {
			// Picks the engine by list position, updates the search box icon and closes the
			// chooser.
			search = searchs.get(position);
			showSearchIcon();
			popup.dismiss();
		}
		if (parent == category) {
			hideInput();
			Category child = categories.get(position);
			// Shows the loading view until refresh receives task -103. refresh only replaces it if
			// the loading view is still the sole child and topButtonRight is still checked.
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("cpurl", child.url + "&channel=" + channel + "&staff=" + staff);
			Task task = new Task(-103, map);
			addTask(task);
			switcher.removeAllViews();
			switcher.addView(loading);
			main_backword.setEnabled(true);
		}
		if (parent == mini_category_pro) {
			hideInput();
			if (categoty_pros != null && categoty_pros.size() > 0) {
				// The report URL gets device and channel parameters appended before it is sent,
				// and the product then goes to downloadApk.
				String r = categoty_pros.get(position).report + "&os=1&platform=" + platform + "&version=" + version + "&imei=" + imei
						+ "&staff=" + staff + "&channel=" + channel + "&model=" + model;
				report("分类下产品上报", r);
				downloadApk(categoty_pros.get(position).url);
			}

		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home mode: Back calls the inherited exit. Web mode: Back goes back in the current tab
		// while that is possible and enabled, otherwise returns home and hides the loading
		// overlay. Other keys fall to the superclass.
		boolean handled = true;
		if ((mini.getChildAt(0) == mini_main) && keyCode == KeyEvent.KEYCODE_BACK) {

			exit();
		} else if ((mini.getChildAt(0) == mini_web) && keyCode == KeyEvent.KEYCODE_BACK) {

			if (web_backword.isEnabled() && curWebView.canGoBack()) {
				curWebView.goBack();
			} else {
				returnmain();
				loading_web.setVisibility(View.GONE);
			}

		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (group == topButton) {

			// All four labels are reset to white and only the selected one is set to black, so
			// exactly one label stands out.
			topButtonLeft.setTextColor(Color.WHITE);
			topButtonMiddle.setTextColor(Color.WHITE);
			topButtonRight.setTextColor(Color.WHITE);
			topButtonFour.setTextColor(Color.WHITE);
			Log.i("TAG", checkedId + "");
			hideInput();
			if (checkedId == topButtonLeft.getId()) {
				// Selecting a page resets its grid state to 8 and clears its count text, which
				// ends any edit mode begun by a long press.
				EditGridDmGameAdapter.falg = 8;
				dmgame_num_text.setText("");
				dmGameAdapter.notifyDataSetChanged();
				main_backword.setEnabled(false);
				topButtonLeft.setTextColor(Color.BLACK);
				switcher.removeAllViews();
				switcher.addView(mainStyleDmGame);
				// 通知提示
				if (notificationBarGames.size() > 0 && isnotifygame) {
					isnotifygame = false;
					Random random = new Random();
					NotificationBarGame notificationBarGame = notificationBarGames.get(random.nextInt(notificationBarGames.size()));
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					int icon = R.drawable.notify1;
					CharSequence tickerText = notificationBarGame.nickName;
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon, tickerText, when);
					Context context = getApplicationContext();
					CharSequence contentTitle = notificationBarGame.title;
					CharSequence contentText = notificationBarGame.content;
					// smsto URLs split on ";" into a recipient URI and an optional sms_body, the
					// same rule used in handOnLink; other URLs open with ACTION_VIEW.
					if (notificationBarGame.url.startsWith("smsto:")) {
						Uri uri = Uri.parse(notificationBarGame.url.split(";")[0]);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						if (notificationBarGame.url.split(";").length > 1) {
							intent.putExtra("sms_body", notificationBarGame.url.split(";")[1]);
						}
						// Request code 0 and notification id 0 are shared by all four pages, so a
						// later notification replaces an earlier one in the status bar.
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						mNotificationManager.notify(0, notification);

					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationBarGame.url));
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						mNotificationManager.notify(0, notification);
					}

				}
			} else if (checkedId == topButtonMiddle.getId()) {
				EditGridAdapter.falg = 8;
				icon_num_text.setText("");
				adapter.notifyDataSetChanged();
				main_backword.setEnabled(true);
				topButtonMiddle.setTextColor(Color.BLACK);
				switcher.removeAllViews();
				switcher.addView(mainStyle);
				// 通知提示
				if (notificationBarCxs.size() > 0 && isnotifycx) {
					isnotifycx = false;
					Random random = new Random();
					NotificationBarCx notificationBarCx = notificationBarCxs.get(random.nextInt(notificationBarCxs.size()));
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					int icon = R.drawable.notify1;
					CharSequence tickerText = notificationBarCx.nickName;
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon, tickerText, when);
					Context context = getApplicationContext();
					CharSequence contentTitle = notificationBarCx.title;
					CharSequence contentText = notificationBarCx.content;
					if (notificationBarCx.url.startsWith("smsto:")) {
						Uri uri = Uri.parse(notificationBarCx.url.split(";")[0]);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						if (notificationBarCx.url.split(";").length > 1) {
							intent.putExtra("sms_body", notificationBarCx.url.split(";")[1]);
						}
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						mNotificationManager.notify(0, notification);

					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationBarCx.url));
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						mNotificationManager.notify(0, notification);
					}

				}
			} else if (checkedId == topButtonRight.getId()) {
				EditGridDmMagazineAdapter.falg = 8;
				dmmagazine_num_text.setText("");
				dmMagazineAdapter.notifyDataSetChanged();
				main_backword.setEnabled(true);
				topButtonRight.setTextColor(Color.BLACK);
				switcher.removeAllViews();
				switcher.addView(mainStyleDmMagazine);
				// 通知提示
				if (notificationBarZzs.size() > 0 && isnotifyzz) {
					isnotifyzz = false;
					Random random = new Random();
					NotificationBarZz notificationBarZz = notificationBarZzs.get(random.nextInt(notificationBarZzs.size()));
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					int icon = R.drawable.notify1;
					CharSequence tickerText = notificationBarZz.nickName;
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon, tickerText, when);
					Context context = getApplicationContext();
					CharSequence contentTitle = notificationBarZz.title;
					CharSequence contentText = notificationBarZz.content;
					if (notificationBarZz.url.startsWith("smsto:")) {
						Uri uri = Uri.parse(notificationBarZz.url.split(";")[0]);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						if (notificationBarZz.url.split(";").length > 1) {
							intent.putExtra("sms_body", notificationBarZz.url.split(";")[1]);
						}
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						mNotificationManager.notify(0, notification);

					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationBarZz.url));
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						mNotificationManager.notify(0, notification);
					}

				}
			} else if (checkedId == topButtonFour.getId()) {
				EditGridDmVideoAdapter.falg = 8;
				dmvideo_num_text.setText("");
				dmVideoAdapter.notifyDataSetChanged();
				main_backword.setEnabled(true);
				topButtonFour.setTextColor(Color.BLACK);
				switcher.removeAllViews();
				switcher.addView(mainStyleDmVideo);
				// 通知提示
				if (notificationBarVideos.size() > 0 && isnotifyvideo) {
					isnotifyvideo = false;
					Random random = new Random();
					NotificationBarVideo notificationBarVideo = notificationBarVideos.get(random.nextInt(notificationBarVideos.size()));
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					int icon = R.drawable.notify1;
					CharSequence tickerText = notificationBarVideo.nickName;
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon, tickerText, when);
					Context context = getApplicationContext();
					CharSequence contentTitle = notificationBarVideo.title;
					CharSequence contentText = notificationBarVideo.content;
					if (notificationBarVideo.url.startsWith("smsto:")) {
						Uri uri = Uri.parse(notificationBarVideo.url.split(";")[0]);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						if (notificationBarVideo.url.split(";").length > 1) {
							intent.putExtra("sms_body", notificationBarVideo.url.split(";")[1]);
						}
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						mNotificationManager.notify(0, notification);

					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationBarVideo.url));
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						mNotificationManager.notify(0, notification);
					}

				}
			}

		} else if (group == web_title_radiogroup) {

			// Finds the tab whose label id was checked, shows its WebView and makes it current.
			// The label's tag holds the search box visibility, VISIBLE for blank tabs and GONE for
			// URL tabs.
			for (int i = 0; i < tabLabels.size(); i++) {
				hideInput();
				if (tabLabels.get(i).getId() == checkedId) {
					WebView webView = webViews.get(i);
					web_view.removeAllViews();
					web_view.addView(webView);
					webView.requestFocus();
					setCurWebView(webView);
					searchEdit.setVisibility((Integer) tabLabels.get(i).getTag());
					etWebSearch.setText("");
					break;
				}
			}
		}

	}

	public void hideInput() {
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// A lift inside the left padding, where the engine icon is drawn, opens the chooser and
		// consumes the touch; other touches reach the text field normally.
		if (v == etWebSearch && event.getAction() == MotionEvent.ACTION_UP && event.getX() < etWebSearch.getTotalPaddingLeft()) {
			popup.showAsDropDown(etWebSearch);
			return true;
		}
		return false;
	}

	/**
	 * 搜索框左侧显示当前搜索引擎图标
	 */
	private void showSearchIcon() {
		// When the loader returns null the box keeps its current icon.
		Bitmap icon = AsyncImageLoader.loadSearch(search.image, etWebSearch, this);
		if (icon != null) {
			etWebSearch.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), icon), null, null, null);
		}
	}

	/**
	 * 长按桌面进入编辑状态
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press puts only the pressed grid into the 0 state, which onItemClick treats as
		// not clickable; other views are not handled.
		if (parent == styleBox) {
			EditGridAdapter.falg = 0;
		} else if (parent == styleBoxDmGame) {
			EditGridDmGameAdapter.falg = 0;
		} else if (parent == styleBoxDmMagazine) {
			EditGridDmMagazineAdapter.falg = 0;
		} else if (parent == styleBoxDmVideo) {
			EditGridDmVideoAdapter.falg = 0;
		} else {
			return false;
		}
		// The grid's adapter must be an ArrayAdapter. The count shown is one less than the
		// adapter's entries, so 12 entries display 11.
		ArrayAdapter<?> gridAdapter = (ArrayAdapter<?>) parent.getAdapter();
		((TextView) ((View) parent.getParent()).findViewById(R.id.menu_text)).setText("当前共用" + (gridAdapter.getCount() - 1) + "个桌面应用");
		gridAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * 添加自定义网址
	 */
	private void addDialog(final AdapterView<?> parent) {
		// A fresh dialog is built on each call; the submit handler saves into the list that
		// matches the grid that was clicked, and video takes the final else.
		add_dialog = new Dialog(this, R.style.dialog);
		add_dialog.setContentView(R.layout.add_dialog);
		add_dialog_name = (EditText) add_dialog.findViewById(R.id.add_dialog_name);
		add_dialog_url = (EditText) add_dialog.findViewById(R.id.add_dialog_url);
		add_dialog_submit = (TextView) add_dialog.findViewById(R.id.add_dialog_submit);
		add_dialog_cancel = (TextView) add_dialog.findViewById(R.id.add_dialog_cancel);
		add_dialog_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean saved;
				if (parent == styleBox) {
					saved = IconsUtils.saveCustom(MiniBrowser.this, add_dialog_name, add_dialog_url, newlicons);
				} else if (parent == styleBoxDmGame) {
					saved = DmGamesUtils.saveCustom(MiniBrowser.this, add_dialog_name, add_dialog_url, newldmGames);
				} else if (parent == styleBoxDmMagazine) {
					saved = DmMagazinesUtils.saveCustom(MiniBrowser.this, add_dialog_name, add_dialog_url, newldmMagazine);
				} else {
					saved = DmVideosUtils.saveCustom(MiniBrowser.this, add_dialog_name, add_dialog_url, newldmVideo);
				}
				// The dialog closes only when saveCustom reports success, so a rejected entry
				// leaves it open for correction.
				if (saved) {
					((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
					add_dialog.dismiss();
				}
			}
		});
		add_dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_dialog.dismiss();
			}
		});
		add_dialog.show();
	}

	public void init() {
	}

	public void refresh(Object... objects) {
		// Task -106 returns either a String or a login result. The String "dl" reopens the login
		// dialog with an error toast; any String returns without further work.
		if ((Integer) objects[0] == -106) {
			if (objects[1] instanceof String) {
				if ("dl".equals(objects[1])) {
					WeiboDialog.pd.cancel();
					WeiboDialog.getDialogoflogin().show();
					showToast("帐户与密码错误！");
				}
				return;
			}
			// 登录结果
			User user = (User) objects[1];
			// objects[2] is an int status; 1 together with a null user shows an extra toast before
			// the login-failure toast.
			int arg1 = (Integer) objects[2];
			WeiboDialog.pd.cancel();
			Intent intent = new Intent(this, SharedWeibo.class);
			Bundle bundle = new Bundle();
			System.out.println(WeiboDialog.e_username + "**e_username**");
			bundle.putString("username", WeiboDialog.e_username);
			bundle.putString("password", WeiboDialog.e_password);

			// The shared text is an app recommendation on the home screen, or the current tab's
			// title and URL in web mode, or just the URL when there is no title.
			if (mini.getChildAt(0) == mini_main) {
				bundle.putString("web", "我正在使用" + getString(R.string.app_name) + "，非常不错，你也可以试试哦！下载地址：" + getString(R.string.ApkDownloadPath));
				intent.putExtras(bundle);
			} else {
				String gettitleString = curWebView.getTitle();
				if (gettitleString != null) {
					bundle.putString("web", curWebView.getTitle() + "\n" + curWebView.getUrl());
				} else {
					bundle.putString("web", curWebView.getUrl());
				}
			}
			// A null user shows the failure toasts and calls finish, yet control still reaches the
			// startActivity below, as it does after a successful login.
			if (user == null) {
				if (arg1 == 1) {
					Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
				}
				if (WeiboDialog.checked) {
					Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
				}
				finish();
			} else {
				// On success the access token is reloaded, and the name and password are written
				// through WeiboDialog.filesaveofusername only when saveusername is set and
				// SystemUtils.sdcard is not null.
				WeiboDialog.at = AccessTokenUtils.readAccessToken(this);
				Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
				if (WeiboDialog.saveusername) {
					if (SystemUtils.sdcard() != null) {
						WeiboDialog.filesaveofusername.write(WeiboDialog.e_username, "savename");
						WeiboDialog.filesaveofusername.write(WeiboDialog.e_password, "savepassword");
					}
					System.out.println("!!!!!!!!!!!!!!!!!!!!");
				}
				if (WeiboDialog.checked) {
					Toast.makeText(this, "关注了~！！！", Toast.LENGTH_SHORT).show();
					System.out.println(WeiboDialog.checked + "!!!!!!!!!!!!");
				}
			}

			intent.putExtras(bundle);
			startActivity(intent);
		}

		if ((Integer) objects[0] == -103) {
			// Category results are used only while the loading view is the single child and the
			// right tab is checked; otherwise they are dropped.
			if ((switcher.getChildCount() == 1) && (switcher.getChildAt(0) == loading)) {
				if (topButton.getCheckedRadioButtonId() == topButtonRight.getId()) {
					categoty_pros = (ArrayList<Recommend>) objects[1];
					switcher.removeAllViews();
					if (categoty_pros != null && categoty_pros.size() > 0) {
						cateProAdapter = new CateProAdapter(this, categoty_pros);
						mini_category_pro.setAdapter(cateProAdapter);
						switcher.addView(mini_category_pro);
					} else {
						showToast("分类下暂时没有产品！");
					}
				}
			}
		}

		if ((Integer) objects[0] == -201) {
			String result = (String) objects[1];
			if (updaDialog != null) updaDialog.dismiss();
			// Any non-empty result other than "0" counts as the download URL of a newer version.
			if (result != null && !"0".equals(result.trim()) && !"".equals(result.trim())) {
				updateDialog(result);
			} else {
				showToast("当前是最新版本！");
			}
		}

	}

	private void hotrow(TableRow row) {

		// Adds one image per recommendation to the row; each tap sends a report and then downloads
		// the product when it has a URL.
		for (final Recommend recommend : recommends) {
			ImageView imageView = new ImageView(this);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setTag(recommend.image);
			String imagepath = SystemUtils.getSdcard() + "/.tg/" + SystemUtils.getFileName(recommend.image);
			// A non-empty local copy under the .tg folder on external storage is used first;
			// otherwise the async loader is tried, and a placeholder is shown while it returns
			// null.
			if (new File(imagepath).exists() && new File(imagepath).length() != 0) {
				imageView.setImageBitmap(BitmapFactory.decodeFile(imagepath));

			} else {

				Bitmap cachedImage = AsyncImageLoader.loadBitmap(recommend.image, row, this);

				if (cachedImage == null) {
					imageView.setImageResource(R.drawable.placepic);
				} else {
					imageView.setImageBitmap(cachedImage);
				}
			}
			imageView.setOnTouchListener(touch);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String r = recommend.report + "&os=1&platform=" + platform + "&version=" + version + "&imei=" + imei + "&staff=" + staff
							+ "&channel=" + channel + "&model=" + model;
					report("分--", r);
					if (recommend.url != null) downloadApk(recommend.url);
				}
			});
			row.addView(imageView);
		}
	}

	// 下载
	public void downloadApk(String url) {

		// If doIntent finds the app already installed it is launched; otherwise the URL opens with
		// ACTION_VIEW in a new task.
		String filename = SystemUtils.getFileName(url);
		Intent doI = doIntent(this, filename);
		if (doI != null) {
			startActivity(doIntent(this, filename));
		} else {
			Intent intent = new Intent();
			Uri data = Uri.parse(url);
			intent.setData(data);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);

			startActivity(intent);
		}
	}

	// 启动应用
	public Intent doIntent(Context context, String appfile) {
		// The package name comes from the part of the file name before the first underscore:
		// "abc_1.apk" gives "jh.abc.activity", whose SplashScreen activity is started if that
		// package is installed, and null is returned otherwise.
		String startApp = "jh." + appfile.split("_")[0] + ".activity";

		System.out.println("手机内:" + startApp);
		List<PackageInfo> paklist = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			if (startApp.equals(paklist.get(i).applicationInfo.packageName)) {
				Intent ite = new Intent(Intent.ACTION_MAIN);
				ComponentName componentName = new ComponentName(startApp, startApp + ".SplashScreen");
				ite.setComponent(componentName);
				return ite;
			}
		}
		return null;
	}

	/**
	 * 首页网站
	 * 
	 * @param url
	 */
	public void instanceWebSite(String url) {
		// Builds the home-page WebView from the given URL, with JavaScript and plugins enabled and
		// focus taken on each touch.
		website = new WebView(this);
		website.getSettings().setJavaScriptEnabled(true);
		website.getSettings().setPluginsEnabled(true);
		WebView.enablePlatformNotifications();
		website.setFocusableInTouchMode(true);
		website.requestFocus();
		website.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInput();
				if (!v.isFocused()) {
					v.requestFocus();
				}
				return false;
			}
		});

		website.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress is kept in the view's untagged slot, unlike tabs, which use
				// R.id.tag_first.
				website.setTag(newProgress);
			}

		});

		website.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Video, image and audio downloads open in a viewer for that MIME type; everything
				// else goes to downloadApk.
				if (mimetype.startsWith("video/") || mimetype.startsWith("image/") || mimetype.startsWith("audio/")) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					it.setDataAndType(uri, mimetype);
					startActivity(it);
				} else {
					downloadApk(url);
				}

			}
		});

		website.setWebViewClient(new WebViewClient() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!website.isFocused()) {
					website.requestFocus();
				}
				// Trace from onCreate: count 1; the first finish loads navigation.url; that page's
				// finish makes it 2; the next link makes it 3, so the link opens in a new tab and
				// is not loaded here. After an error fallback resets it to 0, two more increments
				// are needed first.
				vistwebsitecount++;
				if (vistwebsitecount >= 3) {
					enterMiniWeb(url);
					return true;
				}
				return false;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println(url);
				// Only the very first finished load redirects to navigation.url; later finishes
				// just raise the link count.
				if (refreshofwebsite) {
					refreshofwebsite = false;

					website.loadUrl(navigation.url);
				} else {
					vistwebsitecount++;
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Falls back to the bundled index page once and resets the count; vistlocalhtml
				// going false stops a second fallback.
				if (vistlocalhtml) {
					vistwebsitecount = 0;
					System.out.println("failingUrl--" + failingUrl);
					vistlocalhtml = false;
					website.loadUrl("file:///android_asset/index.html");
				}
			}
		});
		website.loadUrl(url);
	}

	private void setFullScreen(boolean boo) {
		// Entering fullscreen hides the bottom bar, relabels menu item 6 and shows the floating
		// fullbar_out toggle; leaving reverses the label and hides the toggle but leaves the bar's
		// visibility to setToolState and fullbar_out.
		if (boo) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			bottomToolBar.setVisibility(View.GONE);
			menuLayout.getTabInfo(0)[6].name = R.string.pop_menu_full_exit;
			fullbar_out.setVisibility(View.VISIBLE);
		} else {
			android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			menuLayout.getTabInfo(0)[6].name = R.string.pop_menu_full;
			fullbar_out.setVisibility(View.GONE);
		}
		isFull = boo;
	}

	private void setNightMode(boolean night) {
		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
		if (night) {
			// Night branch: brightness 11 becomes 0.11 in setBrightness and the flag flips back to
			// false. The day branch reads the saved "progress" value, or DEFAULT_PROGRESS from the
			// base class, and sets the flag to true.
			menuLayout.getTabInfo(0)[2].name = R.string.pop_menu_day_mode;
			menuLayout.getTabInfo(0)[2].bgId = R.drawable.pop_menu_day_mode;

			nprogress = 11;
			setBrightness(this, nprogress);
			isNight = false;
		} else {
			menuLayout.getTabInfo(0)[2].name = R.string.pop_menu_mode;
			menuLayout.getTabInfo(0)[2].bgId = R.drawable.pop_menu_mode_disable;

			nprogress = uiState.getInt("progress", DEFAULT_PROGRESS);
			setBrightness(this, nprogress);
			isNight = true;
		}
		// The brightness dialog is rebuilt so its seek bar starts at the new nprogress.
		ControlBrightnessdialog();
	}

	@Override
	public void onClickPopupMenu(int titleIndex, int menuIndex) {
		// titleIndex selects the menu page and menuIndex the item on it; whichever item was
		// chosen, the menu is dismissed at the end.
		switch (titleIndex) {
		case 0:
			if (menuIndex == 1) {

				addBookMark();

			} else if (menuIndex == 6) {

				setFullScreen(isFull ? false : true);

			} else if (menuIndex == 4) {

				if (loading_web.getVisibility() == View.VISIBLE) {
					loading_web.setVisibility(View.GONE);
				}
				Intent intent = new Intent(this, FileManager.class);
				startActivity(intent);
			} else if (menuIndex == 0) {
				if (loading_web.getVisibility() == View.VISIBLE) {
					loading_web.setVisibility(View.GONE);
				}
				Intent intent = new Intent(this, TabHostBookMarkandHistory.class);
				intent.putExtra("add", false);
				startActivity(intent);
			} else if (menuIndex == 7) {
				exit();
			} else if (menuIndex == 2) {

				setNightMode(isNight);

			} else if (menuIndex == 5) {

				// 创建对话框
				WeiboDialog.createWeboDialog(this);
				// After the login dialog is created, an existing access token goes straight to the
				// share screen with the same text rules used in refresh for task -106.
				if (WeiboDialog.at != null) {
					System.out.println("==============================++++++++++++++++++++++++++++++==");
					Intent intent = new Intent(this, SharedWeibo.class);
					Bundle bundle = new Bundle();
					bundle.putString("username", WeiboDialog.e_username);
					bundle.putString("password", WeiboDialog.e_password);

					if (mini.getChildAt(0) == mini_main) {
						bundle.putString("web", "我正在使用" + getString(R.string.app_name) + "，非常不错，你也可以试试哦！下载地址：" + getString(R.string.ApkDownloadPath));
						intent.putExtras(bundle);
					} else {
						String gettitleString = curWebView.getTitle();
						if (gettitleString != null) {
							bundle.putString("web", curWebView.getTitle() + "\n" + curWebView.getUrl());
						} else {
							bundle.putString("web", curWebView.getUrl());
						}
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}

			} else if (menuIndex == 3) {// 模拟按住Shift键
				// Sends only a Shift key-down event with no matching key-up to the current tab.
				emulateShiftHeld(curWebView);
			}
			break;
		case 1:
			if (menuIndex == 0) {
				// The image toggle changes only the current tab's settings; tabs opened later read
				// wutu in addRadioButton.
				if (havepic) {

					contorltu(true);
					curWebView.getSettings().setLoadsImagesAutomatically(false);
					wutu = true;
					havepic = false;
				} else {

					contorltu(false);
					curWebView.getSettings().setLoadsImagesAutomatically(true);
					wutu = false;
					havepic = true;
				}

			} else if (menuIndex == 1) {

				// The seek bar is reset to the stored nprogress each time, dropping any
				// unconfirmed drag from an earlier opening.
				brightnesscontrolSeekBar.setProgress(nprogress);
				brightnessdialog.show();

			} else if (menuIndex == 2) {

				if (loading_web.getVisibility() == View.VISIBLE) {
					loading_web.setVisibility(View.GONE);
				}
				Intent intent = new Intent(this, ChangeSkin.class);
				Bundle bundle = new Bundle();
				bundle.putInt("name", mchangeskin);
				intent.putExtras(bundle);
				// Request code 1 is what onActivityResult checks before storing the chosen skin.
				startActivityForResult(intent, 1);
			} else if (menuIndex == 3) {
				setfontsize();
			} else if (menuIndex == 4) {
				// Opens the wireless settings screen by explicit component name in the
				// com.android.settings package.
				ComponentName comName = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
				Intent i = new Intent();
				i.setComponent(comName);
				startActivity(i);
			}

			break;
		case 2:
			if (menuIndex == 1) {

				// The progress dialog is shown after the task is queued; refresh dismisses it when
				// task -201 returns.
				updaDialog = new ProgressDialog(this);
				updaDialog.setMessage("正在检查更新...");
				update();
				updaDialog.show();

			} else if (menuIndex == 5) {
				if (loading_web.getVisibility() == View.VISIBLE) {
					loading_web.setVisibility(View.GONE);
				}
				// The navigation page always opens in a new tab through enterMiniWeb.
				enterMiniWeb(navigation.url);

			} else if (menuIndex == 0) {

				SavePageDialog();
			} else if (menuIndex == 6) {
				if (loading_web.getVisibility() == View.VISIBLE) {
					loading_web.setVisibility(View.GONE);
				}
				Intent intent = new Intent(this, About.class);
				startActivity(intent);
			} else if (menuIndex == 3) {
				if (loading_web.getVisibility() == View.VISIBLE) {
					loading_web.setVisibility(View.GONE);
				}
				Intent intent = new Intent(this, About.class);
				startActivity(intent);
			} else if (menuIndex == 4) {
				startActivity(new Intent(this, FeekBackActivity.class));
			} else if (menuIndex == 2) {

				// Home mode shares an app recommendation by SMS; web mode shares the current page.
				if (mini.getChildAt(0) == mini_main) {
					SharyBySms(true);
				} else if (mini.getChildAt(0) == mini_web) {
					SharyBySms(false);
				}
			}
			break;

		}
		menuLayout.dismiss();
	}

	public void addBookMark() {
		// Bookmarks live in the serialized file "bookmark.list"; a missing or unreadable file
		// leaves an empty list.
		booklist = new ArrayList<BookMark>();
		ArrayList<BookMark> list = (ArrayList<BookMark>) FileUtils.readSerial2Local(this, "bookmark.list");
		if (list != null) {
			booklist = list;
		}
		dialog = new Dialog(MiniBrowser.this, R.style.dialog);
		dialog.setContentView(R.layout.addbookmarkdialog);
		dialog.show();

		dialog_title = (EditText) dialog.findViewById(R.id.addbookmarktitle_dialog);
		dialog_title.setWidth(getResources().getDisplayMetrics().widthPixels);
		dialog_url = (EditText) dialog.findViewById(R.id.addbookmarkurl_dialog);
		// The fields are prefilled from the current tab, so curWebView must already be set.
		dialog_title.setText(curWebView.getTitle());
		dialog_url.setText(curWebView.getUrl());
		dialog.findViewById(R.id.addbookmarksumbit__dialog).setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				String st = dialog_title.getText().toString().trim();
				String su = dialog_url.getText().toString().trim();
				if (st == null || "".equals(st)) {
					Toast.makeText(MiniBrowser.this, "请输入标题信息!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (su == null || "".equals(su)) {
					Toast.makeText(MiniBrowser.this, "请输入有效的地址信息!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Text that StringUtils.checkuserid accepts is refused as an address here, even
				// though the search button treats the same kind of text as a search term.
				if (StringUtils.checkuserid(su)) {
					Toast.makeText(MiniBrowser.this, "请输入有效的地址信息!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!URLUtil.isNetworkUrl(su)) su = "http://" + su;

				BookMark mark = new BookMark(st, su);

				for (int s = booklist.size() - 1; s >= 0; s--) {
					if (booklist.get(s).url.equals(su)) {
						showToast("书签已经存在！");
						return;
					}
				}
				booklist.add(mark);
				FileUtils.saveSerial2Local(MiniBrowser.this, booklist, "bookmark.list");
				dialog.dismiss();
				showToast("书签添加成功！");
			}
		});

		dialog.findViewById(R.id.addbookmarkcancel_dialog).setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void enterMiniWeb(String url) {
		// Switches to web mode and opens the URL in a new tab; earlier tabs stay in tabLabels and
		// webViews.
		mini.removeAllViews();
		mini.addView(mini_web, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		addRadioButton(url);
	}

	public void setCurWebView(WebView webView) {
		curWebView = webView;
		// Back and forward buttons follow the tab's own history as soon as it becomes current.
		if (curWebView.canGoBack()) {
			web_backword.setEnabled(true);
		} else {
			web_backword.setEnabled(false);
		}
		if (curWebView.canGoForward()) {

			web_forward.setEnabled(true);
		} else {
			web_forward.setEnabled(false);
		}
		Object obj = webView.getTag(R.id.tag_first);
		if (null != obj) {
			// tag_first holds the tab's last progress. At 30 or above the full loading overlay
			// hides; for example 45 hides the overlay but keeps the progress bar and stop button,
			// because only null, 0 and 100 count as idle.
			if (((Integer) obj) >= 30) {
				loading_web.setVisibility(View.GONE);
			} else {
				loading_web.setVisibility(View.VISIBLE);
			}
		}
		if (obj == null || ((Integer) obj) == 100 || ((Integer) obj) == 0) {
			web_loading.setVisibility(View.GONE);
			web_refresh.setVisibility(View.VISIBLE);
			web_stop.setVisibility(View.GONE);
		} else {
			web_loading.setVisibility(View.VISIBLE);
			web_loading.setProgress(Integer.parseInt("" + webView.getTag(R.id.tag_first)));
			web_refresh.setVisibility(View.GONE);
			web_stop.setVisibility(View.VISIBLE);
		}
		Object objTab = webView.getTag(R.id.tag_second);
		if (objTab != null) {
			TabLabel tablabel = (TabLabel) objTab;
			// The tab label's tag restores the search box visibility, and a visible search box
			// also hides the loading overlay.
			searchEdit.setVisibility((Integer) tablabel.getTag());

			if (searchEdit.getVisibility() == View.VISIBLE) {

				loading_web.setVisibility(View.GONE);

			}
		}
		// The listener and clients below replace those set in addRadioButton from the first time a
		// tab is made current by switching tabs; a new tab's own clients are installed after its
		// first setCurWebView call.
		curWebView.setFocusableInTouchMode(true);
		curWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (mimetype.startsWith("video/") || mimetype.startsWith("image/") || mimetype.startsWith("audio/")) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					it.setDataAndType(uri, mimetype);
					startActivity(it);
				} else {
					downloadApk(url);
				}

			}
		});

		curWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress tag is updated for any WebView still in webViews, but the toolbar
				// only follows the current tab.
				for (int i = 0; i < webViews.size(); i++) {
					if (view == webViews.get(i)) {
						view.setTag(R.id.tag_first, newProgress);
					}
				}
				if (view == curWebView) {
					if (newProgress < 100) {
						web_loading.setVisibility(View.VISIBLE);
						web_refresh.setVisibility(View.GONE);
						web_stop.setVisibility(View.VISIBLE);
					}
					web_loading.setProgress(newProgress);
					if (newProgress == 100) {
						web_loading.setVisibility(View.GONE);
						web_stop.setVisibility(View.GONE);
						web_refresh.setVisibility(View.VISIBLE);

					}
				}

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (title != null && !"".equals(title)) {
					// The tab whose label is stored in the view's tag_second slot gets the new
					// title; an empty title leaves the label unchanged.
					for (TabLabel label : tabLabels) {
						if (label.equals(view.getTag(R.id.tag_second))) {
							label.setText(title);
							break;
						}
					}
				}
				titleHistory = title;
				super.onReceivedTitle(view, title);
			}
		});

		curWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!view.isFocused()) {
					view.requestFocus();
				}
				// This client replaces the tab's own, so it hands the same links to other apps.
				if (handOnLink(url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Buttons follow curWebView even when the page starting belongs to another tab.
				if (curWebView.canGoBack()) {
					web_backword.setEnabled(true);
				} else {
					web_backword.setEnabled(false);
				}
				if (curWebView.canGoForward()) {

					web_forward.setEnabled(true);
				} else {
					web_forward.setEnabled(false);
				}
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				if (!view.isFocused()) {
					System.out.println("|||||||||||||||||||||||||||||||||||||||||||||||||||||||");
					view.requestFocus();
				}
				if (view == curWebView) {
					if (view.canGoBack()) {
						web_backword.setEnabled(true);
					} else {
						web_backword.setEnabled(false);
					}
					if (view.canGoForward()) {

						web_forward.setEnabled(true);
					} else {
						web_forward.setEnabled(false);
					}
				}
				// A history row is added only when both the shared title and the URL are
				// non-empty.
				if ((null != titleHistory) && (null != url) && (!"".equals(url)) && (!"".equals(titleHistory))) {
					dbHelperofHistory.add(titleHistory, url);
				}
				// A page with no title shows its URL as the tab label.
				if (view.getTitle() == null || "".equals(view.getTitle().trim())) {
					((TabLabel) view.getTag(R.id.tag_second)).setText(view.getUrl());
				}

				// The overlay hides on any tab's finish, even a background one.
				loading_web.setVisibility(View.GONE);
				curWebView.requestFocusFromTouch();
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("TAG", "errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl);
			}
		});
	}

	private void setToolState() {
		// Restores the bottom bar unless fullscreen is on.
		if (isFull) bottomToolBar.setVisibility(View.GONE);
		else
			bottomToolBar.setVisibility(View.VISIBLE);
	}

	public void addRadioButton(String url) {

		// Each call creates one tab: a label in the strip, a configured WebView, both appended to
		// the parallel lists, then selection of the new tab.
		setToolState();
		System.out.println("加载URl=" + url);
		tool_main.setVisibility(View.GONE);
		tool_web.setVisibility(View.VISIBLE);
		menuLayout.setMenuDisable(new String[] {});
		web_title_radiobutton = (TabLabel) inflater.inflate(R.layout.web_title_radiobutton, null);
		// A null URL makes a blank tab that loads "" and shows the search box with autocomplete
		// suggestions.
		if (url == null) {
			res_view = (ListView) findViewById(R.id.url_res);
			final AutoAdapter autoAdapter = new AutoAdapter(this, 0);
			res_view.setAdapter(autoAdapter);
			url = "";
			// Tag 0 equals View.VISIBLE, so blank tabs show the search box; URL tabs store
			// View.GONE.
			web_title_radiobutton.setTag(0);
			web_title_radiobutton.setText("空白页");
			etWebSearch.setText("");
			res_view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, String> data = (Map<String, String>) autoAdapter.getItem(position);
					int itemCount = autoAdapter.getCount();
					String url = AutoAdapter.getValues(data)[0];
					String old = etWebSearch.getText().toString();
					// With 10 suggestions, positions 0 to 5 replace the typed text and the last
					// four positions, 6 to 9, are appended to it.
					if (4 < itemCount && position < itemCount - 4) {
						etWebSearch.setText(url);
					} else {
						etWebSearch.setText(old + url);
					}
					etWebSearch.setSelection(etWebSearch.getText().toString().length());
				}
			});
			// Each blank tab registers another TextListener on the same etWebSearch.
			etWebSearch.addTextChangedListener(new TextListener(autoAdapter));
		} else {

			web_title_radiobutton.setTag(View.GONE);
			web_title_radiobutton.setText("正在加载中");
			loading_web.setVisibility(View.VISIBLE);
		}
		web_title_radiogroup.addView(web_title_radiobutton);
		// Three labels fill the space beside the add button; with a 480 pixel screen and a 60
		// pixel add button, width is 420 and each label 140.
		int width = screenWidth - getResources().getDimensionPixelOffset(R.dimen.web_title_add_width);
		web_title_radiobutton.setWidth(width / 3);

		web_view.removeAllViews();
		WebView webView = new WebView(this);

		WebSettings setting = webView.getSettings();
		// 调整字体大小
		File fontfile = new File(getApplicationInfo().dataDir + "/shared_prefs", "FontSize.xml");

		System.out.println(fontfile.exists() + "222222222222222222222222222222222");
		if (fontfile.exists()) {
			// 自定义字体
			Integer size = WebSetUtils.readFontSize(this);
			if (size != null) {
				if (size == 8) {
					webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
				}
				if (size == 16) {
					webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				}
				if (size == 14) {
					webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
				}
				if (size == 20) {
					webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
				}
			}
		}
		// 监测本地保存的值
		WebSetUtils.readImageType(this);

		// wutu is the switch for new tabs, set by the no-image menu item.
		if (wutu) {
			webView.getSettings().setLoadsImagesAutomatically(false);
		} else {

			webView.getSettings().setLoadsImagesAutomatically(true);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		setting.setBuiltInZoomControls(true);
		WebView.enablePlatformNotifications();
		System.out.println("加载URl=" + url);
		webView.loadUrl(url);
		tabLabels.add(web_title_radiobutton);
		// With more than three tabs the strip scrolls after 50 ms. If the group still measures 420
		// from three labels, scroll is 420 + 140 - 420 = 140, one label's width.
		if (tabLabels.size() > 3) {
			scroll = web_title_radiogroup.getWidth() + width / 3 - width;
			DialogControlHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					web_title_scroll.smoothScrollBy(scroll, 0);
				}
			}, 50);
		}
		webView.setFocusableInTouchMode(true);
		webViews.add(webView);
		for (TabLabel label : tabLabels) {
			label.setChecked(false);
		}
		web_title_radiobutton.setChecked(true);
		// Progress starts at 0 so setCurWebView treats the tab as idle until the first progress
		// callback.
		webView.setTag(R.id.tag_first, 0);
		webView.setTag(R.id.tag_second, web_title_radiobutton);
		// setCurWebView installs its own clients, and the ones set below then replace them for
		// this new tab.
		setCurWebView(webView);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (mimetype.startsWith("video/") || mimetype.startsWith("image/") || mimetype.startsWith("audio/")) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					it.setDataAndType(uri, mimetype);
					startActivity(it);
				} else {
					downloadApk(url);
				}

			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				for (int i = 0; i < webViews.size(); i++) {
					// The progress tag is written on the captured webView while it is still listed
					// in webViews.
					if (webView == webViews.get(i)) {
						webView.setTag(R.id.tag_first, newProgress);
					}
				}
				if (view == curWebView) {
					if (!webView.isFocused()) {
						webView.requestFocus();
					}

					if (newProgress < 100) {
						web_loading.setVisibility(View.VISIBLE);
						web_refresh.setVisibility(View.GONE);
						web_stop.setVisibility(View.VISIBLE);
					}
					web_loading.setProgress(newProgress);
					if (newProgress == 100) {
						web_loading.setVisibility(View.GONE);
						web_stop.setVisibility(View.GONE);
						web_refresh.setVisibility(View.VISIBLE);

					}
				}

				super.onProgressChanged(view, newProgress);
				Log.i("TAG", "==onProgressChanged==" + webView.isFocused() + "  " + newProgress);

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {

				// An empty title shows the app name on the label; onPageFinished may later replace
				// it with the URL.
				if (title == null || "".equals(title)) {
					((TabLabel) webView.getTag(R.id.tag_second)).setText(getString(R.string.app_name));
				} else {
					((TabLabel) webView.getTag(R.id.tag_second)).setText(title);
				}
				titleHistory = title;
				super.onReceivedTitle(view, title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!view.isFocused()) {
					view.requestFocus();
				}
				if (handOnLink(url)) {
					return true;
				} else {
					Log.i("TAG", "==shouldOverrideUrlLoading==" + webView.isFocused());
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {

				if (webView == curWebView) {
					if (webView.canGoBack()) {
						web_backword.setEnabled(true);
					} else {
						web_backword.setEnabled(false);
					}
					if (webView.canGoForward()) {

						web_forward.setEnabled(true);
					} else {
						web_forward.setEnabled(false);
					}
				}
				if ((null != titleHistory) && (null != url) && (!"".equals(url)) && (!"".equals(titleHistory))) {
					dbHelperofHistory.add(titleHistory, url);
				}
				if (view.getTitle() == null || "".equals(view.getTitle().trim())) {
					((TabLabel) view.getTag(R.id.tag_second)).setText(view.getUrl());
				}
				super.onPageFinished(view, url);
			}
		});

		web_title_radiobutton.setCloseListener(new CloseListener() {

			@Override
			public void close(TabLabel label) {
				// The label's position is also the WebView's position. The page is blanked before
				// the view is dropped from the list.
				int index = tabLabels.indexOf(label);
				tabLabels.remove(label);
				web_title_radiogroup.removeView(label);
				webViews.get(index).loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "UTF-8", null);
				webViews.remove(index);
				// After removal, closing the last of three tabs (index 2, new size 2) selects
				// index 1; closing the only tab gives index 0 equal to size 0, then -1, and
				// returns home.
				if (index != -1) {
					if (index == tabLabels.size()) {
						index = tabLabels.size() - 1;
					}
					if (index == -1) {
						returnmain();
					} else {
						web_title_radiogroup.check(tabLabels.get(index).getId());
					}
				} else {
					returnmain();
				}

			}
		});

	}

	/**
	 * 电话、邮件、地图和短信链接交给其他应用，已处理时返回true
	 */
	private boolean handOnLink(String url) {
		// Mail, map and phone links open with ACTION_VIEW; smsto links open with ACTION_SENDTO;
		// true tells the caller the WebView must not load the link.
		if ((url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:"))) {

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		} else if (url.startsWith("smsto:")) {

			// "smsto:123;hi" becomes the URI "smsto:123" with sms_body "hi".
			Uri uri = Uri.parse(url.split(";")[0]);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			if (url.split(";").length > 1) {
				intent.putExtra("sms_body", url.split(";")[1]);
			}
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single item keeps the options menu non-empty so onMenuOpened is called when the menu
		// key is pressed.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the system menu hidden; the key toggles the custom menuLayout and,
		// in fullscreen, brings the bottom bar back while it is shown.
		if (menuLayout.isShowing()) {
			menuLayout.dismiss();
		} else {
			if (isFull) {
				full_tool.setVisibility(View.GONE);
				bottomToolBar.setVisibility(View.VISIBLE);

			}
			menuLayout.show(mini);
		}
		return false;
	}

	/**
	 * 处理换肤及系统语音服务返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 comes from ChangeSkin; the new index is saved, and showSkin applies it in
		// onRestart when the activity returns.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				mchangeskin = data.getExtras().getInt("name");
				SharedPreferences uiState = getPreferences(MODE_PRIVATE);
				Editor editor = uiState.edit();
				editor.putInt("mchange", mchangeskin);
				editor.commit();
				System.out.println(mchangeskin);
			}
		} else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// Voice results are stored in results only; nothing in this class reads them
			// afterwards.
			results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		}

	}

	protected void onNewIntent(Intent intent) {
		// A "url" extra opens in a new tab unless it is null, "" or the literal text "null".
		String url = intent.getStringExtra("url");
		intent.getBooleanExtra("update9", false);
		if (url != null && !url.equals("")) {
			System.out.println("添加" + url + ", " + (TextUtils.isEmpty(url) + "," + ("null".equals(url))));
			if (url != null && !"".equals(url) && !"null".equals(url)) enterMiniWeb(url);
		}
		super.onNewIntent(intent);
	}

	protected void onRestart() {
		// Reapplies the skin, which picks up a choice returned from ChangeSkin.
		showSkin(mchangeskin);
		super.onRestart();
	}

	protected void onDestroy() {
		super.onDestroy();
		// The history database opened in onCreate is closed here.
		dbHelperofHistory.close();
	}

	/**
	 * 添加快捷方式
	 */
	private void add() {
		// The prompt appears until either button writes createshort=false; dismissing it with Back
		// writes nothing, so it appears again on the next start.
		booleanCreateShort = getPreferences(MODE_PRIVATE).getBoolean("createshort", true);
		if (booleanCreateShort) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("提示");
			ab.setMessage("是否创建快捷方式");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SystemUtils.addSelfShortcut(MiniBrowser.this);

					booleanCreateShort = false;
					SharedPreferences uiState = getPreferences(MODE_PRIVATE);
					Editor editor = uiState.edit();
					editor.putBoolean("createshort", booleanCreateShort);
					editor.commit();
				}
			});
			ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					booleanCreateShort = false;
					SharedPreferences uiState = getPreferences(MODE_PRIVATE);
					Editor editor = uiState.edit();
					editor.putBoolean("createshort", booleanCreateShort);
					editor.commit();
				}
			});

			ab.create().show();
		}
	}

	private void initHelp() {
	}

	/**
	 * 改变皮肤方法
	 */
	private void showSkin(int i) {
		// Values 0 to 3 pick a background; any other value leaves the current one.
		switch (i) {
		case 0:
			relativelayoutofskin.setBackgroundResource(R.drawable.bg_ygjs);
			break;

		case 1:
			relativelayoutofskin.setBackgroundResource(R.drawable.bg_lspt);
			break;
		case 2:
			relativelayoutofskin.setBackgroundResource(R.drawable.bg_hjsm);
			break;
		case 3:
			relativelayoutofskin.setBackgroundResource(R.drawable.bg_gxldw);
			break;
		}
	}

	/**
	 * 调节系统屏幕亮度
	 * 
	 * @param activity
	 * @param brightness
	 */
	public void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Brightness is a percentage: 40 gives screenBrightness 0.4f for this window only.
		lp.screenBrightness = Float.valueOf(brightness) * (1f / 100f);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 设置屏幕亮度
	 */
	private void ControlBrightnessdialog() {
		// The dialog is rebuilt on each call, so only the latest instance is tied to
		// brightnessdialog and its fields.
		brightnessdialog = new Dialog(this, R.style.light_dialog);
		brightnessdialog.setContentView(R.layout.controllight_dialog);
		brightnessdialog.setCancelable(true);
		brightnesscontrolSeekBar = (SeekBar) brightnessdialog.findViewById(R.id.controllightseekBar);
		textofseekbar = (TextView) brightnessdialog.findViewById(R.id.textofseekbar);
		controllightsumbit = (TextView) brightnessdialog.findViewById(R.id.controllightsumbit__dialog);
		controllightcancel = (TextView) brightnessdialog.findViewById(R.id.controllightcancel_dialog);
		brightnesscontrolSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Values from 1 apply at once while dragging; 0 is not applied, shows "1%" and a
				// warning toast.
				if (progress >= 1) {
					Log.i("TAG", "onProgressChanged= " + progress);
					setBrightness(MiniBrowser.this, progress);
					textofseekbar.setText(progress + "%");
				} else {
					textofseekbar.setText("1%");
					Toast.makeText(MiniBrowser.this, "天太黑你会看不见的！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Log.i("TAG", "亮度值：" + nprogress);
		brightnesscontrolSeekBar.setMax(100);
		brightnesscontrolSeekBar.setProgress(nprogress);
		controllightsumbit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm stores values from 1 up as nprogress and in the "progress" preference;
				// cancel only closes the dialog, and brightness already applied while dragging
				// stays in effect.
				int night = brightnesscontrolSeekBar.getProgress();
				if (night >= 1) {
					nprogress = night;
					Log.i("TAG", "onClick oK===" + nprogress);
					SharedPreferences uiState = getPreferences(MODE_PRIVATE);
					Editor editor = uiState.edit();
					editor.putInt("progress", nprogress);
					editor.commit();

				} else {
					Toast.makeText(MiniBrowser.this, "天太黑你会看不见的！", Toast.LENGTH_SHORT).show();
				}
				brightnessdialog.cancel();
			}
		});
		controllightcancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				brightnessdialog.cancel();
			}
		});
	}

	private void IcnoCreate() {
		// Builds the default icon page, whose grid and adapter the middle top tab shows, and fills
		// its flipper with cx ads.
		mainStyle = inflater.inflate(R.layout.stylebox, null);
		styleBox = (GridView) mainStyle.findViewById(R.id.gricon);
		Linear_hint = (LinearLayout) mainStyle.findViewById(R.id.menu);
		flipper = (ViewFlipper) mainStyle.findViewById(R.id.flipper);

		icon_num_text = (TextView) mainStyle.findViewById(R.id.menu_text);
		// The list is read back from local storage and saved again before the adapter uses it.
		newlicons = IconsUtils.readListIcons(this, newlicons);
		IconsUtils.saveListIcons(this, newlicons);

		adapter = new EditGridAdapter(this, 1, newlicons, styleBox, icon_num_text);
		EditGridAdapter.falg = 8;
		styleBox.setAdapter(adapter);
		styleBox.setOnItemClickListener(this);
		styleBox.setOnItemLongClickListener(this);
		filTextAd(cxads);

	}

	private void initDmGames() {

		mainStyleDmGame = inflater.inflate(R.layout.stylebox, null);
		styleBoxDmGame = (GridView) mainStyleDmGame.findViewById(R.id.gricon);

		Linear_hint = (LinearLayout) mainStyleDmGame.findViewById(R.id.menu);
		flipper = (ViewFlipper) mainStyleDmGame.findViewById(R.id.flipper);

		dmgame_num_text = (TextView) mainStyleDmGame.findViewById(R.id.menu_text);

		// This page is the only one added to switcher during onCreate, making it the first page
		// shown.
		switcher.addView(mainStyleDmGame);

		newldmGames = DmGamesUtils.readListIcons(this, newldmGames);
		DmGamesUtils.saveListIcons(this, newldmGames);
		dmGameAdapter = new EditGridDmGameAdapter(this, 1, newldmGames, styleBoxDmGame, dmgame_num_text);
		dmgame_num_text.setText("");
		EditGridDmGameAdapter.falg = 8;
		styleBoxDmGame.setAdapter(dmGameAdapter);
		styleBoxDmGame.setOnItemClickListener(this);
		styleBoxDmGame.setOnItemLongClickListener(this);
		filTextAd(gameads);
	}

	private void initDmMagazine() {

		mainStyleDmMagazine = inflater.inflate(R.layout.stylebox, null);
		styleBoxDmMagazine = (GridView) mainStyleDmMagazine.findViewById(R.id.gricon);
		Linear_hint = (LinearLayout) mainStyleDmMagazine.findViewById(R.id.menu);
		flipper = (ViewFlipper) mainStyleDmMagazine.findViewById(R.id.flipper);

		dmmagazine_num_text = (TextView) mainStyleDmMagazine.findViewById(R.id.menu_text);

		newldmMagazine = DmMagazinesUtils.readListIcons(this, newldmMagazine);
		DmMagazinesUtils.saveListIcons(this, newldmMagazine);
		dmMagazineAdapter = new EditGridDmMagazineAdapter(this, 1, newldmMagazine, styleBoxDmMagazine, dmmagazine_num_text);
		EditGridDmMagazineAdapter.falg = 8;
		styleBoxDmMagazine.setAdapter(dmMagazineAdapter);
		styleBoxDmMagazine.setOnItemClickListener(this);
		styleBoxDmMagazine.setOnItemLongClickListener(this);
		// The category grid is made visible only on the magazine page; its clicks request task
		// -103.
		category = (GridView) mainStyleDmMagazine.findViewById(R.id.category);
		category.setVisibility(View.VISIBLE);
		cateAdapter = new CateAdapter(this, categories);
		category.setAdapter(cateAdapter);
		category.setOnItemClickListener(this);
		filTextAd(zzads);

	}

	private void initDmVideo() {

		mainStyleDmVideo = inflater.inflate(R.layout.stylebox, null);
		styleBoxDmVideo = (GridView) mainStyleDmVideo.findViewById(R.id.gricon);
		Linear_hint = (LinearLayout) mainStyleDmVideo.findViewById(R.id.menu);
		flipper = (ViewFlipper) mainStyleDmVideo.findViewById(R.id.flipper);

		dmvideo_num_text = (TextView) mainStyleDmVideo.findViewById(R.id.menu_text);

		newldmVideo = DmVideosUtils.readListIcons(this, newldmVideo);
		DmVideosUtils.saveListIcons(this, newldmVideo);
		dmVideoAdapter = new EditGridDmVideoAdapter(this, 1, newldmVideo, styleBoxDmVideo, dmvideo_num_text);
		dmvideo_num_text.setText("");
		EditGridDmVideoAdapter.falg = 8;
		styleBoxDmVideo.setAdapter(dmVideoAdapter);
		styleBoxDmVideo.setOnItemClickListener(this);
		styleBoxDmVideo.setOnItemLongClickListener(this);
		filTextAd(videoads);

	}

	/**
	 * 设置字体大小
	 */
	private void setfontsize() {
		// The single-choice list starts at the saved index; only the positive button writes the
		// size.
		font_selecked = getPreferences(MODE_PRIVATE).getInt("font_selecked", 3);
		textsizedialog = new AlertDialog.Builder(this);
		textsizedialog.setTitle("请您选择字体").setSingleChoiceItems(R.array.fonttext, font_selecked, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					font_selecked = 0;
					break;
				case 1:
					font_selecked = 1;
					break;
				case 2:
					font_selecked = 2;
					break;
				case 3:
					font_selecked = 3;
					break;
				}

			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// 设置字体
			public void onClick(DialogInterface dialog, int whichButton) {

				// Choice index to stored size: 0 gives 20, 1 gives 14, 2 gives 8, 3 gives 16. The
				// size is used for new tabs and on refresh, not for pages already open.
				switch (font_selecked) {
				case 0:
					WebSetUtils.deleteFontSize(MiniBrowser.this);
					WebSetUtils.saveFontSize(MiniBrowser.this, 20);
					break;
				case 1:
					WebSetUtils.deleteFontSize(MiniBrowser.this);
					WebSetUtils.saveFontSize(MiniBrowser.this, 14);
					break;
				case 2:
					WebSetUtils.deleteFontSize(MiniBrowser.this);
					WebSetUtils.saveFontSize(MiniBrowser.this, 8);
					break;
				case 3:
					WebSetUtils.deleteFontSize(MiniBrowser.this);
					WebSetUtils.saveFontSize(MiniBrowser.this, 16);
					break;
				}

				System.out.println(font_selecked);
				SharedPreferences uiState = getPreferences(MODE_PRIVATE);
				Editor editor = uiState.edit();
				editor.putInt("font_selecked", font_selecked);
				editor.commit();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create().show();
	}

	/**
	 * sms发送功能
	 */
	private void SharyBySms(boolean homepage) {
		if (homepage) {
			// Opens the messaging app with a prefilled body through the vnd.android-dir/mms-sms
			// type.
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.putExtra("sms_body", "我正在使用" + getString(R.string.app_name) + "，非常不错，你也可以试试哦！下载地址：" + getString(R.string.ApkDownloadPath) + "\n");
			it.setType("vnd.android-dir/mms-sms");
			startActivity(it);
		} else {
			gettitleString = curWebView.getTitle();
			Intent it = new Intent(Intent.ACTION_VIEW);
			if (gettitleString != null) {
				it.putExtra("sms_body", curWebView.getTitle() + "\n" + curWebView.getUrl());
			} else {
				it.putExtra("sms_body", curWebView.getUrl());
			}
			it.setType("vnd.android-dir/mms-sms");
			startActivity(it);
		}
	}

	/**
	 * 保存网页等待
	 */
	private void savePageDialogofWait() {
		// Created once in onCreate and shown for each save; DialogControlHandler cancels it when a
		// result arrives.
		m_Dialog = new ProgressDialog(MiniBrowser.this);
		m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_Dialog.setTitle("请等待...");
		m_Dialog.setMessage("正在保存...");
	}

	private void SavePageDialog() {
		copydialog = new Dialog(MiniBrowser.this, R.style.dialog);
		copydialog.setContentView(R.layout.savepage_dialog);
		copydialog.show();
		savepagename = (EditText) copydialog.findViewById(R.id.savepage_name);

		savepagesumbit = (TextView) copydialog.findViewById(R.id.savepage_submit);
		savepagecancel = (TextView) copydialog.findViewById(R.id.savepage_cancel);

		// 保存对话框里面保存按钮事件
		savepagesumbit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				String pageName = savepagename.getText().toString().trim();
				// Empty names and names that StringUtils.checkSpecialStr flags are refused with a
				// toast and the dialog stays open.
				if (pageName.equals("")) {
					showToast("文件名不能为空");
				} else {
					if (StringUtils.checkSpecialStr(pageName)) {
						showToast("不能包含@#$/\\?*:<>|等字符,请重新输入!");
					} else {
						// The input dialog closes and the wait dialog shows before the worker
						// thread starts, so the thread's result message has a shown dialog to
						// cancel.
						copydialog.cancel();
						m_Dialog.show();
						new SavePageThread().start();
					}
				}
			}
		});

		// 保存对话框里面取消按钮事件
		savepagecancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				copydialog.cancel();
			}
		});
	}

	class SavePageThread extends Thread {
		public void run() {
			// Reads the name field and current URL from this thread, saves the page, and posts the
			// result code to DialogControlHandler.
			int intkind = 0;
			String savename = savepagename.getText().toString();
			long creationTime = new Date().getTime();
			// A yyyyMMddHHmmss stamp follows the typed name, so "news" becomes "news<stamp>.html"
			// in the data_wap folder.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = sdf.format(new Date(creationTime));
			url_save = curWebView.getUrl();
			if (url_save != null) {
				System.out.println(url_save + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				intkind = SavePage(url_save, MiniBrowser.this, SystemUtils.getSdcard() + "/data_wap", savename + time + ".html");
				System.out.println(savename);
			} else {
				// A tab with no URL yet reports 2012 without touching storage.
				intkind = 2012;
			}
			Message message = new Message();
			message.what = intkind;
			DialogControlHandler.sendMessage(message);

		}
	}

	/**
	 * 保存网页
	 */
	private int SavePage(String url, Context context, String savepath, String savename) {
		// 判读SD卡是否存在
		int intkind = 0;
		// Returns 1 on success, -1 on any exception and 2 when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			String result = "";
			NetUtils netUtils = new NetUtils(context);

			try {
				URL saveUrl = new URL(url);

				// The full page URL is passed to saveResources as the base for resolving relative
				// resource addresses.
				String host = saveUrl.toString();// 网页地址，图片的相对地址按它解析

				HttpURLConnection urlcon = netUtils.openConnection(url);

				InputStreamReader inputStreamReader = new InputStreamReader(netUtils.getInStream());
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String inputLine = "";

				// Lines are rejoined with "\n", so the saved copy always uses that line ending.
				while ((inputLine = bufferedReader.readLine()) != null) {
					result += inputLine + "\n";
				}

				urlcon.disconnect();
				inputStreamReader.close();
				// 创建单独的文件夹来存放附加文件
				File imgfile = new File(savepath + "/" + savename.replace(".", "_"));
				imgfile.mkdirs();
				File xmlfile = new File(savepath, savename);

				if (!xmlfile.exists()) {

					xmlfile.createNewFile();
				}
				// try-with-resources closes the stream even when the write fails.
				try (FileOutputStream fOut = new FileOutputStream(xmlfile)) {
					fOut.write(result.getBytes());
				}
				// 调用资源匹配
				FileUtils.saveResources(host, result, imgfile.getAbsolutePath(), xmlfile);
				intkind = 1;
			} catch (Exception e) {
				e.printStackTrace();
				netUtils.close();
				intkind = -1;
			}

			return intkind;
		} else {
			intkind = 2;
			return intkind;
		}
	}

	/**
	 * 模拟按住Shift键
	 */
	private void emulateShiftHeld(KeyEvent.Callback view) {
		// Any exception from building or dispatching the event is printed and ignored.
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class TextListener implements TextWatcher {

		private AutoAdapter adapter;

		public TextListener(AutoAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Text ending ".com" selects mode 2; ".cn" or ".net" selects mode 3; any other
			// non-empty text selects mode 1 with the text itself; empty text selects mode 0.
			String url = etWebSearch.getText().toString();
			System.out.println("----------------onTextChanged--------------------");
			if (url != null && !"".equals(url)) {
				if (url.endsWith(".com")) {
					adapter.setDATA_TYPE(2, null);
				} else if (!(url.endsWith(".cn") || url.endsWith(".net"))) {
					adapter.setDATA_TYPE(1, url);
				} else {
					adapter.setDATA_TYPE(3, null);
				}
			} else {
				adapter.setDATA_TYPE(0, null);
			}
			// Setting the adapter again makes the list redraw with the new mode.
			res_view.setAdapter(adapter);
		}

	}

	public void contorltu(boolean have) {
		// Swaps the label and icon of menu page 1, item 0; true, passed when images are being
		// turned off, shows the havepic resources.
		if (have) {
			menuLayout.getTabInfo(1)[0].name = R.string.pop_menu_havepic;
			menuLayout.getTabInfo(1)[0].bgId = R.drawable.pop_menu_havepic;
		} else {
			menuLayout.getTabInfo(1)[0].name = R.string.pop_menu_nopic;
			menuLayout.getTabInfo(1)[0].bgId = R.drawable.pop_menu_nopic;
		}
	}
}
