/*
 * Callback pair for a chooser: either a picked target with its data, or a dismissal.
 */
package com.lantelix.tv.utilities;

import android.content.pm.ResolveInfo;
import android.os.Bundle;

public interface ChooserCallback {
    void onTargetChosen(Bundle data, ResolveInfo item);

    void onDismiss();
}
