/*
 * Contract for getting framework info asynchronously: an implementation delivers a
 * BridgeFrameworkInfo through the Kotlin callback.
 */
package com.cyvazo.android.core.bridge;

import com.cyvazo.android.core.bridge.model.BridgeFrameworkInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface BridgeInterface {
    void obtainFrameworkInfo(@NotNull Function1<? super BridgeFrameworkInfo, Unit> callback);
}
