/*
 * Callback that applies a lookup index to a filter config and reports the current index.
 */
package com.dordavia.fragment.host;

import com.alvaza.models.VisualFilterConfig;

public interface LookupFilterCallback {
	public void changeFilterLookup(VisualFilterConfig currentFilter, int lookupIndex);
	public int getCurrentLookupIndex();
}
