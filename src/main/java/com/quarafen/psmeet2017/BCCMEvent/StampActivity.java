/*
 * Opens a stamp web service for the current event's user inside a WebView. onCreate takes the
 * email from the first UserInfoDB row for the session's event as the user code; without a usable
 * email it only shows a toast, and without a connection it shows the empty view. start requests a
 * service URL through the imported service-provider library and, on success, configures the
 * WebView and loads it. WebViewWebClient intercepts links in the scheme field to handle init and
 * close callbacks, and the back key walks WebView history before finishing.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarafen.psmeet2017.CommonUse.SessionManager;
import com.quarafen.psmeet2017.CommonUse.Utils.InternetConnectionDetector;
import com.quarafen.psmeet2017.DataBase.UserInfoDB;
import com.quarafen.psmeet2017.R;
import com.norletro.echossserviceprovider.EchossServiceProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class StampActivity extends Activity {

    /**
     * Request parameters filled in by start; scheme is also read by WebViewWebClient to recognise
     * callback links.
     */
    private String region = null;
    private String scheme = null;
    private String merchantCode = null;
    private String userCode = null;
    private String licenseId = null;
    private String authKey = null;

    private Context context;
    private WebView webview;
    private TextView tvEmpty;
    private InternetConnectionDetector icd;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);

        context = this;
        sessionManager = new SessionManager(context);
        icd = new InternetConnectionDetector(context);
        webview = (WebView) findViewById(R.id.webview);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        String email = null;
        List<UserInfoDB> userInfoDB = UserInfoDB.find(UserInfoDB.class, "event_id=?", ""+sessionManager.getEVENTID());
        // An email that is null or only whitespace counts as missing.
        if (userInfoDB != null && !userInfoDB.isEmpty() && userInfoDB.get(0).email != null && !userInfoDB.get(0).email.trim().isEmpty()) {
            email = userInfoDB.get(0).email;
        }

        if (email == null) {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        } else if (icd.isConnectingToInternet()) {
            start(email);
        } else {
            setError();
        }
    }

    /**
     * Swaps the WebView for the empty-state text; used both when there is no connection and when
     * the URL request fails.
     */
    private void setError() {
        tvEmpty.setVisibility(View.VISIBLE);
        webview.setVisibility(View.GONE);
    }

    private void start(String email) {
        region = "APSE1";
        scheme = "skit";
        merchantCode = "";
        userCode = email;
        licenseId = "YOUR_LICENSE_ID";
        authKey = "";

        EchossServiceProvider esp = new EchossServiceProvider();
        // Receives the outcome of the request sent at the end of this method.
        EchossServiceProvider.OnDataListener echossListener = new EchossServiceProvider.OnDataListener() {

            @Override
            public void onSuccess(String serviceURL) throws Exception {
                Log.e("URL", serviceURL);
                // The client is set before loadUrl so callback links on the first page are already
                // intercepted.
                webview.setWebViewClient(new WebViewWebClient());
                webview.setBackgroundColor(Color.TRANSPARENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    // Debug builds only. This switch is static, so it applies to every WebView in
                    // the process.
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                WebSettings webSettings = webview.getSettings();
                webSettings.setJavaScriptEnabled(true);
				/* webview alert 사용 시 */
                webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        // Shows JavaScript alerts as a native dialog that closes only via OK,
                        // which confirms the JsResult so the page's script resumes; returning true
                        // marks the alert as handled.
                        new AlertDialog.Builder(context)
                                .setTitle("alert")
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();

                        return true;
                    }
                });

                webview.loadUrl(serviceURL);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e("ERROR", errorMessage + " (" + errorCode + ")");
                setError();
            }
        };

        // Sends the request; the result comes back through echossListener.
        esp.getEchossServiceURL(context, region, scheme, merchantCode, userCode, licenseId, authKey, echossListener);
    }

    public class WebViewWebClient extends WebViewClient {
        @SuppressLint("DefaultLocale")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            boolean rv = false;
            Log.e("URL", url);
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e("echoss", "base64 decode error", e);
            }

            if (url.startsWith(scheme)) {
                rv = true;
                String removedPrefixUrl = url.replaceFirst(scheme + "://", "").toLowerCase();
                if (removedPrefixUrl.startsWith("echoss/initsuccess")) {
                    Log.e("echoss", "success initialize");
                } else if (removedPrefixUrl.startsWith("echoss/initerror")) {
                    // Parameters come from the original-case url, so the logged code and message
                    // keep their case.
                    String[] arr = getSplitStringsFrom(url);
                    if (arr.length < 2) {
                        // error
                    } else {
                        Log.e("echoss", "["+arr[0]+"] "+arr[1]);
                        // error parameter
                    }
                } else if (removedPrefixUrl.startsWith("echoss/close")) {
                    ((RelativeLayout) webview.getParent()).removeView(webview);
                }
            } else {
                rv = super.shouldOverrideUrlLoading(webview, url);
            }

            return rv;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the cache, disk files included, after every finished page.
            view.clearCache(true);
        }
    }

    /**
     * Returns raw name=value parts without further decoding. Example: "a?x=1&y=2" gives ["x=1",
     * "y=2"].
     */
    private String[] getSplitStringsFrom(String url) {
        // Without a '?' the whole url is split
        int idx = url.indexOf("?") + 1;
        return url.substring(idx).split("&");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history and finishes the activity only when there is none;
        // returning true consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if(webview.canGoBack() == true){

                        webview.goBack();

                    }else{

                        finish();
                    }
                    return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }
}
