/*
 * Callbacks for one seek-bar handle's drag as it starts, moves, ends or is cancelled, each given
 * the handle's index and current value.
 */
package com.lantelix.tv.videoEditor.editor.seekbar;

import com.lantelix.tv.videoEditor.editor.VideoEditorSeekBarView;

public interface SeekBarListener
{

	void onDragStart(VideoEditorSeekBarView seekBar, int handleIndex, float value);

	void onDragMove(VideoEditorSeekBarView seekBar, int handleIndex, float value);

	void onDragEnd(VideoEditorSeekBarView seekBar, int handleIndex, float value);

	void onDragCancel(VideoEditorSeekBarView seekBar, int handleIndex, float value);
}
