/*
 * Supplies rows for a ListView from a list of SSItem entries, building each row in code. A row
 * holds an app icon, a title and a description stacked beside a small flag icon, and a download
 * icon, with a divider line below. Each built row is kept in a map by position and returned on
 * later calls, so convertView is never reused. clearCache empties that map; without it, a position
 * keeps showing the row built from the item that was there earlier.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplistAdapter extends BaseAdapter{
	private Context context = null;
	/**
	 * Held by reference, not copied, so getCount and getItem read it live. Rows already in
	 * rowViews keep what they showed when they were built.
	 */
	private List<SSItem> appInfoList = null;
	/**
	 * Row cache keyed by list position. Entries stay until clearCache, so a position yields the
	 * same View object on every call.
	 */
	private Map<Integer, View> rowViews = new HashMap<Integer, View>();
	
	public ApplistAdapter(Context context,List<SSItem> appInfoList){
		this.context = context;
		this.appInfoList = appInfoList;
	}
	
	public void clearCache(){
		rowViews.clear();
	}
	
	@Override
	public int getCount() {
		return appInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays stable only while the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached row takes priority over convertView, which is ignored. Only a cache miss builds
		// a new view tree.
		View rowView = rowViews.get(position);
		if(rowView == null){
			rowView = new LinearLayout(context);
			((LinearLayout)rowView).setOrientation(LinearLayout.VERTICAL);
			// Padding of 5 dp is applied on the left, top and right only. The bottom gap comes
			// from the divider's top margin instead.
			int margin_5_dp = MbappComm.dp2px(context, 5);
			((LinearLayout)rowView).setPadding(margin_5_dp, margin_5_dp, margin_5_dp, 0);
			
			SSItem appInfo = appInfoList.get(position);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            
			// The icon comes from MbappSL. It looks for a downloaded file first, then its
			// in-memory bitmap table, then a bundled default image.
			ImageView appIcon = MbappSL.getInstance().getAppIconImageView(context, appInfo.getPicName());
			LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context,55), MbappComm.dp2px(context,55));
			aParams.gravity = Gravity.CENTER;
			appIcon.setLayoutParams(aParams);
			linearLayout.addView(appIcon);
			
			LinearLayout introLayout = new LinearLayout(context);
			introLayout.setOrientation(LinearLayout.VERTICAL);
			// The text column has a fixed width of 145 dp, so long text wraps inside it rather
			// than widening the row and crowding the download icon.
			LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context,145), LinearLayout.LayoutParams.WRAP_CONTENT);
			introParams.leftMargin = MbappComm.dp2px(context,5);
			introParams.gravity = Gravity.CENTER_VERTICAL;
			introLayout.setLayoutParams(introParams);
			
			
			TextView appTitle = new TextView(context);
			// A '|' in the name becomes a line break, so one SSItem field can hold a multi-line
			// title. The description below follows the same rule.
			appTitle.setText(appInfo.getName().replace("|", "\n"));
			appTitle.setTextColor(Color.BLACK);
			appTitle.setTextSize(17);
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			appTitle.setLayoutParams(tParams);
			introLayout.addView(appTitle);
			
			LinearLayout descLayout = new LinearLayout(context);
			descLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			descLayout.setLayoutParams(descParams);
			
			ImageView loveFlag = new ImageView(context);
			loveFlag.setImageDrawable(ResourceManager.getAssertDrawable(context, "mbappsl_love.png"));
			LinearLayout.LayoutParams lfParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context,16), MbappComm.dp2px(context,16));
			lfParams.gravity = Gravity.CENTER;
			loveFlag.setLayoutParams(lfParams);
			descLayout.addView(loveFlag);
			
			TextView descText = new TextView(context);
			descText.setText(appInfo.getDesc().replace("|", "\n"));
			descText.setTextColor(0xFF666666);
			descText.setTextSize(16);
			LinearLayout.LayoutParams dtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dtParams.gravity = Gravity.CENTER_VERTICAL;
			dtParams.leftMargin = MbappComm.dp2px(context,2);
			descText.setLayoutParams(dtParams);
			descLayout.addView(descText);
			
			introLayout.addView(descLayout);
			linearLayout.addView(introLayout);
			
			ImageView downloadIcon = new ImageView(context);
			downloadIcon.setImageDrawable(ResourceManager.getAssertDrawable(context, "mbappsl_download.png"));
			LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context,40), MbappComm.dp2px(context,40));
			dParams.gravity = Gravity.CENTER;
			downloadIcon.setLayoutParams(dParams);
			linearLayout.addView(downloadIcon);
			
			((LinearLayout)rowView).addView(linearLayout);
			
			ImageView cutLine = new ImageView(context);
			cutLine.setBackgroundDrawable(ResourceManager.getAssertDrawable(context, "mbappsl_list_cutline.png"));
			// The divider spans the full width and is 2 dp high, set 5 dp below the content. It is
			// drawn from an asset image stretched as its background.
			LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MbappComm.dp2px(context,2));
			clParams.topMargin = MbappComm.dp2px(context,5);
			cutLine.setLayoutParams(clParams);
			((LinearLayout)rowView).addView(cutLine);
			
		}
		
		return rowView;
	}

}
