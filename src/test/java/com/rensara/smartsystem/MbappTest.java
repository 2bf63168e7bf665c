/*
 * Robolectric tests of the MbappSS and MbappSL singletons, driven through a real MainActivity
 * against the local ListServer reached through AppHost. AppHost.RecordingWebView records every
 * WebView load, so the show and click reports can be checked as URLs without a network.
 * AppHost.startMain clears both singletons, so a second startMain within a test sees only what the
 * first one saved.
 */
package com.rensara.smartsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.flinggallery.MainActivityTest.closeButton;
import static ui.flinggallery.MainActivityTest.views;
import static ui.flinggallery.MainActivityTest.withText;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ui.flinggallery.AppHost;
import ui.flinggallery.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.RecordingWebView.class)
public class MbappTest {
	/**
	 * Package and version of this app, appended to every report URL the tests expect.
	 */
	private static final String REPORT_TAIL = "&package=com.gartelio.bgirls&version=1";
	private MainActivity activity;

	@Before
	public void startServer() throws Exception {
		// Also points the https proxy back at the server, because the cache test points it at a
		// closed port.
		AppHost.startListServer();
		// loaded is static, so it is cleared here, and indices such as get(1) count from the start
		// of this test.
		AppHost.RecordingWebView.loaded.clear();
	}

	@Test
	public void rowTapActsOnItsJumpTypeAndReportsTheClick() throws Exception {
		activity = AppHost.startMain().get();
		installMarket();
		MbappSS.getInstance().showList(activity);
		// The list dialog holds one ListView. performItemClick with a null view still reaches its
		// item-click listener with the given position.
		ListView list = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
		ShadowActivity shadow = shadowOf(activity);
		// Row 0 has a market link, which opens in the Market app that installMarket registered.
		list.performItemClick(null, 0, 0);
		Intent market = shadow.getNextStartedActivity();
		assertEquals("market://details?id=com.example.puzzle", market.getDataString());
		assertEquals(new ComponentName("com.android.vending", "Market"), market.getComponent());
		list.performItemClick(null, 1, 1);
		Intent web = shadow.getNextStartedActivity();
		assertEquals(MbpAdvertiseWebview.class.getName(), web.getComponent().getClassName());
		// Starting the web activity from the intent makes its WebView load the item's page, which
		// becomes loaded.get(3).
		Robolectric.buildActivity(MbpAdvertiseWebview.class, web).setup();
		list.performItemClick(null, 2, 2);
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://music.example/get.apk", view.getDataString());
		assertNull(view.getComponent());
		// A plain http row first gets no component. Once a stock browser that handles http is
		// installed, the same row is sent to that browser.
		list.performItemClick(null, 3, 3);
		assertNull(shadow.getNextStartedActivity().getComponent());
		ComponentName stockBrowser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(stockBrowser);
		IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
		http.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(stockBrowser, http);
		list.performItemClick(null, 3, 3);
		Intent browser = shadow.getNextStartedActivity();
		assertEquals("http://weather.example/", browser.getDataString());
		assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
		// loaded.get(0) is the list's show report, so the click reports for rows 0 and 1 are
		// entries 1 and 2. The reports for rows 2 and 3 come after the page at entry 3 and are not
		// checked.
		assertEquals("https://applist.example/tj.php?type=clicklist&id=1&jump=4&market=google" + REPORT_TAIL, AppHost.RecordingWebView.loaded.get(1));
		assertEquals("https://applist.example/tj.php?type=clicklist&id=2&jump=1" + REPORT_TAIL, AppHost.RecordingWebView.loaded.get(2));
		assertEquals("http://news.example/today", AppHost.RecordingWebView.loaded.get(3));

		// Back shows the quit dialog, whose own app list reports clicks as type=clickdialog.
		activity.onBackPressed();
		views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 2, 2);
		assertTrue(AppHost.RecordingWebView.loaded.contains("https://applist.example/tj.php?type=clickdialog&id=3&jump=2" + REPORT_TAIL));
	}

	@Test
	public void listIsCachedForTheNextStartAndPicturesGoToExternalStorage() throws Exception {
		// With storage mounted, the library writes icons under MbappSL/ and pictures under
		// MbappSS/, each in a folder whose name is fixed here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File icons = new File(Environment.getExternalStorageDirectory(), "MbappSL/900cdc60457f12f53c619c7b68d24a39");
		icons.mkdirs();
		// The start must delete a file that the list does not name.
		File stale = new File(icons, "gone.png");
		stale.createNewFile();
		activity = AppHost.startMain().get();
		assertTrue(new File(icons, "icon4.png").length() > 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MbappSS/900cdc60457f12f53c619c7b68d24a39/promo4.jpg").length() > 0);
		assertFalse(stale.exists());

		// Binds a free port and closes it, so the https proxy points at a port with nothing
		// listening and the next start's downloads fail.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		activity = AppHost.startMain().get();
		// There are still four rows, because the list now comes from the "smartlist" preference
		// saved by the first start.
		MbappSS.getInstance().showList(activity);
		assertEquals(4, views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0).getAdapter().getCount());
		assertTrue(MbappSL.getInstance().getSP(activity).getString("smartlist", "").contains("Weather"));
	}

	@Test
	public void withoutExternalStorageRowIconsComeFromMemoryElseTheDefaultIcon() throws Exception {
		// Without storage, a downloaded icon is served from memory, and a name that is not in the
		// list falls back to the mbappsl_apk_icon.png asset.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity = AppHost.startMain().get();
		assertColour(picture("icon1.png"), MbappSL.getInstance().getAppIconImageView(activity, "icon1.png"));
		assertColour(BitmapFactory.decodeStream(activity.getAssets().open("mbappsl_apk_icon.png")), MbappSL.getInstance().getAppIconImageView(activity, "icon9.png"));
	}

	@Test
	public void showRotatesThroughThePicturesAndRestartsWhenTheListChanges() throws Exception {
		activity = AppHost.startMain().get();
		// Showing locks the activity to landscape, displays promo1 and loads a type=show report.
		// Closing the dialog restores an unspecified orientation.
		MbappSS.getInstance().show(activity, false);
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertColour(picture("promo1.jpg"), views(first.getWindow().getDecorView(), ImageView.class).get(0));
		assertTrue(AppHost.RecordingWebView.loaded.get(0).startsWith("https://ads.example/tj.php?type=show&id=1&jump=4&market=google"));
		closeButton(first).performClick();
		assertFalse(first.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

		// The width and height set on the singleton scale the next picture to exactly 120 x 160
		// pixels.
		MbappSS.getInstance().setAdvertiseWidth(120);
		MbappSS.getInstance().setAdvertiseHeight(160);
		MbappSS.getInstance().show(activity);
		ImageView second = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).get(0);
		assertColour(picture("promo2.jpg"), second);
		assertEquals(120, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
		assertEquals(160, ((BitmapDrawable) second.getDrawable()).getBitmap().getHeight());
		second.performClick();
		assertEquals(MbpAdvertiseWebview.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppHost.RecordingWebView.loaded.contains("https://ads.example/tj.php?type=click&id=2&jump=1" + REPORT_TAIL));
		// The idle runs any work posted by the back press before the orientation is checked.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

		// A saved list that differs from the one fetched at the next start makes the rotation
		// begin again at promo1.
		MbappSS.getInstance().getSP(activity).edit().putString("smartlist", "<list/>").commit();
		activity = AppHost.startMain().get();
		MbappSS.getInstance().show(activity);
		assertColour(picture("promo1.jpg"), views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).get(0));
	}

	@Test
	public void readyMadeQuitDialogFinishesOnYesAndDismissesOnNo() throws Exception {
		activity = AppHost.startMain().get();
		// showDialog builds the quit dialog: NO only dismisses it, and YES finishes the activity.
		MbappSS.getInstance().showDialog(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog, "NO").performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		MbappSS.getInstance().showDialog(activity);
		withText(ShadowDialog.getLatestDialog(), "YES").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void jumpMarketOpensMarketLinksInTheMarketAppWhereOneIsInstalled() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).get();
		// Without a market app, the market link is left for the system to resolve and has no
		// component. A non-market URL never gets a component, even with the market app installed.
		MbappSS.getInstance().jumpMarket(activity, "market://details?id=a.b");
		assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
		installMarket();
		MbappSS.getInstance().jumpMarket(activity, "market://details?id=a.b");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=a.b", market.getDataString());
		assertEquals("com.android.vending", market.getComponent().getPackageName());
		MbappSS.getInstance().jumpMarket(activity, "http://a.example/b");
		assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void listSelectorShowsItsPictureOnlyWhenPressed() {
		activity = Robolectric.buildActivity(MainActivity.class).get();
		Drawable selector = MbappSL.getInstance().createListSelector(activity);
		// The pressed state selects a BitmapDrawable, and any other state selects nothing, so an
		// unpressed row shows no highlight.
		selector.setState(new int[] { android.R.attr.state_pressed });
		assertTrue(selector.getCurrent() instanceof BitmapDrawable);
		selector.setState(new int[] {});
		assertNull(selector.getCurrent());
	}

	private void installMarket() {
		// Resolves a MAIN/LAUNCHER intent limited to com.android.vending to an activity named
		// Market. The tests show that market links then target that component.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.vending";
		info.activityInfo.name = "Market";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, info);
	}

	private Bitmap picture(String name) throws Exception {
		// Reads the same files that ListServer serves. The path is relative to the working
		// directory, which must be the project root.
		FileInputStream in = new FileInputStream("stubs/data/pics/" + name);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	private void assertColour(Bitmap expected, ImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Compares only the centre pixel, channel by channel, and accepts a difference under 8,
		// because decoding and scaling can shift values. For example, 0xFF336699 and 0xFF30669C
		// differ by 3, 0, 3 and 0, so they pass.
		int a = expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
		int b = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		for (int shift = 0; shift < 32; shift += 8) {
			assertTrue(Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) < 8);
		}
	}
}

