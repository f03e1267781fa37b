/*
 * Declares onUploaded, which receives a result code, result and message strings, a DraftItem, a
 * DraftStore and a position.
 */
package com.lantelix.tv.services;

import com.lantelix.tv.drafts.DraftItem;
import com.lantelix.tv.drafts.DraftStore;

public interface UploadCallback {
    public void onUploaded(int resultCode, String result, String msg, DraftItem draftItem, DraftStore draftStore, int pos);
}
