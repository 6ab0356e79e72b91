package com.cyvazo.sdk.wireframe.model

import com.cyvazo.sdk.wireframe.stats.FrameStats

/**
 * A captured frame with the statistics of its capture.
 */
class FrameData(val frame: Wireframe.Frame, val stats: FrameStats)
