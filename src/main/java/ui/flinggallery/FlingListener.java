/*
 * Declares a callback that receives an int position whenever something changes.
 */
package ui.flinggallery;

public interface FlingListener {
	public void onChange(int position);
}
