// Renamed kotlinx.coroutines names, as the app's Kotlin files call them, passed on to the real
// coroutines library.
package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

/** Renamed CoroutineScope. */
typealias e0 = CoroutineScope

/** Renamed Job. */
typealias l1 = Job

/** Renamed Dispatchers: b() is IO, c() is Main. */
object u0 {
    fun b(): CoroutineDispatcher = Dispatchers.IO

    fun c(): MainCoroutineDispatcher = Dispatchers.Main
}

/** Renamed Job factory: b() is Job(). */
object p1 {
    fun b(): CompletableJob = Job()
}

/** Renamed Dispatchers.IO. */
fun Dispatchers.b(): CoroutineDispatcher = Dispatchers.IO

/** Renamed Dispatchers.Main. */
fun Dispatchers.c(): MainCoroutineDispatcher = Dispatchers.Main

/** Renamed launch(context) { }. */
fun CoroutineScope.d(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launch(context, block = block)

/** Renamed coroutineScope { }. */
suspend fun <R> b(block: suspend CoroutineScope.() -> R): R = coroutineScope(block)
