/*
 * Gives the same whitespace scans for any CharSequence over [startIndex, endIndex). An
 * all-whitespace or empty range is blank, and both position lookups then return null.
 */
package com.cyvazo.sdk.wireframe.extension

internal fun CharSequence.isBlank(
    startIndex: Int = 0,
    endIndex: Int = length
): Boolean {
    for (i in startIndex until endIndex) {
        if (!this[i].isWhitespace()) {
            return false
        }
    }
    return true
}

internal fun CharSequence.getFirstNonWhitespaceCharIndex(
    startIndex: Int = 0,
    endIndex: Int = length
): Int? {
    for (i in startIndex until endIndex) {
        if (!this[i].isWhitespace()) {
            return i
        }
    }
    return null
}

internal fun CharSequence.getLastNonWhitespaceCharIndex(
    startIndex: Int = 0,
    endIndex: Int = length
): Int? {
    for (i in (startIndex until endIndex).reversed()) {
        if (!this[i].isWhitespace()) {
            // Returns one past the last non-whitespace char, so " x " gives 2 and the result can
            // serve directly as an end index.
            return i + 1
        }
    }
    return null
}
