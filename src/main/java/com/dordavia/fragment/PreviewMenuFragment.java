/*
 * A menu of preview actions whose buttons all share one click handler that forwards to a
 * PreviewMenuListener, plus a cancel button that triggers the host's back handling. selectedId
 * records which action is still open: handleBack returns 1 while one is, and otherwise calls
 * onCancel and returns -1. setDisabled can be called before or after the view exists, because the
 * flag is applied at once when rootView is set and again in onViewCreated.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dordavia.R;

public class PreviewMenuFragment extends BaseFragment implements View.OnClickListener {
	private PreviewMenuListener listener;
	/**
	 * Kept so a state set before the view exists can be applied in onViewCreated.
	 */
	private boolean disabled = false;

	public static PreviewMenuFragment newInstance() {
		Bundle args = new Bundle();
		PreviewMenuFragment fragment = new PreviewMenuFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Affects only reverse, trim, volume and speed; every other item stays enabled.
	 */
	private void disableTimeItems() {
		findView(R.id.preview_reverse).setEnabled(false);
		findView(R.id.preview_trim).setEnabled(false);
		findView(R.id.preview_volume).setEnabled(false);
		findView(R.id.preview_speed).setEnabled(false);
	}

	private void enableTimeItems() {
		findView(R.id.preview_reverse).setEnabled(true);
		findView(R.id.preview_trim).setEnabled(true);
		findView(R.id.preview_volume).setEnabled(true);
		findView(R.id.preview_speed).setEnabled(true);
	}

	/**
	 * -1 means no action is open; any other value is the id of the last tapped view that was not
	 * reset.
	 */
	private int selectedId = -1;

	public int getSelectedId() {
		return selectedId;
	}

	/**
	 * After this, handleBack no longer returns 1 and falls through to onCancel.
	 */
	public void clearSelection() {
		this.selectedId = -1;
	}

	/**
	 * Each click on a menu item is forwarded to one of these methods. onCancel is called only from
	 * handleBack, and onMask only for the mask view.
	 */
	public interface PreviewMenuListener {
		void onEdit();

		void onReplace();

		void onRotate();

		void onFlipHorizontal();

		void onToning();

		void onTrim();

		void onFlipVertical();

		void onAlpha();

		void onSpeed();

		void onVolume();

		void onBeauty();

		void onMask();

		void onMixedMode();

		void onCutout();

		void onCancel();

		void onDelete();

		void onFilter();
	}

	public void setListener(PreviewMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * If the view is not built yet, only the flag is stored and onViewCreated applies it later.
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		if (rootView != null) {
			if (disabled) {
				disableTimeItems();
			} else enableTimeItems();
		}
	}

	@Override
	public void onClick(View v) {

		// With no listener the click is ignored and selectedId is not changed.
		if (listener == null) {
			return;
		}
		// The id is stored before dispatch. Actions that finish at once (edit, trim, rotate,
		// flips, delete, replace) and items with no action (effect, reverse, anim) reset it to -1
		// afterwards; the others leave it set.
		selectedId = v.getId();
		if (selectedId == R.id.preview_toning) {
			listener.onToning();
		} else if (selectedId == R.id.preview_filter) {
			listener.onFilter();
		} else if (selectedId == R.id.preview_effect) {
			resetSelectionState();
		} else if (selectedId == R.id.preview_edit) {
			listener.onEdit();
			resetSelectionState();
		} else if (selectedId == R.id.preview_speed) {
			listener.onSpeed();
		} else if (selectedId == R.id.preview_reverse) {
			resetSelectionState();
		} else if (selectedId == R.id.preview_trim) {
			listener.onTrim();
			resetSelectionState();
		} else if (selectedId == R.id.preview_volume) {
			listener.onVolume();
		} else if (selectedId == R.id.preview_rotate) {
			listener.onRotate();
			resetSelectionState();
		} else if (selectedId == R.id.preview_flip_vertical) {
			listener.onFlipVertical();
			resetSelectionState();
		} else if (selectedId == R.id.preview_flip_horizontal) {
			listener.onFlipHorizontal();
			resetSelectionState();
		} else if (selectedId == R.id.preview_alpha) {
			listener.onAlpha();
		} else if (selectedId == R.id.preview_delete) {
			listener.onDelete();
			resetSelectionState();
		} else if (selectedId == R.id.preview_replace) {
			listener.onReplace();
			resetSelectionState();
		} else if (selectedId == R.id.preview_anim) {
			resetSelectionState();
		} else if (selectedId == R.id.preview_beauty) {
			listener.onBeauty();
		} else if (selectedId == R.id.preview_mixed_mode) {
			listener.onMixedMode();
		} else if (selectedId == R.id.preview_cutout) {
			listener.onCutout();
		} else if (selectedId == R.id.mask) {
			listener.onMask();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
		// Listeners are bound right after rootView is set, because findView looks up the views it
		// holds.
		rootView = inflater.inflate(R.layout.fragment_preview_menu, container, false);
		bindClickListeners();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Applies whatever setDisabled stored before the view existed.
		if (disabled) {
			disableTimeItems();
		} else enableTimeItems();
	}

	/**
	 * Every menu item uses this fragment's onClick; only the cancel button gets its own handler.
	 */
	private void bindClickListeners() {
		findView(R.id.preview_toning).setOnClickListener(this);
		findView(R.id.preview_filter).setOnClickListener(this);
		findView(R.id.preview_effect).setOnClickListener(this);
		findView(R.id.preview_edit).setOnClickListener(this);
		findView(R.id.preview_speed).setOnClickListener(this);
		findView(R.id.preview_reverse).setOnClickListener(this);
		findView(R.id.preview_trim).setOnClickListener(this);
		findView(R.id.preview_volume).setOnClickListener(this);
		findView(R.id.preview_rotate).setOnClickListener(this);
		findView(R.id.preview_flip_vertical).setOnClickListener(this);
		findView(R.id.preview_flip_horizontal).setOnClickListener(this);
		findView(R.id.preview_delete).setOnClickListener(this);
		findView(R.id.preview_alpha).setOnClickListener(this);
		findView(R.id.preview_replace).setOnClickListener(this);
		findView(R.id.preview_anim).setOnClickListener(this);
		findView(R.id.preview_beauty).setOnClickListener(this);
		findView(R.id.preview_mixed_mode).setOnClickListener(this);
		findView(R.id.preview_cutout).setOnClickListener(this);
		findView(R.id.mask).setOnClickListener(this);
		// Calls the host's back handling. Any exception, such as one from a missing host activity,
		// is printed instead of being thrown.
		findView(R.id.rb_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					getHostActivity().onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void resetSelectionState() {
		clearSelection();
	}

	/**
	 * After tapping speed (not reset), back returns 1 and onCancel is not called. After rotate
	 * (reset to -1), back calls onCancel and returns -1.
	 */
	@Override
	public int handleBack() {
		if (selectedId != -1) {
			return 1;
		}

		if (listener != null) {
			listener.onCancel();
		}

		return -1;
	}
}
