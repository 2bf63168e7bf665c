/*
 * The position starts at 0 and is kept only in this view. The listener hears only about changes,
 * so the owner must show the first picture itself.
 */
package ui.flinggallery;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Takes the flings: to the left moves to the next position, to the right to the previous one,
 * within count positions, and hands the new position to the FlingListener.
 */
public class FlingView extends ImageView {
	private GestureDetector detector;
	private int position = 0;

	public FlingView(Context context, final int count, final FlingListener listener) {
		super(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the rest of the gesture coming to the detector;
				// returning false here would mean onFling never fires.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only the start and end x decide the direction, not the velocity, and an equal x
				// counts as a right fling. At position 0 a right fling gives -1 and is ignored;
				// with count 0 no fling ever moves.
				int next = e2.getX() < e1.getX() ? position + 1 : position - 1;
				if (next >= 0 && next < count) {
					position = next;
					listener.onChange(position);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
