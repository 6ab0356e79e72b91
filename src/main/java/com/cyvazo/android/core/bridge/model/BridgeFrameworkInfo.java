/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvazo.android.core.bridge.model;

public class BridgeFrameworkInfo {
}
