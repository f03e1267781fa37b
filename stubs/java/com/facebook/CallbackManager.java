// Stand-in for the Facebook SDK's CallbackManager; the app never starts a Facebook login, so no result is ever its.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
