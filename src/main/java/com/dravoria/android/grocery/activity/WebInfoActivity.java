/*
 * Shows one web page inside the app. The page address and a title string resource come from the
 * launch intent's extras, or from saved state when the intent has none. The page loads with
 * JavaScript enabled, a loading view stays up until the page finishes, and the address is logged
 * as a screen view. The URL constants name pages that callers can pass under URL_KEY.
 */
package com.dravoria.android.grocery.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravoria.android.grocery.R;

public class WebInfoActivity extends GroceryActivity
{

    public static final String URL_MAIN = "http://www.shopper.example";
    public static final String URL_FAQ = "http://www.shopper.example/faq/";
    public static final String URL_TERMS = "http://www.shopper.example/app-terms/";
    public static final String URL_PRIVACY = "http://www.shopper.example/app-privacy/";
    public static final String URL_GLOSSARY = "http://www.shopper.example/glossary/";
    public static final String URL_GLOSSARY_BLINKIE = "http://www.shopper.example/glossary/#coupon_Blinkie";
    public static final String URL_GLOSSARY_INSERT = "http://www.shopper.example/glossary/#coupon_Insert";
    public static final String URL_GLOSSARY_STACKABLE = "http://www.shopper.example/glossary/#coupon_stacks";
    public static final String URL_GLOSSARY_ECOUPONS = "http://www.shopper.example/glossary/#coupon_eCoupons";
    public static final String URL_GLOSSARY_MAGAZINE = "http://www.shopper.example/glossary/#coupon_Magazine";
    public static final String URL_GLOSSARY_PRINTABLE = "http://www.shopper.example/glossary/#coupon_Printable";
    public static final String URL_GLOSSARY_STORECREDIT = "http://www.shopper.example/glossary/#cashBackType_storeCredit";
    public static final String URL_GLOSSARY_CASHBACK = "http://www.shopper.example/glossary/#cashBackType_cashBack";

    /**
     * Extra keys: URL_KEY carries a String, while TITLE_KEY carries an int string-resource id, not
     * the title text.
     */
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    protected WebView webView;
    private String url;

    protected View loadingView;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_info_page);

        Bundle data = getIntent().getExtras();

        // Saved state is consulted only when the intent carries no extras at all; if neither
        // source has URL_KEY, url is still null when loadUrl runs.
        if (data == null)
        {
            data = savedInstanceState;
        }

        final ActionBar actionBar = getSupportActionBar();

        if (data != null)
        {
            if (data.containsKey(URL_KEY))
            {
                url = data.getString(URL_KEY);
            }

            if (data.containsKey(TITLE_KEY))
            {
                // The title is read with getInt and resolved through resources, so callers must
                // pass a string resource id.
                actionBar.setTitle(getResources().getString(data.getInt(TITLE_KEY)));
            }
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new InfoWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The page address itself is the screen name that gets logged.
        eventManager.logScreenView(url);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The Up arrow acts like Back, and the event still continues to the superclass.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUpActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Swaps the loading indicator for the web view once a page finishes; it only changes
     * visibility, so a later navigation does not bring the indicator back.
     */
    protected class InfoWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
}
