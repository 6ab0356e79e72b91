/*
 * Bridge object whose handle method page JavaScript can call; it passes the string unchanged to
 * the callback.
 */
package com.dravalor.liblite.securecode;

import android.webkit.JavascriptInterface;

public class JSAuth3DsObject {
    private Auth3DsCallback callback;

    public JSAuth3DsObject(Auth3DsCallback callback){
        this.callback = callback;
    }

    @JavascriptInterface
    public void handle(String result) {
        callback.onResult(result);
    }
}
