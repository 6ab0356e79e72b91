/*
 * One process-wide set of plain mutable counters; lastFrameStats reads as zeros until an
 * extraction finishes.
 */
package com.cyvazo.sdk.wireframe.stats

/**
 * Counters of the running extraction; the extractor resets them when it starts and keeps their
 * snapshot in lastFrameStats when it ends.
 */
internal object StatsCollector {

    var drawablesCount = 0
    var drawablesTime = 0L
    var lastFrameStats = FrameStats(0, 0L)
}
