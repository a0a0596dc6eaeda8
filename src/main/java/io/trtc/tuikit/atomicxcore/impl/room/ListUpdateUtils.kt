package io.trtc.tuikit.atomicxcore.impl.room

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// Replaces the element whose key matches the key of [item], or appends [item] when there is none.
fun <T> MutableStateFlow<List<T>>.upsert(item: T, keySelector: (T) -> Any) {
    update {
        // Keys are compared with equals; only the first match is replaced, so later elements with
        // the same key stay.
        val index = it.indexOfFirst { element -> keySelector(element) == keySelector(item) }
        if(index == -1) {
            it + item
        } else {
            // The new value is a copy, so the previous list is never changed in place.
            it.toMutableList().apply {
                this[index] = item
            }
        }
    }
}

fun <T> MutableStateFlow<List<T>>.addItem(item: T, keySelector: (T) -> Any) = upsert(item, keySelector)

fun <T> MutableStateFlow<List<T>>.upsertFirstMatchingAtEnd(item: T, keySelector: (T) -> Any) = upsert(item, keySelector)

// Replaces the first element whose key matches the key of [item]; without a match the list stays.
fun <T> MutableStateFlow<List<T>>.replaceFirstMatching(item: T, keySelector: (T) -> Any) {
    update { list ->
        val index = list.indexOfFirst { keySelector(it) == keySelector(item) }
        if (index == -1) list else list.toMutableList().apply { this[index] = item }
    }
}
