/*
 * Keeps one shared list of SSItem entries and builds the UI from it. init loads the list twice on
 * two background threads, once from a saved copy and once from a remote POST; each thread parses
 * XML into the list, fetches item images and deletes stale image files. Images are stored in a
 * per-package folder on external storage when that storage is mounted, and otherwise in an
 * in-memory table keyed by picture name. showDialog and showList place the current list in an
 * ApplistAdapter inside a Dialog, and tapping a row opens its target and sends a report through a
 * WebView. renderList, loadImage and clearImageCache synchronize on the instance, so the two
 * threads run them one at a time.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class MbappSL {
	/*
	 * 本类用于Mbapp智能列表对外操作接口，包括展示 和 缓存管理等。。。
	 * 主要调用形式如下：
	 * 1：MbappSL.getInstance()：创建Mbapp智能列表实例对象
	 * 2：MbappSL.getInstance().init(Activity sActivity)：该操作将启动远程列表请求 以及 本地缓存读取
	 */

	private static MbappSL mbappSL = null;
	/**
	 * Stays empty when external storage is not mounted at init. In that case loadImage stores
	 * images in mImageCache instead of in files.
	 */
	private String PIC_PATH = "";
	private String PREFERENCE_FILE_NAME = "MbappSmartList";
	private int adWidth = -1;
	private int adHeight = -1;
	/**
	 * Changed only by show. Starts as portrait.
	 */
	private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * The requested orientation of the Activity passed to init.
	 */
	private int originalOrientation;
	private String mPackageName = "";
	private String mVersionCode = "";
	private String mChannel = "";
	/**
	 * Replaced as a whole by renderList after each successful parse and never edited in place.
	 * Empty until a parse succeeds.
	 */
	private List<SSItem> mSSList = new ArrayList<SSItem>();
	/**
	 * Maps picture name to Bitmap. It is filled only when PIC_PATH is empty, and nothing here
	 * removes entries.
	 */
	private Hashtable mImageCache = new Hashtable();

	/**
	 * Creates the single instance on first use. It is synchronized so that two threads calling it
	 * first cannot build two instances.
	 */
	public static synchronized MbappSL getInstance() {
		if (mbappSL == null) {
			mbappSL = new MbappSL();
		}
		return mbappSL;
	}

	/*
	 * 初始化操作
	 */
	public void init(final Activity sActivity) {
		// 图片存放路径
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The folder name is an MD5 of the package name, so each package stores its images in
			// a separate folder.
			PIC_PATH = Environment.getExternalStorageDirectory() + "/MbappSL/"
					+ MbappComm.getMD5(MbappComm.getPackgeName(sActivity))
					+ "/";
		}

		// 获取操作
		final SharedPreferences sp = getSP(sActivity);

		// 原始屏幕方向
		originalOrientation = sActivity.getRequestedOrientation();

		// 第一步：本地缓存智能列表 第二步：远程配置化 第三步：处理图片 第四步：清除无用缓存
		mPackageName = MbappComm.getPackgeName(sActivity);
		mVersionCode = MbappComm.getVersionCode(sActivity);
		mChannel = MbappComm.getUmengChannel(sActivity);
		// Shows the saved copy first, so the list can be used before the network replies. An empty
		// saved value skips the whole chain.
		new Thread() {
			public void run() {
				try {
					String cacheList = sp.getString("smartlist", "");
					if (!cacheList.equals("")) {
						renderList(sActivity, cacheList);
						loadImage();
						clearImageCache();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// The threads may finish in either order. Whichever calls renderList last sets mSSList.
		new Thread() {
			public void run() {
				try {
					// 提交参数
					Map<String, String> params = new HashMap<String, String>();
					// The request fields are p for the package name, v for the version code and m
					// for the channel value read from MbappComm.
					params.put("p", mPackageName);
					params.put("v", mVersionCode);
					params.put("m", mChannel);

					String strList = MbappComm.POST("https://applist.example/list.php", params);
					if (!strList.equals("")) {
						// The reply is saved before it is parsed, so a non-empty reply replaces
						// the saved copy even when it later fails to parse.
						sp.edit().putString("smartlist", strList).commit();
						renderList(sActivity, strList);
						loadImage();
						clearImageCache();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 处理智能列表
	public synchronized void renderList(Context context, String xmlList) {
		if (!xmlList.equals("")) {
			StringReader xml = new StringReader(xmlList);
			InputSource source = new InputSource(xml);
			try {
				ParseSSListXML handler = new ParseSSListXML(context);
				SAXParserFactory saxparserfactory = SAXParserFactory.newInstance();
				// 禁止解析外部实体
				try {
					// These features turn off loading of external entities named in the document.
					// A parser that rejects a feature is used without it.
					saxparserfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxparserfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// 解析器不支持时忽略
				}
				SAXParser saxparser = saxparserfactory.newSAXParser();
				saxparser.parse(source, handler);
				// Assigned only after the parse succeeds, so a malformed document leaves the
				// previous list in place.
				mSSList = handler.getList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 下载图片
	public synchronized void loadImage() {
		// When a storage folder exists, images are cached as files. Otherwise the else branch
		// keeps them as bitmaps in memory.
		if (!PIC_PATH.equals("")) {
			File dirFile = new File(PIC_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			for (int i = 0; i < mSSList.size(); i++) {
				try {
					// Names that resolve outside PIC_PATH return null and are skipped without
					// being downloaded.
					File imageFile = resolvePicFile(mSSList.get(i).getPicName());
					if (imageFile == null) {
						continue;
					}
					// Only missing or empty files are downloaded, so a file from an earlier run is
					// reused even if its URL has changed since.
					if (!imageFile.exists() || imageFile.length() <= 0) {
						URL picUrl = new URL(mSSList.get(i).getPicUrl());
						InputStream in = picUrl.openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						if (bitmap != null) {
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(imageFile));
							// The image is re-encoded as PNG whatever format the server sent. The
							// quality value has no effect for PNG.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
							bos.flush();
							bos.close();
						}
					}
				} catch (Exception e) {
					// A failure on one item is logged, and the loop continues with the next item.
					e.printStackTrace();
				}
			}
		} else {
			for (int i = 0; i < mSSList.size(); i++) {
				try {
					if (!mImageCache.containsKey(mSSList.get(i).getPicName())) {
						URL picUrl = new URL(mSSList.get(i).getPicUrl());
						InputStream in = picUrl.openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						if (bitmap != null) {
							mImageCache.put(mSSList.get(i).getPicName(), bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 清理无用的图片缓存
	public synchronized void clearImageCache() {
		// Builds the set of picture names in the current list. Any plain file in the folder with
		// another name is deleted, while subfolders are left alone. For example, with a list
		// naming a.png and b.png, a leftover c.png is removed.
		Hashtable imgNameHash = new Hashtable();
		for (int i = 0; i < mSSList.size(); i++) {
			imgNameHash.put(mSSList.get(i).getPicName(), 1);
		}
		File dirFile = new File(PIC_PATH);
		if (dirFile.exists()) {
			File[] files = dirFile.listFiles();
			for (File f : files) {
				if (f.isFile() && !imgNameHash.containsKey(f.getName())) {
					f.delete();
				}
			}
		}
	}

	private ImageView getRightTopCloseView(Context context) {
		ImageView closeView = new ImageView(context);
		// Converts 45 dp to pixels, adding 0.5 for rounding. For example, a density of 2.0 gives
		// 90.5, which is passed as the target width and height.
		float scaleWH = context.getResources().getDisplayMetrics().density * 45
				+ 0.5f;
		closeView.setImageDrawable(ResourceManager.getAssertDrawable(context,
				"mbappss_close.png", scaleWH, scaleWH));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		// Unlike the icon size, these margins are raw pixels, not dp.
		lp.rightMargin = 5;
		lp.topMargin = 5;
		closeView.setLayoutParams(lp);
		return closeView;
	}

	private File resolvePicFile(String picName) {
		try {
			// Both paths are made canonical so that '..' parts and links are resolved before
			// comparing, and the trailing separator keeps a sibling folder whose name merely
			// starts with the base from matching. For example, with base /x/MbappSL/h/, a.png
			// gives /x/MbappSL/h/a.png and is returned, while ../a.png gives /x/MbappSL/a.png and
			// returns null. An empty name yields the base without its trailing separator, which
			// also returns null.
			String base = new File(PIC_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			File picFile = new File(PIC_PATH + picName).getCanonicalFile();
			if (picFile.getPath().startsWith(base)) {
				return picFile;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Picks the icon in this order: the file under PIC_PATH, then mImageCache, then the bundled
	 * default. A file that exists but fails to decode goes straight to the default, skipping
	 * mImageCache.
	 */
	public ImageView getAppIconImageView(Context context, String picName) {
		File picFile = resolvePicFile(picName);
		ImageView imgView = new ImageView(context);
		Bitmap iconBitmap = null;
		if (picFile != null && picFile.exists()) {
			iconBitmap = BitmapFactory.decodeFile(picFile.getPath());
		} else {
			if (mImageCache.containsKey(picName)) {
				iconBitmap = (Bitmap) mImageCache.get(picName);
			}
		}
		if (iconBitmap != null) {
			imgView.setImageBitmap(iconBitmap);
		} else {
			imgView.setImageDrawable(ResourceManager.getAssertDrawable(context,
					"mbappsl_apk_icon.png"));
		}

		return imgView;
	}

	/**
	 * The context must be an Activity because of the cast used to read screen metrics. The image
	 * is scaled to the full screen width and to the screen height minus 160 pixels.
	 */
	private ImageView getDialogBg(Context context) {
		ImageView imgView = new ImageView(context);
        DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float width = dm.widthPixels;
		float height = dm.heightPixels - 160;
		imgView.setImageDrawable(ResourceManager.getAssertDrawable(context,
				"mbappsl_dialog_bg.png",width,height));
		return imgView;
	}

	/**
	 * Returns null for an empty list, and both callers check for null before adding the view.
	 */
	private ListView getListView(final Context context, final boolean isList) {
		if (mSSList.size() == 0) {
			return null;
		}

		ListView listView = new ListView(context);
		// Estimates 68 dp per row, then caps the height by orientation. When isList is true, the
		// row count is ignored and a fixed height is used.
		int heightDP = mSSList.size() * 68;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A screen wider than tall counts as landscape. In portrait, 3 rows give 204 dp, which is
		// kept, while 5 rows give 340 dp, which is over 272 and becomes 300. In landscape, 2 rows
		// give 136 dp, which is not over 136 and is kept, while 3 rows give 204 dp and become 170.
		if (dm.widthPixels > dm.heightPixels) {
			if (heightDP > (170 - 34)) {
				heightDP = 170;
			}
			if (isList) {
				heightDP = 220;
			}
		} else {
			if (heightDP > (300 - 28)) {
				heightDP = 300;
			}
			if (isList) {
				heightDP = 370;
			}
		}

		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				MbappComm.dp2px(context, 255),
				MbappComm.dp2px(context, heightDP));
		listParams.bottomMargin = MbappComm.dp2px(context, 10);
		listParams.gravity = Gravity.CENTER;
		listView.setLayoutParams(listParams);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundDrawable(createBorderBitmap(context, 0xfff4f4f4));
		listView.setDivider(null);
		listView.setAdapter(new ApplistAdapter(context, mSSList));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SSItem item = (SSItem) parent.getItemAtPosition(position);
				// Parsed as base 10. A value that is not a number throws NumberFormatException
				// inside this click handler.
				int jumpType = Integer.parseInt(item.getJumpType(), 10);

				Intent intent = new Intent();
				// Values other than 1 to 4 start no activity, but the click report below is still
				// sent.
				switch (jumpType) {
				case 1:
					Bundle bundle = new Bundle();
					bundle.putString("url", item.getUrl());
					intent.putExtras(bundle);
					// Opens MbpAdvertiseWebview inside the app, passing the target link under the
					// key url.
					intent.setClass(context, MbpAdvertiseWebview.class);
					context.startActivity(intent);
					break;
				case 2:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(item.getUrl()));
					context.startActivity(intent);
					break;
				case 3:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(item.getUrl()));
					// Targets a named browser activity. If the device cannot resolve it, the
					// component is cleared so the system picks a handler, instead of startActivity
					// failing.
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					if (context.getPackageManager().resolveActivity(intent, 0) == null) {
						intent.setComponent(null);
					}
					context.startActivity(intent);
					break;
				case 4:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(item.getUrl()));
					// For market: links, the intent is sent to the launch activity of the package
					// named here when that package is installed. Otherwise any handler of the link
					// may open it.
					if (item.getUrl().startsWith("market://")) {
						Intent gp = context.getPackageManager()
								.getLaunchIntentForPackage(
										"com.android.vending");
						if (gp != null) {
							intent.setComponent(gp.getComponent());
						}
					}
					context.startActivity(intent);
					break;
				}
				// The event name is clicklist or clickdialog, depending on which method built the
				// list.
				String evtName = "click" + (isList ? "list" : "dialog");
				reportTj(context, item, evtName);

			}
		});

		return listView;
	}

	public SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(PREFERENCE_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	public int getCurrentIndex(Context context) {
		// 循环展示索引
		SharedPreferences sp = getSP(context);
		// Cycles through the list across calls. The stored value is reduced modulo the current
		// size in case the list has shrunk, and the next index is saved. For example, a size of 3
		// and a stored 5 give index 2 and store 0. With an empty list the modulo divides by zero
		// and throws ArithmeticException.
		int index = sp.getInt("list_index", 0) % mSSList.size();
		sp.edit().putInt("list_index", (index + 1) % mSSList.size()).commit();
		return index;
	}

	
	/**
	 * Only records the orientation choice in currentOrientation and builds no UI.
	 */
	public void show(final Context context,boolean isPortrait){
		if(isPortrait){
			currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}else{
			currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}

	public void showDialog(Context context, String dialog_text,
			String lbtn_text, final SSButtonPressListener lbtnPress,
			String rbtn_text, final SSButtonPressListener rbtnPress) {

		// Both listeners receive this dialog, so closing it is left to them.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout frameLayout = new FrameLayout(context);

		LinearLayout linearLayout = new LinearLayout(context);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER;
		linearLayout.setLayoutParams(lParams);
		int padding = MbappComm.dp2px(context, 10);
		linearLayout.setPadding(padding, padding, padding, padding);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		linearLayout.setBackgroundDrawable(ResourceManager.getAssertDrawable(context, "mbappsl_dialog_bg.png"));

		// With an empty list, the dialog still shows the text and buttons without a list, and the
		// show report at the end is skipped.
		ListView listView = getListView(context, false);
		if (listView != null) {
			linearLayout.addView(listView);
		}

		TextView text = new TextView(context);
		text.setText(dialog_text);
		text.setTextSize(20);
		text.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		textParams.bottomMargin = MbappComm.dp2px(context, 10);
		text.setLayoutParams(textParams);
		linearLayout.addView(text);

		LinearLayout btnLayout = new LinearLayout(context);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParams.gravity = Gravity.CENTER;
		btnLayout.setLayoutParams(btnParams);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);

		// 左边按钮
		Button lBtn = new Button(context);
		lBtn.setText(lbtn_text);
		lBtn.setTextSize(18);
		lBtn.setWidth(MbappComm.dp2px(context, 100));
		lBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				lbtnPress.onPress(dialog);
			}
		});
		btnLayout.addView(lBtn);

		// 右边按钮
		Button rBtn = new Button(context);
		rBtn.setText(rbtn_text);
		rBtn.setTextSize(18);
		rBtn.setWidth(MbappComm.dp2px(context, 100));
		rBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rbtnPress.onPress(dialog);
			}
		});
		btnLayout.addView(rBtn);

		linearLayout.addView(btnLayout);

		frameLayout.addView(linearLayout);

		// 设置边距
		frameLayout.setPadding(10, 10, 10, 10);

		// The rounded grey shape sits behind the content, and the 10-pixel frame padding leaves an
		// edge of it visible as a border.
		dialog.getWindow().setBackgroundDrawable(
				createBorderBitmap(context, 0xFFDDDDDD));
		dialog.setContentView(frameLayout);
		dialog.show();

		// 触发展示统计
		if (mSSList.size() > 0) {
			// The show report always uses the first item's report address.
			reportShowTj(context, mSSList.get(0).getTjUrl(), "dialog");
		}
	}

	public void showList(Context context, String title,
			final SSButtonPressListener btnPress) {
		// Unlike showDialog, an empty list shows nothing and sends no report.
		if (mSSList.size() == 0) {
			return;
		}

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout frameLayout = new FrameLayout(context);

		LinearLayout linearLayout = new LinearLayout(context);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER;
		linearLayout.setLayoutParams(lParams);
		int padding = MbappComm.dp2px(context, 10);
		linearLayout.setPadding(padding, padding, padding, padding);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundDrawable(ResourceManager.getAssertDrawable(context, "mbappsl_dialog_bg.png"));

		TextView text = new TextView(context);
		text.setText(title);
		text.setTextSize(20);
		text.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		textParams.bottomMargin = MbappComm.dp2px(context, 10);
		text.setLayoutParams(textParams);
		linearLayout.addView(text);

		ListView listView = getListView(context, true);
		if (listView != null) {
			linearLayout.addView(listView);
		}

		frameLayout.addView(linearLayout);

		// Added after the content, so it is drawn on top in the top-right corner. A tap passes the
		// dialog to btnPress.
		ImageView closeView = getRightTopCloseView(context);
		closeView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnPress.onPress(dialog);
			}
		});
		frameLayout.addView(closeView);

		// 设置边距
		frameLayout.setPadding(10, 10, 10, 10);

		dialog.getWindow().setBackgroundDrawable(
				createBorderBitmap(context, 0xFFDDDDDD));
		dialog.setContentView(frameLayout);
		dialog.show();

		// 触发展示统计
		reportShowTj(context, mSSList.get(0).getTjUrl(), "list");
	}

	public Drawable createBorderBitmap(Context context, int color) {
		float dp_5 = context.getResources().getDisplayMetrics().density * 5
				+ 0.5f;
		// Eight radii, an x and y pair for each corner, all set to 5 dp, give four evenly rounded
		// corners.
		float[] outerR = new float[] { dp_5, dp_5, dp_5, dp_5, dp_5, dp_5,
				dp_5, dp_5 };
		ShapeDrawable borderDrawable = new ShapeDrawable(new RoundRectShape(
				outerR, null, null));
		borderDrawable.getPaint().setColor(color);
		borderDrawable.getPaint().setStrokeWidth(dp_5);
		return borderDrawable;
	}

	public Drawable createListSelector(Context context) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, ResourceManager
				.getAssertDrawable(context, "mbappsl_list_sel.png"));
		// An empty state set matches every other state, so the unpressed look has no drawable.
		selector.addState(new int[] {}, null);
		return selector;
	}

	public void reportTj(Context context, SSItem item, String type) {
		// For example, tjUrl T, type clicklist, id 7 and jump 2 give
		// T?type=clicklist&id=7&jump=2&package=P&version=V. The values are joined as given,
		// without encoding.
		String tjUrl = item.getTjUrl() + "?type=" + type + "&id="
				+ item.getId() + "&jump=" + item.getJumpType();
		// The market parameter is added only for items of type app, in any letter case, with jump
		// type 4.
		if (item.getType().equalsIgnoreCase("app")
				&& Integer.parseInt(item.getJumpType(), 10) == 4) {
			tjUrl += ("&market=" + item.getMarketName());
		}
		tjUrl += ("&package=" + mPackageName + "&version=" + mVersionCode);

		// 上报统计
		WebView wv = new WebView(context);
		// The report is sent by loading the URL in a WebView that is never attached to a layout.
		// Caching is off and the cache is cleared, so the page is fetched again each time.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 清楚缓存
		wv.clearCache(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(tjUrl);
	}

	public void reportShowTj(Context context, String tjURL, String type) {
		// Sent the same way as reportTj, but for a list being shown, carrying only the type,
		// package and version.
		String tjUrl = tjURL + "?type=" + type;
		tjUrl += ("&package=" + mPackageName + "&version=" + mVersionCode);

		// 上报统计
		WebView wv = new WebView(context);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 清楚缓存
		wv.clearCache(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(tjUrl);
	}
}
