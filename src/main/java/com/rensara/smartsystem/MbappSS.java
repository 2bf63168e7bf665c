/*
 * Fetches a list of promotional items as XML, keeps it in shared preferences, downloads each
 * item's picture, and shows one item at a time in a dialog that rotates through the list. initss
 * starts two background threads: one renders the previously stored list, the other posts the
 * package, version and channel to a server and renders any non-empty reply; both then fetch
 * pictures and prune stale ones. Pictures go to a per-package folder on external storage when it
 * is mounted, otherwise into an in-memory table. show picks the next index, scales the picture
 * into a dialog, reports "show" and "click" events through an off-screen WebView, and restores the
 * activity's orientation on close.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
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
import android.widget.FrameLayout;
import android.widget.ImageView;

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

public class MbappSS
{
	/**
	 * Lazily created single instance; all list, cache and orientation state below is shared
	 * through it.
	 */
	private static MbappSS mbappSS = null;
	/**
	 * Stays empty when external storage was not mounted during initss, which switches loadImage to
	 * the in-memory cache.
	 */
	private String PIC_PATH = "";
	private String PREFERENCE_FILE_NAME = "MbappSmartSystem";
	/**
	 * A value of -1 (or any value not above zero) makes getADPictureImageView size the picture
	 * from the screen instead.
	 */
	private int adWidth = -1;
	private int adHeight = -1;
	private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private String mPackageName = "";
	private String mVersionCode = "";
	private String mChannel = "";
	/**
	 * Replaced wholesale by renderList, never edited in place, so readers see either the old or
	 * the new list.
	 */
	private List<SSItem> mSSList = new ArrayList<SSItem>();
	/**
	 * Picture name to Bitmap, filled only when there is no storage folder.
	 */
	private Hashtable mImageCache = new Hashtable();
	/**
	 * Captured in initss and restored whenever the ad dialog is closed or cancelled, so initss
	 * must run before show.
	 */
	private int originalOrientation;
	
	public synchronized static MbappSS getInstance()
	{
		if(mbappSS==null)
		{
			mbappSS = new MbappSS();
		}
		return mbappSS;
	}
	
	public void init(Activity sActivity)
	{
		// Both halves receive the same activity; the MbappSL part is initialised after this class
		// has started its loader threads.
		initss(sActivity);
		MbappSL.getInstance().init(sActivity);
	}
	
	public void initss(final Activity sActivity)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// The folder name is the MD5 of the package name, so apps sharing the device keep
			// separate picture folders.
			PIC_PATH = Environment.getExternalStorageDirectory()+"/MbappSS/"+MbappComm.getMD5(MbappComm.getPackgeName(sActivity))+"/";
		}
		
		final SharedPreferences sp = getSP(sActivity);
		
		originalOrientation = sActivity.getRequestedOrientation();
		mPackageName = MbappComm.getPackgeName(sActivity);
    	mVersionCode = MbappComm.getVersionCode(sActivity);
    	mChannel = MbappComm.getUmengChannel(sActivity);
		
		/********* init by cache ****/
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					String cacheList = sp.getString("smartlist", "");
					if(!cacheList.equals(""))
					{
						renderList(sActivity, cacheList);
						loadImage();
						clearImageCache();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		
		/********* init by net ****/
		Thread thread2 = new Thread()
		{
			public void run()
			{
				try
				{
					Map param_map = new HashMap();
			    	param_map.put("p", mPackageName);
			    	param_map.put("v", mVersionCode);
			    	param_map.put("m", mChannel);
					String strList  = MbappComm.POST("https://ads.example/ss_list.php", param_map);
					if(!strList.equals(""))
					{
						String cacheList = sp.getString("smartlist", "");
						if(!strList.equals(cacheList)) 
						{
							// A changed list restarts the rotation at its first item so a stale
							// index does not skip or repeat entries.
							sp.edit().putInt("list_index", 0).commit();
						}
						sp.edit().putString("smartlist", strList).commit();
						renderList(sActivity, strList);
						loadImage();
						clearImageCache();
					} 
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread2.start();
		
	}

	/**
	 * A parse failure is only printed and leaves the previous mSSList in place, so a bad reply
	 * never empties the list.
	 */
	public synchronized void renderList(Context context, String xmlList)
	{
		if(!xmlList.equals(""))
		{
			StringReader xml = new StringReader(xmlList);
			InputSource source = new InputSource(xml);
			
			try {
				ParseSSListXML handler = new ParseSSListXML(context);
				SAXParserFactory saxparserfactory = SAXParserFactory.newInstance();
				SAXParser saxparser = saxparserfactory.newSAXParser();
				saxparser.parse(source, handler);
				mSSList = handler.getList();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Downloads are sequential and each item has its own try, so one failed picture does not stop
	 * the rest.
	 */
	public synchronized void loadImage()
	{
		if(!PIC_PATH.equals(""))
		{
			File dirFile = new File(PIC_PATH);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			
			for(int i=0; i<mSSList.size(); i++)
			{
				try
				{
					File imageFile = new File(PIC_PATH+mSSList.get(i).getPicName());
					// Skips any item whose name resolves outside the picture folder, for example a
					// name containing "../".
					if(!isInFolder(dirFile, imageFile))
					{
						continue;
					}
					// A zero-length file counts as missing, so a write that died halfway is
					// retried on the next load.
					if(!imageFile.exists() || imageFile.length()<=0)
					{	
						URL picUrl = new URL(mSSList.get(i).getPicUrl());
				        InputStream in = picUrl.openStream();
				        Bitmap bitmap = BitmapFactory.decodeStream(in);
				        in.close();
				        if(bitmap != null)
				        {
				        	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
					        // Pictures are always re-encoded as JPEG at quality 80, whatever
					        // format the server sent.
					        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);//写入硬盘
					        bos.flush();//输出 
					        bos.close();//关闭 
				        }
					}	
				}
				catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
		else
		{
			for(int i=0; i<mSSList.size(); i++)
			{
				try
				{
					if(!mImageCache.containsKey(mSSList.get(i).getPicName()))
					{
						URL picUrl = new URL(mSSList.get(i).getPicUrl());
				        InputStream in = picUrl.openStream();
				        Bitmap bitmap = BitmapFactory.decodeStream(in);
				        in.close();
				        if(bitmap != null)
				        {
				        	mImageCache.put(mSSList.get(i).getPicName(), bitmap);
				        }
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
	}
	
	/**
	 * The trailing separator keeps a sibling such as "/MbappSS/ab" from matching a folder
	 * "/MbappSS/a"; any IOException is treated as outside.
	 */
	private boolean isInFolder(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Deletes every plain file in the folder whose name is not a picture of the current list, so
	 * pictures of dropped items do not accumulate.
	 */
	public synchronized void clearImageCache()
	{
		Hashtable imgNameHash = new Hashtable();
		
		for(int i=0; i<mSSList.size(); i++)
		{
			imgNameHash.put(mSSList.get(i).getPicName(), 1);
		}
		
		File dirFile = new File(PIC_PATH);
		if(dirFile.exists())
		{
			File[] files = dirFile.listFiles();
			for(File f : files)
			{
				if(f.isFile() && !imgNameHash.containsKey(f.getName()))
				{
					f.delete();
				}
			}
		}
	}
	
	public void setAdvertiseWidth(int width)
	{
		adWidth = width;
	}
	
	public void setAdvertiseHeight(int height)
	{
		adHeight = height;
	}
	
	private ImageView getRightTopCloseView(Context context)
	{
		ImageView closeView = new ImageView(context);
		// Converts 45dp to pixels, rounding by the added 0.5; at density 2.0 this gives 90.5.
		float scaleWH = 45 * context.getResources().getDisplayMetrics().density + 0.5f;
		closeView.setImageDrawable(ResourceManager.getAssertDrawable(context, "mbappss_close.png", scaleWH, scaleWH));
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		closeView.setLayoutParams(lp);
		
		return closeView;
	}

	/**
	 * Prefers the file on disk, then the memory cache; returns null when neither has the picture
	 * or scaling fails, and show then displays nothing.
	 */
	private ImageView getADPictureImageView(Context context, int index)
	{
		String picPath = PIC_PATH + mSSList.get(index).getPicName();
		File picFile = new File(picPath);
		Bitmap adBitmap = null;
		
		if(picFile.exists())
		{
			adBitmap = BitmapFactory.decodeFile(picPath);
		}
		else
		{
			if(mImageCache.containsKey(mSSList.get(index).getPicName()))
			{
				adBitmap = (Bitmap) mImageCache.get(mSSList.get(index).getPicName());
			}
		}
		
		ImageView view = null;
		if(adBitmap != null)
		{
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			view = new ImageView(context);
			
			try
			{
				float scaleWidth;
    			if(adWidth>0){
    				scaleWidth = (float) adWidth/adBitmap.getWidth();
    			}else{
    				// Without an explicit size the picture fills the screen less margins: a
    				// 1080-pixel-wide screen and a 500-pixel picture give (1080-60)/500 = 2.04.
    				scaleWidth = (dm.widthPixels-60f)/adBitmap.getWidth();
    			}
    			
    			float scaleHeight;
				if(adHeight>0){
    				scaleHeight = (float) adHeight/adBitmap.getHeight();
    			}else{
    				// Height uses a larger 160-pixel margin: a 1920-pixel screen and an 800-pixel
    				// picture give (1920-160)/800 = 2.2; width and height scale independently, so
    				// the aspect ratio can change.
    				scaleHeight = (dm.heightPixels-160f)/adBitmap.getHeight();
    			}
				
    			Matrix matrix = new Matrix(); 
    	        matrix.postScale(scaleWidth, scaleHeight); 
    	        Bitmap newbm = Bitmap.createBitmap(adBitmap, 0, 0, adBitmap.getWidth(), adBitmap.getHeight(), matrix, true); 
    	        view.setImageBitmap(newbm);
			}
			catch (Exception e) {
				e.printStackTrace();
				view = null;
			}
		}	
		return view;
	}
	
	public SharedPreferences getSP(Context context)
	{
		return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	public int getCurrentIndex(Context context)
	{
		SharedPreferences sp = getSP(context);
		
		// Reads the stored index, wraps it to the list size, and saves the next one; with 3 items
		// and a stored 5, it returns 2 and stores 0. Callers must ensure the list is not empty.
		int index = sp.getInt("list_index", 0)%mSSList.size();
		sp.edit().putInt("list_index", (index+1)%mSSList.size()).commit();
		return index;
	}	
	
	public void show(Context context, boolean isPortrait)
	{
		// The chosen orientation is kept in the field and used by every later show(context) call
		// too.
		if(isPortrait)
		{
			currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		else
		{
			currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		
		show(context);
	}
	
	/**
	 * The context is cast to Activity for orientation changes, so it must be one.
	 */
	public void show(final Context context)
	{
		if(mSSList.size()>0)
		{
			// The index advances even if the picture is missing and nothing is shown.
			int index = getCurrentIndex(context);
			
			ImageView imgView = getADPictureImageView(context, index);
			
			if(imgView!=null)
			{
				final Dialog adDialog = new Dialog(context);
				adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				FrameLayout advertiseLayout = new FrameLayout(context);
				advertiseLayout.addView(imgView);
				ImageView closeView = getRightTopCloseView(context);
				closeView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						adDialog.dismiss();
						((Activity) context).setRequestedOrientation(originalOrientation);
					}
				});
				advertiseLayout.addView(closeView);
				// Back key or outside touch cancels rather than going through the close button, so
				// orientation is restored in both places.
				adDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						((Activity) context).setRequestedOrientation(originalOrientation);
					}
				});
				
				
				final SSItem item = mSSList.get(index);
				// A non-numeric jump type throws NumberFormatException out of show before the
				// dialog appears.
				final int jumpType = Integer.parseInt(item.getJumpType(), 10);
				imgView.setOnClickListener(new OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(); 
						switch(jumpType)
						{
							// Opens the in-app web view, passing the target through the "url"
							// extra.
							case 1:
								Bundle bundle = new Bundle();
								bundle.putString("url", item.getUrl());
								intent.putExtras(bundle);
								intent.setClass(context, MbpAdvertiseWebview.class);
								context.startActivity(intent);
								break;
								
							case 2:
								intent.setAction("android.intent.action.VIEW"); 
								intent.setData(Uri.parse(item.getUrl())); 
								context.startActivity(intent);
								break;
								
							// Asks for the stock browser activity; if it cannot be resolved the
							// component is cleared so the system picks a handler.
							case 3:
								intent.setAction("android.intent.action.VIEW"); 
								intent.setData(Uri.parse(item.getUrl())); 
								intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
								if(context.getPackageManager().resolveActivity(intent, 0)==null)
								{
									intent.setComponent(null);
								}
								context.startActivity(intent);
								break;
								
							// Market links are aimed at the com.android.vending launch component
							// when that package has one; otherwise any handler may open them.
							// Unknown jump types start nothing, yet the click is still reported.
							case 4:
								intent.setAction("android.intent.action.VIEW"); 
								intent.setData(Uri.parse(item.getUrl())); 
								if(item.getUrl().startsWith("market://"))
								{
									Intent gp = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
									if(gp!=null)
									{
										intent.setComponent(gp.getComponent());
									}
								}
								context.startActivity(intent);
								break;
						}
						
						reportTj(context, item, "click");
					}
				});
				
				
				advertiseLayout.setPadding(10, 10, 10, 10);
				// Fills the window with a rounded light grey shape; the 10-pixel padding above
				// leaves it visible as a frame.
				adDialog.getWindow().setBackgroundDrawable(createBorderBitmap(context));
				adDialog.setContentView(advertiseLayout);
				
				((Activity) context).setRequestedOrientation(currentOrientation);
				adDialog.show();
				
				reportTj(context, item, "show");
			}
		}
	}

	public void showDialog(final Context context)
	{
		// Finishes the activity on YES and only dismisses on NO.
		MbappSL.getInstance().showDialog(context, "Do you want to quit?", "YES", new SSButtonPressListener() {
					@Override
					public void onPress(Dialog dialog) {
						((Activity)context).finish();	
					}
				}, "NO", new SSButtonPressListener() {
					@Override
					public void onPress(Dialog dialog) {
						dialog.dismiss();
					}
				});
	}
	
	public void showDialog(Context context, String dialog_text, String lbtn_text, SSButtonPressListener lbtnPress,String rbtn_text, SSButtonPressListener rbtnPress)
	{
		MbappSL.getInstance().showDialog(context, dialog_text, lbtn_text,lbtnPress,rbtn_text,rbtnPress);
	}
	
	public void showList(final Context context)
	{
		MbappSL.getInstance().showList(context, "Top Free", new SSButtonPressListener() {
			@Override
			public void onPress(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}
	
	public void showList(Context context, String title, SSButtonPressListener btnPress)
	{
		MbappSL.getInstance().showList(context, title, btnPress);
	}
	
	public Drawable createBorderBitmap(Context context)
	{
		// Five dp in pixels, used both as corner radius and stroke width; at density 2.0 this is
		// 10.5.
		float dp_5 = 5*context.getResources().getDisplayMetrics().density + 0.5f;
		
		float[] outerR = new float[] { dp_5, dp_5, dp_5, dp_5, dp_5, dp_5, dp_5, dp_5 };
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable borderDrawable = new ShapeDrawable(rr);
		borderDrawable.getPaint().setColor(Color.parseColor("#dddddd"));
		borderDrawable.getPaint().setStrokeWidth(dp_5);
		
		return borderDrawable;
	}
	
	public void reportTj(Context context, SSItem item, String type)
	{
		// Builds the report query by plain concatenation with no encoding, e.g.
		// base?type=show&id=7&jump=4, then market (only for "app" items with jump type 4), package
		// and version.
		String tjUrl = item.getTjUrl() +"?type="+ type +"&id="+item.getId()+"&jump="+item.getJumpType();
		
		if(item.getType().equalsIgnoreCase("app") && Integer.parseInt(item.getJumpType(),10)==4)
		{
			tjUrl = tjUrl + "&market="+item.getMarketName();
		}
		
		tjUrl = tjUrl + "&package="+ mPackageName +"&version="+ mVersionCode;
	
		// The WebView is created but not added to any layout; it only loads the report with
		// JavaScript on and caching off, so each report reaches the network.
		WebView wv = new WebView(context);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
		wv.clearCache(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(tjUrl);
	}
	
	/**
	 * Same market routing as jump type 4 in show, without reporting.
	 */
	public void jumpMarket(Context context, String url)
	{
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW"); 
		intent.setData(Uri.parse(url)); 
		if(url.startsWith("market://"))
		{
			Intent gp = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
			if(gp!=null)
			{
				intent.setComponent(gp.getComponent());
			}
		}
		context.startActivity(intent);
	}
	
}
