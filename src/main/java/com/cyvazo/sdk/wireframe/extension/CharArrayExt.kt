/*
 * Scans a CharArray over the half-open range [startIndex, endIndex) for whitespace: a blank test,
 * and the first and last non-whitespace positions. The position lookups return null when the range
 * holds only whitespace, and an empty range counts as blank.
 */
package com.cyvazo.sdk.wireframe.extension

internal fun CharArray.isBlank(
    startIndex: Int = 0,
    endIndex: Int = size
): Boolean {
    for (i in startIndex until endIndex) {
        if (!this[i].isWhitespace()) {
            return false
        }
    }
    return true
}

internal fun CharArray.getFirstNonWhitespaceCharIndex(
    startIndex: Int = 0,
    endIndex: Int = size
): Int? {
    for (i in startIndex until endIndex) {
        if (!this[i].isWhitespace()) {
            return i
        }
    }
    return null
}

internal fun CharArray.getLastNonWhitespaceCharIndex(
    startIndex: Int = 0,
    endIndex: Int = size
): Int? {
    for (i in (startIndex until endIndex).reversed()) {
        if (!this[i].isWhitespace()) {
            // Returns an exclusive end, one past the match; for "ab  " this is 2, which suits use
            // as an until or substring bound.
            return i + 1
        }
    }
    return null
}
