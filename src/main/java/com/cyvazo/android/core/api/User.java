/*
 * Namespace holding only a listener with one callback that takes a URL.
 */
package com.cyvazo.android.core.api;

import java.net.URL;

public final class User {
    public interface Listener {
        void onUrlChanged(URL url);
    }
}
