package com.lantelix.tv.fragment

import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.lantelix.tv.application.Lantelix

class ForYouVideoFragmentCacheFactory : DataSource.Factory {
    override fun createDataSource(): DataSource {
        // Each call returns a new instance built from Lantelix.appContext.
        return AssetDataSource(Lantelix.appContext)
    }
}
