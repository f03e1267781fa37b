/*
 * Builds a fixed list of eleven lookup filter choices, indices 0 to 10, when constructed. Each
 * index above 0 has its bundled png copied to a file path, and the item carries that path; index 0
 * keeps a null path. getItems and the public field return the same list, so a change made through
 * either one is seen by the other.
 */
package com.dordavia.fragment.host;

import android.content.Context;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dordavia.R;
import com.dordavia.model.LookupFilterItem;
import com.dordavia.utils.PathUtils;

import java.util.ArrayList;

public class LookupFilterList {
	private Context context;
	public ArrayList<LookupFilterItem> items = new ArrayList<>();
	
	public LookupFilterList(Context context) {
		loadItems(context);
	}
	
	private void loadItems(Context context) {
		// Must be set before any addItem call, because addItem reads the context for assets and
		// strings.
		this.context = context;
		// Clearing first keeps a repeated load from adding duplicate entries.
		items.clear();
		addItem(0, R.drawable.camare_filter_0, R.string.none);
		addItem(1, R.drawable.lookup1, R.string.lookup1);
		addItem(2, R.drawable.lookup2, R.string.lookup2);
		addItem(3, R.drawable.lookup3, R.string.lookup3);
		addItem(4, R.drawable.lookup4, R.string.lookup4);
		addItem(5, R.drawable.lookup5, R.string.lookup5);
		addItem(6, R.drawable.lookup6, R.string.lookup6);
		addItem(7, R.drawable.lookup7, R.string.lookup7);
		addItem(8, R.drawable.lookup8, R.string.lookup8);
		addItem(9, R.drawable.lookup9, R.string.lookup9);
		addItem(10, R.drawable.lookup10, R.string.lookup10);
	}
	
	// copies the lookup image out of the assets; index 0 has no image
	private void addItem(int assetLookupIndex, int resId, int stringId) {
		String fxFileName = null;
		if (assetLookupIndex > 0) {
			String lookupName = "lookup" + assetLookupIndex;
			String path = PathUtils.getFilePath(lookupName, "png");
			CoreUtils.assetRes2File(context.getAssets(), "filter/lookup/" + lookupName + ".png", path);
			fxFileName = path;
		}
		
		LookupFilterItem item = new LookupFilterItem(assetLookupIndex, resId, context.getString(stringId));
		item.setPath(fxFileName);
		items.add(item);
	}
	
	public ArrayList<LookupFilterItem> getItems() {
		return items;
	}
}
