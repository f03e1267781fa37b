// Renamed kotlin.coroutines.CoroutineContext, as the app's Kotlin files name it.
package g.z

import kotlin.coroutines.CoroutineContext

typealias g_2 = CoroutineContext
