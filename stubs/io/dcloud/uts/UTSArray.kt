// Stand-in for the hybrid-app runtime's io.dcloud.uts.UTSArray (a script's Array).
package io.dcloud.uts

/**
 * A script array: a java.util.ArrayList (so it passes as a List) with the script members the
 * plug-ins use. Indexes and lengths may be any Number.
 */
open class UTSArray<E> : ArrayList<E> {
    constructor() : super()
    constructor(items: Collection<E>) : super(items)

    companion object {
        fun <T> ofAll(vararg items: T): UTSArray<T> = UTSArray(items.asList())
    }

    /** The element count; setting a smaller one drops the elements past it. */
    var length: Number
        get() = size
        set(value) {
            val n = value.toInt().coerceAtLeast(0)
            if (n < size) subList(n, size).clear()
        }

    operator fun get(index: Number): E = get(index.toInt())

    /** Appends the items; gives the new length. */
    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    fun includes(element: E): Boolean = contains(element)

    /** Removes deleteCount elements from start (a negative start counts from the end); gives them. */
    fun splice(start: Number, deleteCount: Number): UTSArray<E> {
        var from = start.toInt()
        if (from < 0) from = (size + from).coerceAtLeast(0)
        from = from.coerceAtMost(size)
        val to = (from + deleteCount.toInt().coerceAtLeast(0)).coerceAtMost(size)
        val range = subList(from, to)
        val removed = UTSArray<E>(range)
        range.clear()
        return removed
    }

    /** Calls callback for each element, by index, so the callback may change the array. */
    fun forEach(callback: (E) -> Unit) {
        var i = 0
        while (i < size) {
            callback(get(i))
            i++
        }
    }
}
