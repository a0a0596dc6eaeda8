// Stand-in for the hybrid-app runtime's io.dcloud.uts number helpers (UTSNumber, numberEquals, Number operators).
package io.dcloud.uts

/** A script number made from a native one. */
class UTSNumber {
    companion object {
        fun from(value: Int): Number = value
    }
}

private fun Number.isWhole() = this is Int || this is Long || this is Short || this is Byte

/** Script equality of two numbers of any boxed types (1 == 1L == 1.0). */
fun numberEquals(a: Number, b: Number): Boolean =
    if (a.isWhole() && b.isWhole()) a.toLong() == b.toLong() else a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int =
    if (isWhole() && other.isWhole()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

operator fun Number.minus(other: Number): Number = when {
    this is Int && other is Int -> this - other
    isWhole() && other.isWhole() -> toLong() - other.toLong()
    else -> toDouble() - other.toDouble()
}

operator fun Number.dec(): Number = minus(1)
