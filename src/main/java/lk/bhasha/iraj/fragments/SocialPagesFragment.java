package lk.bhasha.iraj.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lk.bhasha.iraj.R;

/**
 * Shows the social page at one position of the social_page_links array.
 */
public class SocialPagesFragment extends Fragment {
    private static final String POSITION = "position";

    public static SocialPagesFragment getInstance(int position) {
        SocialPagesFragment fragment = new SocialPagesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.web_view, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getResources().getStringArray(R.array.social_page_links)[getArguments().getInt(POSITION)]);
        return webView;
    }
}
