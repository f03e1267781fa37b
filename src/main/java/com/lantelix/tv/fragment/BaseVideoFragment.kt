package com.lantelix.tv.fragment

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the feed's video pages: a Fragment that is also the CoroutineScope its launch calls
 * run in (the page gives the coroutine context).
 */
abstract class BaseVideoFragment : Fragment(), CoroutineScope
