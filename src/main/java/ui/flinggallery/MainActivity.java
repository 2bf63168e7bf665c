/*
 * Builds a fixed grid of images and one orange title tile entirely in code, then wires each tile
 * to an action. A white full-window root centres one block holding a top row (three small stacked
 * images beside a large image over the title) and a bottom row (a large image beside two small
 * stacked images). Tapping an image calls goDetail with a one-letter key, which starts
 * FlingGalleryActivity carrying that key. Tapping the title, and each onRestart, calls MbappSS
 * showList. onCreate initializes the MbappSS singleton before anything uses it, and keeps the
 * Airpush instance in a field because the back-press dialog needs it later.
 */
package ui.flinggallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqujqbdln.epjnsizwq152607.Airpush;
import com.rensara.smartsystem.MbappComm;
import com.rensara.smartsystem.MbappSS;
import com.rensara.smartsystem.ResourceManager;
import com.rensara.smartsystem.SSButtonPressListener;
import com.gartelio.bgirls.R;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity {
	/**
	 * Assigned at the end of onCreate and read by the YES handler in onBackPressed.
	 */
	private Airpush airpush;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must run before setContentView later in this method; Android throws if a window feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		// Initialized first so that the title listener, onRestart and onBackPressed all find the
		// singleton ready.
		MbappSS.getInstance().init(this);
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);	
		// The root fills the window and centres its only child, the grid block, both horizontally
		// and vertically.
		LinearLayout.LayoutParams  params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		
		//totalLayout
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams  params5=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params5);
		
		//top		
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams  params6=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params6.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		params6.bottomMargin = MbappComm.dp2px(this, 5);
		topLayout.setLayoutParams(params6);
		
		//topLeft
		LinearLayout tLeftLayout = new LinearLayout(this);		
		tLeftLayout.setOrientation(LinearLayout.VERTICAL);	
		LinearLayout.LayoutParams  params7=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params7.rightMargin = MbappComm.dp2px(this, 5);
		params7.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		tLeftLayout.setLayoutParams(params7);
		
		// params2 has no bottom margin, so pic3 and pic8, the last image in each small-image
		// column, leave no gap beneath them.
		LinearLayout.LayoutParams  params2=new LinearLayout.LayoutParams(MbappComm.dp2px(this, 100),MbappComm.dp2px(this, 90));
		params2.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		
		ImageView pic1 = new ImageView(this);
		pic1.setImageDrawable(ResourceManager.getAssertDrawable(this, "a1.jpg"));
		// pic1, pic2 and pic7 all get this same LayoutParams object, so changing it changes all
		// three; each gets a gap of 5 below.
		LinearLayout.LayoutParams  tParams=new LinearLayout.LayoutParams(MbappComm.dp2px(this, 100),MbappComm.dp2px(this, 90));
		tParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		tParams.bottomMargin = MbappComm.dp2px(this, 5);
		pic1.setLayoutParams(tParams);
		pic1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		tLeftLayout.addView(pic1);
		
		ImageView pic2 = new ImageView(this);	
		pic2.setImageDrawable(ResourceManager.getAssertDrawable(this, "b1.jpg"));
		pic2.setLayoutParams(tParams);
		pic2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		tLeftLayout.addView(pic2);		

		ImageView pic3 = new ImageView(this);		
		pic3.setImageDrawable(ResourceManager.getAssertDrawable(this, "c1.jpg"));
		pic3.setLayoutParams(params2);
		pic3.setScaleType(ImageView.ScaleType.CENTER_CROP);
		tLeftLayout.addView(pic3);
		
		topLayout.addView(tLeftLayout);
		
		//topRight
		LinearLayout tRightLayout = new LinearLayout(this); 
		tRightLayout.setOrientation(LinearLayout.VERTICAL);		
		LinearLayout.LayoutParams  params0=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tRightLayout.setLayoutParams(params0);
		
		ImageView pic4 = new ImageView(this);
		pic4.setImageDrawable(ResourceManager.getAssertDrawable(this, "d1.jpg"));
		// Top-row heights in dp2px inputs balance: left column 90+5 + 90+5 + 90 = 280, right
		// column pic4 185+5 plus the title's 90 = 280.
		LinearLayout.LayoutParams  params3=new LinearLayout.LayoutParams(MbappComm.dp2px(this, 200),MbappComm.dp2px(this, 185));
		params3.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		params3.bottomMargin = MbappComm.dp2px(this, 5);
		pic4.setLayoutParams(params3);
		pic4.setScaleType(ImageView.ScaleType.CENTER_CROP);
		tRightLayout.addView(pic4);
		
		
		TextView title = new TextView(this);
		title.setBackgroundColor(Color.parseColor("#FF7F00"));
		title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		title.setTextSize(20f);
		title.setTextColor(Color.WHITE);
		title.setText(getString(R.string.title));
		LinearLayout.LayoutParams  params4=new LinearLayout.LayoutParams(MbappComm.dp2px(this, 200),MbappComm.dp2px(this, 90));
		title.setLayoutParams(params4);
		tRightLayout.addView(title);
		
		topLayout.addView(tRightLayout);
		
		
		layout.addView(topLayout);
		
		
		//bottom
		LinearLayout bottomLayout = new LinearLayout(this);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams  params8=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params8.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		bottomLayout.setLayoutParams(params8);
		
		ImageView pic6 = new ImageView(this);
		pic6.setImageDrawable(ResourceManager.getAssertDrawable(this, "e1.jpg"));
		// Bottom row mirrors the top: widths 200 + 5 + 100 = 305 versus 100 + 5 + 200 above, and
		// heights 185 against pic7 90+5 plus pic8 90 = 185.
		LinearLayout.LayoutParams  params9=new LinearLayout.LayoutParams(MbappComm.dp2px(this, 200),MbappComm.dp2px(this, 185));
		params9.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		pic6.setLayoutParams(params9);
		pic6.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bottomLayout.addView(pic6);
		
		//bottomRight
		LinearLayout bRightLayout = new LinearLayout(this);	
		bRightLayout.setOrientation(LinearLayout.VERTICAL);	
		LinearLayout.LayoutParams  params10=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params10.leftMargin = MbappComm.dp2px(this, 5);
		params10.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		bRightLayout.setLayoutParams(params10);
		
		ImageView pic7 = new ImageView(this);
		pic7.setImageDrawable(ResourceManager.getAssertDrawable(this, "f1.jpg"));
		pic7.setLayoutParams(tParams);
		pic7.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bRightLayout.addView(pic7);		
		
		ImageView pic8 = new ImageView(this);
		pic8.setImageDrawable(ResourceManager.getAssertDrawable(this, "g1.jpg"));
		pic8.setLayoutParams(params2);
		pic8.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bRightLayout.addView(pic8);
		
		bottomLayout.addView(bRightLayout);
		
		layout.addView(bottomLayout);
		
		linearLayout.addView(layout);
		
		// The whole tree is assembled before it is set as content once; the listeners below are
		// attached afterwards through the local references.
		setContentView(linearLayout);
		
		// Keys a to g follow layout order; the large top image pic4 gets d, and there is no pic5.
		pic1.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                goDetail("a");
            }
        });
		pic2.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                goDetail("b");
            }
        });
		pic3.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                goDetail("c");
            }
        });
		pic4.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                goDetail("d");
            }
        });
		// Unlike the images, the title opens no detail screen; it asks MbappSS to show its list
		// over this activity.
		title.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                MbappSS.getInstance().showList(MainActivity.this);
            }
        });
		pic6.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                goDetail("e");
            }
        });
		pic7.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                goDetail("f");
            }
        });
		pic8.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                goDetail("g");
            }
        });
	
		// Uses the application context with a null second argument; both start calls repeat on
		// every onCreate, including when the activity is recreated.
		airpush = new Airpush(getApplicationContext(), null);
		airpush.startPushNotification(false);
		airpush.startIconAd();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below, so each resume of this screen has a
		// matching pause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// onRestart runs only when the stopped activity comes back, for example returning from
		// FlingGalleryActivity, never on first launch.
		MbappSS.getInstance().showList(this);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back alone never closes the activity; only YES finishes it,
		// while NO just dismisses the dialog.
		MbappSS.getInstance().showDialog(this, "Do you want to quit?", "YES", new SSButtonPressListener() {
			@Override
			public void onPress(Dialog dlg) {
				// The interstitial is requested before finish, while the activity is still
				// running.
				airpush.showRichMediaInterstitialAd();
				finish();
			}
		}, "NO", new SSButtonPressListener() {
			@Override
			public void onPress(Dialog dlg) {
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * Wraps the key in a Bundle under "pname" and starts FlingGalleryActivity on top of this one,
	 * so backing out of it returns here through onRestart.
	 */
	public void goDetail(String pname){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("pname", pname);
		intent.putExtras(b);
		intent.setClass(MainActivity.this, FlingGalleryActivity.class);
		startActivity(intent);
	}
}
