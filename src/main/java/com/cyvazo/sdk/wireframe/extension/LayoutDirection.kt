/*
 * Layout directions paired with integer constants, 0 and 1.
 */
package com.cyvazo.sdk.wireframe.extension

internal enum class LayoutDirection(val constant: Int) {
    LTR(0), RTL(1)
}
