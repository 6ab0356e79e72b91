package com.cyvazo.sdk.common.utils.extensions

/**
 * Formats a colour as #AARRGGBB.
 */
internal fun Int.toArgbHexString(): String = "#%08X".format(this)
