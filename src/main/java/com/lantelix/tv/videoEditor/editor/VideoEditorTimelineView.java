/*
 * Draws a horizontal strip of square thumbnails taken from a video. When the view's width changes,
 * extractFrames samples enough evenly spaced frames to cover that width on a TaskRunner worker,
 * then hands them to the main thread, where onDraw paints them left to right. setVideo needs to
 * run before the width is first set, because the worker reads videoUri when it starts. An
 * increasing extraction id drops results from an older width once a newer extraction has begun.
 */
package com.lantelix.tv.videoEditor.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.lantelix.tv.R;
import com.lantelix.tv.videoEditor.editor.task.TaskRunner;
import com.lantelix.tv.videoEditor.editor.task.UiDispatcher;

public class VideoEditorTimelineView extends View
{
	private Uri videoUri;

	private int frameHeight;
	private LongSparseArray<Bitmap> frames = null;
	/**
	 * Bumped on each extraction; a finished extraction is shown only if its captured id still
	 * equals this value.
	 */
	private int latestExtractionId = 0;

	public VideoEditorTimelineView(@NonNull final Context context, final AttributeSet attr)
	{
		this(context, attr, 0);
	}

	public VideoEditorTimelineView(@NonNull final Context context, final AttributeSet attr, final int style)
	{
		super(context, attr, style);

		readFrameHeight();
	}

	private void extractFrames(final int targetWidth)
	{
		// Incremented here and compared in a runnable posted to the main thread, so both accesses
		// happen on the main thread.
		final int extractionId = ++latestExtractionId;
		TaskRunner.execute(new TaskRunner.Task("", 0, "")
		{
			@Override
			public void doWork()
			{
				try
				{
					final LongSparseArray<Bitmap> frames = new LongSparseArray<>();

					final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try
					{
						retriever.setDataSource(getContext(), videoUri);

						final String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						// Duration metadata is in milliseconds; multiplying by 1000 gives the
						// microseconds getFrameAtTime expects.
						final long videoLengthInUs = Integer.parseInt(time) * 1000L;

						final int frameWidth = frameHeight;
						final int frameHeight = frameWidth;
						// Example: a 1000 px width with 120 px frames gives ceil(8.33) = 9 frames,
						// and a 60 000 ms video gives an interval of 60 000 000 / 9 = 6 666 666
						// µs, so the last frame is taken near 53.3 s. Rounding up lets a final,
						// partly visible frame fill the end of the strip.
						final int frameCount = (int) Math.ceil((float) targetWidth / (float) frameWidth);
						final long interval = videoLengthInUs / frameCount;
						for (int i = 0; i < frameCount; ++i)
						{
							final long timeUs = i * interval;
							// OPTION_CLOSEST_SYNC returns the nearest key frame, so neighbouring
							// times can yield the same picture.
							Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
							// If scaling throws, the unscaled (or null) frame is stored as it was
							// returned.
							try
							{
								frame = Bitmap.createScaledBitmap(frame, frameWidth, frameHeight, false);
							}
							catch (final Exception e)
							{
								e.printStackTrace();
							}
							frames.put(i, frame);
						}
					}
					finally
					{
						// Released in finally so the retriever's native resources are freed even
						// when reading fails.
						retriever.release();
					}

					UiDispatcher.post("", new Runnable()
					{
						@Override
						public void run()
						{
							if (extractionId == latestExtractionId)
							{
								showFrames(frames);
							}
						}
					}, 0);
				}
				catch (final Throwable exception)
				{
					// Any failure on the worker, such as a missing duration or an unreadable
					// source, is passed to the process's default uncaught-exception handler.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
				}
			}
		});
	}

	private void readFrameHeight()
	{
		frameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
	}

	private void showFrames(@NonNull final LongSparseArray<Bitmap> frames)
	{
		UiDispatcher.post("", new Runnable()
		{
			@Override
			public void run()
			{
				VideoEditorTimelineView.this.frames = frames;
				invalidate();
			}
		}, 0);
	}

	@Override
	protected void onDraw(@NonNull final Canvas canvas)
	{
		super.onDraw(canvas);

		if (frames != null)
		{
			canvas.save();

			int x = 0;
			// Keys are 0..n-1 as put during extraction, so lookup by loop index visits frames in
			// time order; null entries are skipped without advancing x.
			for (int i = 0; i < frames.size(); i++)
			{
				final Bitmap bitmap = frames.get(i);
				if (bitmap != null)
				{
					canvas.drawBitmap(bitmap, x, 0, null);
					x += bitmap.getWidth();
				}
			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int width = View.resolveSizeAndState(
				getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
				widthMeasureSpec, 1);
		// Height asks for the thumbnail size plus vertical padding; width comes mostly from the
		// parent's spec.
		final int height = View.resolveSizeAndState(
				getPaddingBottom() + getPaddingTop() + frameHeight,
				heightMeasureSpec, 1);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The first layout has oldw 0, so any positive initial width starts an extraction, while
		// height-only changes keep the current frames.
		if (w != oldw)
		{
			extractFrames(w);
		}
	}

	public void setVideo(@NonNull final Uri uri)
	{
		videoUri = uri;
	}
}
