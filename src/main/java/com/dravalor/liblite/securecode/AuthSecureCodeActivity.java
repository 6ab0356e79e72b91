/*
 * Runs a card's 3-D Secure check in a WebView and reports the outcome to the starting activity
 * through setResult. onCreate reads the SecureCodeState and shows a loading dialog. It then asks
 * secureCodeApi for the card's validation page. The response is either shown as ready HTML or
 * turned into an auto-submitted POST form. The page ends the flow by calling handle on the
 * JavaScript object named "Nix". Result code 2 returns the updated state, 1 returns ERR and LOC
 * extras, and 3 means a back press. The statics must be set before launch.
 */
package com.dravalor.liblite.securecode;

import app.nix.api.NixApi;
import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.PinException;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.activity.LibLiteLoading;
import com.dravalor.liblite.endpoint.Endpoint;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCodeResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSecureCodeURLResponse;

public class AuthSecureCodeActivity extends FragmentActivity {

    private SecureCodeState secureCodeState;
    private WebView webView;
    private LibLiteLoading loadingDialog;
    public static MTCodeResponse codeResponse;
    /**
     * Base address; with /secure_code.jsp appended, it becomes the TermUrl field of the generated
     * form.
     */
    public static Endpoint serverConfig;
    public static NixApi secureCodeApi;

    /**
     * A back press ends the flow with result code 3 and only a LOC extra, so no secure code id is
     * returned.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("LOC", 31);

        setResult(3, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the caller must put a SecureCodeState under this key, otherwise call()
        // throws when it reads the card id.
        secureCodeState = (SecureCodeState) getIntent().getSerializableExtra("responseBean");

        // requestFeature has to run before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.liblite_activity_secure_code);

        // Shown immediately; it is dismissed once loading starts or before each error finish.
        loadingDialog = new LibLiteLoading();
        loadingDialog.show(getSupportFragmentManager(), null);

        webView = findViewById(R.id.secureCodeWebView);

        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);

        // Hidden until the first page finishes loading; the client below makes it visible.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webView.setVisibility(View.VISIBLE);
            }
        });

        new ApiTask(new ApiTask.ApiCallback<MTSecureCodeURLResponse>() {

            @Override
            public MTSecureCodeURLResponse call() throws ApiErrorException, ApiStatusException, PinException, ApiException {
                return secureCodeApi.get3dsValidateUrl(secureCodeState.getCardId());
            }

            @Override
            public void onResult(MTSecureCodeURLResponse mtSecureCodeURLResponse) {

                // This is the first value of the id; the page's own id replaces it when handle is
                // called.
                secureCodeState.setSecureCodeId(mtSecureCodeURLResponse.getSecureCodeId());

                // An unsupported card is reported with the same ERR and LOC values as an API
                // error, so the caller cannot tell the two apart.
                if(!mtSecureCodeURLResponse.getCardSupported()){
                    Intent intent = new Intent();
                    intent.putExtra("ERR", LibLiteErrors.EXCEPTION_OCCURRED);
                    intent.putExtra("LOC", 30);
                    setResult(1, intent);

                    loadingDialog.dismiss();

                    finish();
                    return;
                }

                // Registered before any content is loaded, because a WebView exposes an added
                // interface only to pages loaded afterwards; page script calls Nix.handle(id) to
                // finish with result code 2.
                webView.addJavascriptInterface(new JSAuth3DsObject(new Auth3DsCallback() {
                    @Override
                    public void onResult(String secureCodeId) {
                        secureCodeState.setSecureCodeId(secureCodeId);

                        Intent intent = new Intent();
                        intent.putExtra("responseBean", secureCodeState);
                        // The caller's mustValidate (default false) and amount extras are returned
                        // unchanged alongside the updated state.
                        intent.putExtra("mustValidate", getIntent().getBooleanExtra("mustValidate", false));
                        intent.putExtra("amount", getIntent().getStringExtra("amount"));

                        setResult(2, intent);
                        loadingDialog.dismiss();
                        finish();
                    }
                }), "Nix");

                try {
                    // hasHtmlPresent is checked first so that an unset flag counts as false; when
                    // both are true, the server's HTML is shown as is.
                    if(mtSecureCodeURLResponse.hasHtmlPresent() && mtSecureCodeURLResponse.getHtmlPresent())
                        webView.loadData(mtSecureCodeURLResponse.getHtmlContent(), "text/html", "utf-8");
                    else{
                        // Builds a page whose onload submits a hidden POST form with PaReq,
                        // TermUrl and an empty MD to the response URL; each value is HTML-encoded
                        // so a quote cannot end the attribute early, e.g. a payload a'b becomes
                        // a&#39;b.
                        final String doc = String.format("<HTML><head><meta name='viewport' content='width=device-width, initial-scale=1.0'></head>" +
                                        "<BODY onload='document.frmLaunch.submit();'> Redirecting..." +
                                        "<FORM name='frmLaunch' method='POST' action='%s'>" +
                                        "<input type=hidden name='PaReq' value='%s'>" +
                                        "<input type=hidden name='TermUrl' value='%s'>" +
                                        "<input type=hidden name='MD' value=''>" +
                                        "</FORM></BODY></HTML>", TextUtils.htmlEncode(mtSecureCodeURLResponse.getUrl()),
                                TextUtils.htmlEncode(mtSecureCodeURLResponse.getPayload()),
                                TextUtils.htmlEncode(serverConfig.getUrl() + "/secure_code.jsp"));

                        webView.loadData(doc,  "text/html", "utf-8");
                    }

                    // The dialog closes as soon as loading starts, while the WebView stays
                    // invisible until onPageFinished.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Status failures map to NETWORK_ERROR with LOC 29 and result code 1.
            @Override
            public void onStatusError(Object o) {

                Intent intent = new Intent();
                intent.putExtra("ERR", LibLiteErrors.NETWORK_ERROR);
                intent.putExtra("LOC", 29);
                setResult(1, intent);

                loadingDialog.dismiss();

                finish();
            }

            @Override
            public void onApiError(Object o) {

                Intent intent = new Intent();
                intent.putExtra("ERR", LibLiteErrors.EXCEPTION_OCCURRED);
                intent.putExtra("LOC", 30);
                setResult(1, intent);

                loadingDialog.dismiss();

                finish();
            }
        }).execute();

    }

}
