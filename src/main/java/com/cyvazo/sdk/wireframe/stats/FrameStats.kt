package com.cyvazo.sdk.wireframe.stats

/**
 * The drawables measured while one frame was extracted and the time it took, in ns.
 */
data class FrameStats(val drawablesCount: Int, val drawablesTime: Long)
