/*
 * Counts the consecutive pictures of one letter in the assets and hands that count to FlingView.
 * The activity then reloads the asset each time the position changes.
 */
package ui.flinggallery;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.smartsystem.ResourceManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the pictures pname1.jpg, pname2.jpg, ... of the letter in the "pname" extra.
 */
public class FlingGalleryActivity extends Activity implements FlingListener {
	private String pname;
	private FlingView flingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pname = getIntent().getStringExtra("pname");
		int count = 0;
		try {
			List<String> assets = Arrays.asList(getAssets().list(""));
			// Counting stops at the first gap: with b1, b2, b3 and b5 present, count is 3 and b5
			// is never shown.
			while (assets.contains(pname + (count + 1) + ".jpg")) {
				count++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		flingView = new FlingView(this, count, this);
		setContentView(flingView);
		// Shows the first picture. With count 0, pname1.jpg is missing and the view is left empty.
		onChange(0);
	}

	@Override
	public void onChange(int position) {
		flingView.setImageDrawable(ResourceManager.getAssertDrawable(this, pname + (position + 1) + ".jpg"));
	}
}
