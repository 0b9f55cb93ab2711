package app.extensions.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Launches block on the IO dispatcher; an exception it throws goes to onError instead of the scope.
 */
fun CoroutineScope.launchCatching(
    onError: (Exception) -> Unit,
    block: suspend CoroutineScope.() -> Unit
): Job = launch {
    // onError runs in the launching scope's context, not on IO. CancellationException is an
    // Exception too, so a cancelled block also reaches onError.
    try {
        withContext(Dispatchers.IO, block)
    } catch (ex: Exception) {
        onError(ex)
    }
}
