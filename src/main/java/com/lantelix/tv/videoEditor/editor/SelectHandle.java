/*
 * Builds and holds the pair of drag handles for a selection range. createHandles decodes one
 * bitmap per handle and caches its pixel size, and callers then move each handle through its
 * position and x/y offsets. Instances come only from the factory, so every handle has a bitmap and
 * a size.
 */
package com.lantelix.tv.videoEditor.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.lantelix.tv.R;

import java.util.List;
import java.util.Vector;

public class SelectHandle
{
	private int width;
	private int height;

	/**
	 * 0 for the handle drawn with the left drawable, 1 for the one drawn with the right drawable.
	 */
	private int index;
	private float position;
	private float offsetY = 0f;
	private float offsetX = 0f;

	private Bitmap bitmap;

	private SelectHandle()
	{

	}

	private int getHeight()
	{
		return height;
	}

	/**
	 * Reads element 0, so an empty list throws IndexOutOfBoundsException; the second handle's size
	 * comes from its own bitmap and is not consulted here.
	 */
	public static int getFirstHeight(@NonNull final List<SelectHandle> handles)
	{
		return handles.get(0).getHeight();
	}

	public static int getFirstWidth(@NonNull final List<SelectHandle> handles)
	{
		return handles.get(0).getWidth();
	}

	@NonNull
	public static List<SelectHandle> createHandles(Resources resources)
	{
		final List<SelectHandle> handles = new Vector<>();
		for (int i = 0; i < 2; i++)
		{
			SelectHandle handle = new SelectHandle();
			handle.setIndex(i);
			if (i == 0)
			{
				handle.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.select_handle_left));
			}
			else
			{
				handle.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.select_handle_right));

			}
			handles.add(handle);
		}
		return handles;
	}

	/**
	 * Width and height are copied here so that later size reads do not touch the bitmap.
	 */
	private void setBitmap(@NonNull final Bitmap bitmap)
	{
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	private void setIndex(final int value)
	{
		this.index = value;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public int getIndex()
	{
		return index;
	}

	public float getPosition()
	{
		return position;
	}

	public float getOffsetY()
	{
		return offsetY;
	}

	public float getOffsetX()
	{
		return offsetX;
	}

	public int getWidth()
	{
		return width;
	}

	public void setPosition(final float position)
	{
		this.position = position;
	}

	public void setOffsetY(final float offsetY)
	{
		this.offsetY = offsetY;
	}

	public void setOffsetX(final float offsetX)
	{
		this.offsetX = offsetX;
	}
}
