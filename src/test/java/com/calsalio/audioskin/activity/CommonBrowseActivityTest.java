/*
 * Opens CommonBrowseActivity with a url, a title and a force-network flag, checks that the WebView
 * loaded that url, then hands links straight to its WebViewClient. When shouldOverrideUrlLoading
 * returns true, the activity handled the link itself, and the test reads the intent it started.
 * When it returns false, loading is left to the WebView.
 */
package com.calsalio.audioskin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsalio.audioskin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The web page opens its url; cbeauty: links go to the app, tel: links to the dialler,
 * other links stay in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonBrowseActivityTest {

    @Test
    public void loadsUrlAndHandsOnAppAndPhoneLinks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonBrowseActivity.class)
                .putExtra(CommonBrowseActivity.EXTRA_URL, "http://127.0.0.1/help.html")
                .putExtra(CommonBrowseActivity.EXTRA_TITLE, "Help")
                .putExtra(CommonBrowseActivity.EXTRA_FORCE_NETWORK, false);
        // setup() runs the activity through its lifecycle to resume, so the page load has already
        // been issued before the url is checked.
        CommonBrowseActivity activity = Robolectric.buildActivity(CommonBrowseActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.user_webbrowser);
        assertEquals("http://127.0.0.1/help.html", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "cbeauty://cbeauty_browser?url=x"));
        // getNextStartedActivity removes the intent it returns, so the dial check below sees only
        // the intent started by the tel: link.
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        // The app link is passed on unchanged as the intent's data.
        assertEquals("cbeauty://cbeauty_browser?url=x", app.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:4008001234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // The http link returns false, so the WebView loads it in the page itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next.html"));
    }
}
