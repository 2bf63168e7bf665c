/*
 * Robolectric tests of the app as a user meets it: the home tiles, gallery flings, the app-list
 * and quit dialogs, and the analytics and ad calls, whose SDK classes only log. Each test starts
 * from a fresh MainActivity through AppHost. MbappTest also uses the public static helpers views,
 * withText and closeButton.
 */
package ui.flinggallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.bgirls.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.RecordingWebView.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void startApp() throws Exception {
		AppHost.startListServer();
		AppHost.RecordingWebView.loaded.clear();
		controller = AppHost.startMain();
		activity = controller.get();
	}

	@Test
	public void homeScreenShowsSevenPictureTilesAndTheTitleTile() throws Exception {
		assertNull(activity.getActionBar());
		List<ImageView> tiles = views(activity.getWindow().getDecorView(), ImageView.class);
		// Seven ImageView tiles in layout order, tile i showing the first picture of letter i
		// (a1.jpg to g1.jpg), each checked by its exact centre pixel.
		assertEquals(7, tiles.size());
		String[] letters = { "a", "b", "c", "d", "e", "f", "g" };
		for (int i = 0; i < tiles.size(); i++) {
			assertEquals(assetColour(letters[i] + "1.jpg"), colour(tiles.get(i)));
		}
		TextView title = views(activity.getWindow().getDecorView(), TextView.class).get(0);
		assertEquals(activity.getString(R.string.title), title.getText().toString());
	}

	@Test
	public void tileOpensItsGalleryAndFlingsMoveWithinItsPictures() throws Exception {
		// Tile 1 is letter b, so the gallery opens on b1.jpg.
		views(activity.getWindow().getDecorView(), ImageView.class).get(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlingGalleryActivity.class.getName(), intent.getComponent().getClassName());
		FlingGalleryActivity gallery = Robolectric.buildActivity(FlingGalleryActivity.class, intent).setup().get();
		ImageView picture = views(gallery.getWindow().getDecorView(), FlingView.class).get(0);
		assertEquals(assetColour("b1.jpg"), colour(picture));
		// A right fling at the first picture changes nothing. Two left flings from b2 stop at b3,
		// which holds only if b has exactly three pictures.
		fling(picture, 10);
		assertEquals(assetColour("b1.jpg"), colour(picture));
		fling(picture, -10);
		assertEquals(assetColour("b2.jpg"), colour(picture));
		fling(picture, -10);
		fling(picture, -10);
		assertEquals(assetColour("b3.jpg"), colour(picture));
		fling(picture, 10);
		assertEquals(assetColour("b2.jpg"), colour(picture));
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void titleTileShowsTheAppListAndItsCloseButtonDismissesIt() {
		views(activity.getWindow().getDecorView(), TextView.class).get(0).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		// Four rows, one for each catalogue entry other than this app. The first WebView load is
		// the list's show report.
		assertEquals(4, views(list.getWindow().getDecorView(), ListView.class).get(0).getAdapter().getCount());
		assertTrue(AppHost.RecordingWebView.loaded.get(0).startsWith("https://applist.example/tj.php?type=list&package=com.gartelio.bgirls&version=1"));
		closeButton(list).performClick();
		assertFalse(list.isShowing());
	}

	@Test
	public void comingBackFromTheGalleryShowsTheAppList() {
		// Runs the lifecycle of leaving for another activity and coming back. After the main
		// looper idles, the app list is showing with the title Top Free.
		controller.pause().stop().restart().start().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		assertEquals("Top Free", views(list.getWindow().getDecorView(), TextView.class).get(0).getText().toString());
	}

	@Test
	public void backAsksToQuitAndOnlyYesFinishes() {
		activity.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertNotNull(withText(quit, "Do you want to quit?"));
		withText(quit, "NO").performClick();
		assertFalse(quit.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		withText(ShadowDialog.getLatestDialog(), "YES").performClick();
		assertTrue(activity.isFinishing());
		// Exactly one interstitial ad call is made over the two back presses, as read from the ad
		// class's log.
		assertEquals(1, ShadowLog.getLogsForTag("Airpush").stream().filter(log -> log.msg.equals("showRichMediaInterstitialAd")).count());
	}

	@Test
	public void resumeAndPauseReachTheAnalytics() {
		controller.pause();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
		// The analytics class logs each call, so the first two entries are the resume from setup
		// and the pause made here.
		assertEquals("onResume " + MainActivity.class.getName(), logs.get(0).msg);
		assertEquals("onPause " + MainActivity.class.getName(), logs.get(1).msg);
	}

	/**
	 * Searches depth-first with the root before its children, so get(0) is the first matching view
	 * in layout order.
	 */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * Matches the whole text exactly, and returns null when no TextView matches.
	 */
	public static TextView withText(Dialog dialog, String text) {
		for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Takes the second child of the dialog's root layout as its close button. A dialog laid out
	 * differently gives the wrong view or an exception.
	 */
	public static View closeButton(Dialog dialog) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	/**
	 * Compared exactly, without MbappTest's tolerance.
	 */
	private int colour(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private int assetColour(String name) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeStream(activity.getAssets().open(name));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private void fling(View view, float dx) {
		// Synthesises a gesture starting at x=150: a down, ten moves of dx each 5 ms apart, and an
		// up at 55 ms. So dx=-10 travels 100 px left at about 1,800 px/s, far above the minimum
		// fling speed. A negative dx moves to the next picture, and a positive one to the
		// previous.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, 150 + i * dx, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 55, MotionEvent.ACTION_UP, 150 + 10 * dx, 100, 0));
	}
}
