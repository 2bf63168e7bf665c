/*
 * Draws the decor view into an ARGB_8888 bitmap of its own size. If the latest dialog is still
 * showing, it draws that dialog's decor view centred on top. The result is written as PNG at
 * quality 100, which PNG ignores because it is lossless.
 */
package ui.flinggallery;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: runs the real MainActivity under Robolectric, its host here, against the
 * list-server stand-in, and saves the screen (and the top dialog, where one shows) as
 * target/screen.png. Run by the README's start command; a plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.startListServer();
		MainActivity activity = AppHost.startMain().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// Centres the dialog; for example, a 480x800 screen and a 400x300 dialog shift the
			// canvas by (40, 250).
			canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		// The target directory must already exist, or FileOutputStream throws.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}
}
