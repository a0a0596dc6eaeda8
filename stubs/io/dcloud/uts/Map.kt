// Stand-in for the hybrid-app runtime's io.dcloud.uts.Map (a script's Map).
package io.dcloud.uts

/**
 * A script Map: a java.util.LinkedHashMap (insertion order; passes as a kotlin Map) with the script
 * members the plug-ins use. forEach gives (value, key), as in script.
 */
open class Map<K, V> : LinkedHashMap<K, V>() {

    /** Removes key; true if it was there. */
    fun delete(key: K): Boolean {
        if (!containsKey(key)) return false
        remove(key)
        return true
    }

    /** Calls callback(value, key) for each entry, over a copy, so the callback may change the map. */
    fun forEach(callback: (value: V, key: K) -> Unit) {
        for (entry in ArrayList(entries)) callback(entry.value, entry.key)
    }
}
