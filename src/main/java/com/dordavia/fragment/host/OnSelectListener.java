/*
 * Selection callback whose volume default passes the volume on as a position.
 */
package com.dordavia.fragment.host;

public interface OnSelectListener {
	public void onSelect(int position);

	default void onOriginalVolumeChanged(int volume) {
		onSelect(volume);
	}
}
