/*
 * Opens a URL in an AdWebView hosted by a fragment. newInstance stores the URL in the arguments
 * bundle under ARG_URL, and onCreateView reads it back to create and load the web view. The web
 * view lives from onCreateView to onDestroyView, and onBackPressed uses it to step back through
 * its history before deferring to AdFragment.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.log.Logger;

/**
 * The screen that shows a page of an ad in a WebView, under the action bar. Back goes back through
 * the pages, then finishes.
 */
public final class MiniBrowserFragmentFactory
{
    private static final String ARG_URL = "url";

    private MiniBrowserFragmentFactory()
    {
    }

    /**
     * The URL travels in the arguments Bundle, which Android restores when it re-creates a
     * fragment, rather than in a constructor parameter that re-creation would lose.
     */
    public static AdFragment newInstance(String url)
    {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        MiniBrowserFragment fragment = new MiniBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class MiniBrowserFragment extends AdFragment
    {
        private static final String TAG = Logger.makeTag(MiniBrowserFragment.class);

        private AdWebView webView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            try
            {
                webView = new AdWebView(getActivity());
                webView.loadUrl(getArguments().getString(ARG_URL));
                return webView;
            }
            catch (Throwable t)
            {
                notifyCriticalError(TAG, t);
                return null;
            }
        }

        @Override
        public boolean onBackPressed()
        {
            // Returning true consumes the back press. When there is no history, or no view because
            // creation failed, the superclass decides.
            if (webView != null && webView.canGoBack())
            {
                webView.goBack();
                return true;
            }
            return super.onBackPressed();
        }

        @Override
        public void onDestroyView()
        {
            if (webView != null)
            {
                webView.destroy();
                webView = null;
            }
            super.onDestroyView();
        }
    }
}
