/*
 * Lifecycle-gated launch helpers: each waits for the named lifecycle state, runs block on
 * Dispatchers.IO, and catches any Exception by printing it and passing it to onError. Only the
 * created variant hops to Dispatchers.Main for onError and then cancels itself.
 */
package app.extensions

import androidx.lifecycle.LifecycleCoroutineScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

fun LifecycleCoroutineScope.launchIOWhenCreated(
    onError: (Exception) -> Unit = {},
    block: suspend CoroutineScope.() -> Unit
) = launchWhenCreated {
    try {
        withContext(Dispatchers.IO, block)
    } catch (ex: Exception) {
        ex.printStackTrace()
        withContext(Dispatchers.Main) { onError(ex) }
        // Ends the launched Job as cancelled, carrying the failure's message, instead of
        // completing normally.
        cancel(CancellationException(ex.message))
    }
}

fun LifecycleCoroutineScope.launchIOWhenResumed(
    onError: (Exception) -> Unit = {},
    block: suspend CoroutineScope.() -> Unit
) = launchWhenResumed {
    try {
        withContext(Dispatchers.IO, block)
    } catch (ex: Exception) {
        ex.printStackTrace()
        // Runs on the launching scope's context, since withContext has already returned.
        onError(ex)
    }
}

fun LifecycleCoroutineScope.launchIOWhenStarted(
    onError: (Exception) -> Unit = {},
    block: suspend CoroutineScope.() -> Unit
) = launchWhenStarted {
    try {
        withContext(Dispatchers.IO, block)
    } catch (ex: Exception) {
        ex.printStackTrace()
        onError(ex)
    }
}
