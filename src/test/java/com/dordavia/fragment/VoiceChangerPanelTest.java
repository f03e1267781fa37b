/*
 * Robolectric tests that open an editor in a fresh temporary folder, show its voice panel and
 * drive it the way a user would. They tap rows of the filter list through tapEntry, drag the pitch
 * slider, and press sure or cancel. After each step they check the sound effect id, the music
 * pitch or the audio filter strength that ends up on the edited video. The main looper is idled
 * after clicks so that work the panel posts has run before anything is asserted.
 */
package com.dordavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MusicFilterType;
import com.dordavia.EditorATestSupport;
import com.dordavia.EditorTestSupport;
import com.dordavia.R;
import com.dordavia.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The voice changer's choice (a preset or a custom pitch) becomes the video's voice. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChangerPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a row straight from the list's adapter (view type 0), binds it to the wanted position
     * and clicks it, so a row can be tapped whether or not layout has placed it on screen. The raw
     * adapter type is why the unchecked and rawtypes warnings are suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void tapEntry(MusicEffectFragment panel, int position) {
        RecyclerView list = panel.getView().findViewById(R.id.recyclerViewFilter);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
        // Runs whatever the click posted to the main thread, so callers can assert right after
        // tapping.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetAndCustomPitchReachTheVideo() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        EditorTestSupport.clickShown(editor, R.id.rb_voice);
        MusicEffectFragment panel = (MusicEffectFragment) editor.getPanel();

        // entry 3 is the girl's voice
        tapEntry(panel, 3);
        // The video stores the chosen voice as the enum's ordinal, so the test compares ordinals
        // rather than enum values.
        assertEquals(MusicFilterType.MUSIC_FILTER_GIRL.ordinal(), editor.getEditVideo().getSoundEffectId());

        // entry 0 opens the pitch slider; sure keeps the pitch
        tapEntry(panel, 0);
        View pitchPanel = panel.getView().findViewById(R.id.pitchParent);
        assertEquals(View.VISIBLE, pitchPanel.getVisibility());
        // The slider's progress maps to pitch as progress / 100: dragging to 75 gives the 0.75
        // asserted below.
        EditorATestSupport.drag((SeekBar) panel.getView().findViewById(R.id.sbarPitch), 75);
        panel.getView().findViewById(R.id.ivSure).performClick();
        assertEquals(View.GONE, pitchPanel.getVisibility());
        assertEquals(0.75f, editor.getEditVideo().getMusicPitch(), 0.001f);
        // Keeping a custom pitch replaces the girl preset chosen earlier with the custom id.
        assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal(), editor.getEditVideo().getSoundEffectId());

        // With the pitch slider already closed, a second sure closes the whole voice panel.
        panel.getView().findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.getPanel());
    }

    @Test
    public void backFromThePitchSliderPutsTheKeptPitchBack() throws Exception {
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        EditorTestSupport.clickShown(editor, R.id.rb_voice);
        MusicEffectFragment panel = (MusicEffectFragment) editor.getPanel();
        // The slider is looked up once and reused, because the same view serves both openings of
        // the pitch panel.
        SeekBar pitch = panel.getView().findViewById(R.id.sbarPitch);
        tapEntry(panel, 0);
        EditorATestSupport.drag(pitch, 30);
        panel.getView().findViewById(R.id.ivSure).performClick();

        tapEntry(panel, 0);
        EditorATestSupport.drag(pitch, 90);
        panel.getView().findViewById(R.id.ivCancel).performClick();
        // Cancel restores the kept 30, not the 90 just dragged, on both the slider and the video's
        // pitch.
        assertEquals(30, pitch.getProgress());
        assertEquals(0.30f, editor.getEditVideo().getMusicPitch(), 0.001f);
    }

    @Test
    public void backFromThePitchSliderPutsBackAKeptPitchOfZero() throws Exception {
        // Same flow with a kept pitch of 0, so zero must be restored as a real value rather than
        // treated as nothing kept.
        VideoEditActivity editor = EditorTestSupport.openEditor(folder.getRoot(), 30);
        EditorTestSupport.clickShown(editor, R.id.rb_voice);
        MusicEffectFragment panel = (MusicEffectFragment) editor.getPanel();
        SeekBar pitch = panel.getView().findViewById(R.id.sbarPitch);
        tapEntry(panel, 0);
        EditorATestSupport.drag(pitch, 0);
        panel.getView().findViewById(R.id.ivSure).performClick();

        // the slider is heard a moment after it moves, then back drops it
        tapEntry(panel, 0);
        EditorATestSupport.drag(pitch, 90);
        // Waiting 200 ms lets the delayed preview apply: progress 90 shows up as filter strength
        // 0.9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0.9f, editor.getEditVideo().getExtVirtualVideo().getAudioFilterState().getStrength(), 0.001f);
        panel.getView().findViewById(R.id.ivCancel).performClick();
        assertEquals(0, pitch.getProgress());
        // After cancel the filter strength drops back to the kept 0.
        assertEquals(0f, editor.getEditVideo().getExtVirtualVideo().getAudioFilterState().getStrength(), 0.001f);
    }
}
