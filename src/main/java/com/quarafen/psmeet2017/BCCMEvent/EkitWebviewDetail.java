/*
 * Themes the screen through EkitDetail.setUpEkitScreen, titled with the file's "name" and
 * recording its "id" as a page view. It then loads "attah_url" into a WebView and hides the
 * progress view once a page finishes loading.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarafen.psmeet2017.R;
import com.quarafen.psmeet2017.generic.BaseFragment;

/** One e-kit file: its attachment ("attah_url") in a web view, titled by its "name". */
public class EkitWebviewDetail extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);
        Bundle bundle = getArguments();
        EkitDetail.setUpEkitScreen(this, v, (TextView) v.findViewById(R.id.title_text), bundle.getString("name"), bundle.getString("id"));

        final View progress = v.findViewById(R.id.progress);
        WebView webView = (WebView) v.findViewById(R.id.webView);
        // JavaScript is enabled, and pinch zoom works without the on-screen zoom buttons.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing here shows the spinner again, so later navigation inside the WebView
                // loads without it.
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(bundle.getString("attah_url"));
        return v;
    }
}
