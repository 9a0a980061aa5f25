package com.garlavo.ahl.phone.fragment.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLFragment;

/**
 * Shows the page at the url it is given in a WebView; links open in the same view.
 */
public class WebViewFragment extends BaseAHLFragment {

    private static final String S_KEY_URL = "url";

    public static Fragment getInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(S_KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void onFinishCreateView(View view, Bundle savedInstanceState) {
        super.onFinishCreateView(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getArguments() == null ? null : getArguments().getString(S_KEY_URL);
        // A null url, as WebViewActivity may pass, leaves the page blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
