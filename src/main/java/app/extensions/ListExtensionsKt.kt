/*
 * Replaces each list element with mutator's result in place, writing back only values not equal to
 * the old ones.
 */
package app.extensions

inline fun <T> MutableList<T>.mapInPlace(mutator: (T) -> T) {
    val iterator = this.listIterator()
    while (iterator.hasNext()) {
        val oldValue = iterator.next()
        val newValue = mutator(oldValue)
        if (oldValue != newValue) {
            iterator.set(newValue)
        }
    }
}
