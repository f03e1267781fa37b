package com.lantelix.tv.fragment

import com.google.android.exoplayer2.w2.g_2
import com.google.android.exoplayer2.w2.p
import com.lantelix.tv.application.Lantelix

class ForYouVideoFragmentCacheFactory : p.a {
    override fun a(): p {
        // Each call returns a new instance built from Lantelix.appContext.
        return g_2(Lantelix.appContext)
    }
}
