package com.cyvazo.sdk.wireframe.model

/**
 * How many stored frames WireframeManager keeps.
 */
sealed class WireframeHistoryLimit {

    /**
     * Keeps the frames captured within the last duration ms.
     */
    class Duration(val duration: Long) : WireframeHistoryLimit()

    /**
     * Keeps the newest count frames.
     */
    class Count(val count: Int) : WireframeHistoryLimit()
}
