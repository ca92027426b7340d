/*
 * Robolectric tests for ExtendPayDialog: before each test the app is started through Start.launch,
 * the dialog is shown with a callback that counts okCalls, and the dialog's WebView and the
 * WebViewClient it installed are taken from its window. The tests then call that client directly
 * and read the outcome from Robolectric shadows: the last URL loaded, the queue of started
 * activities and the latest toast. Installed packages are added per test through the shadow
 * package manager, so each test starts with none of them.
 */
package com.android.me.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtendPayDialogTest {

    private static final String PAGE = "https://pay.example.com/order";

    private Activity activity;
    private Dialog dialog;
    private WebView webView;
    private WebViewClient client;
    private int okCalls;

    @Before
    public void showDialog() throws Exception {
        activity = Start.launch();
        // The callback only counts calls, so tests can check that closing the dialog reports
        // exactly once.
        ExtendPayDialog.show(activity, PAGE, () -> okCalls++);
        dialog = ShadowDialog.getLatestDialog();
        webView = find(dialog.getWindow().getDecorView(), WebView.class);
        // Taken from the shadow, this is the client the dialog set on its WebView, so calling it
        // runs the dialog's own URL handling.
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * the children in child order, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Makes the package visible to package manager lookups for the rest of this test only.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void assertViewStarted(String url) {
        // getNextStartedActivity removes the intent it returns from the queue, so successive calls
        // check started activities in order; with none left it gives null and the next line
        // throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void showLoadsThePageAndTheButtonClosesIt() {
        assertTrue(dialog.isShowing());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // The first TextView in the tree is taken as the close button; a Button is also a
        // TextView, so any TextView placed earlier in the layout would be clicked instead.
        find(dialog.getWindow().getDecorView(), TextView.class).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, okCalls);
    }

    @Test
    public void backKeyClosesTheDialog() {
        // A true return means the dialog consumed the back key; it is expected to close and report
        // through the callback just as the button does.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isShowing());
        assertEquals(1, okCalls);
    }

    @Test
    public void paymentLinksGoToTheInstalledApp() {
        // With both payment packages installed, each scheme is expected to be handled (true) and
        // passed on unchanged as an ACTION_VIEW intent.
        install("com.tencent.mm");
        install("com.eg.android.AlipayGphone");
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?id=1"));
        assertViewStarted("weixin://wap/pay?id=1");
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?id=1"));
        assertViewStarted("alipays://platformapi/startapp?id=1");
    }

    @Test
    public void paymentLinksWithoutTheAppShowAToast() {
        // With neither package installed, each scheme gets its own toast, no activity is started
        // and the WebView keeps the original page instead of loading the link.
        client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?id=1");
        assertEquals("未安装微信，无法使用微信支付", ShadowToast.getTextOfLatestToast());
        client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?id=1");
        assertEquals("未安装支付宝，请使用浏览器支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void otherLinksLoadInTheSameWebViewAndSslErrorsCancel() {
        // Any other URL is expected to be handled by loading it into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.example.com/next"));
        assertEquals("https://pay.example.com/next", shadowOf(webView).getLastLoadedUrl());

        // A one-element array, because the anonymous handler can only change state held through an
        // effectively final local.
        boolean[] cancelled = {false};
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void openUrlInBrowserStartsAViewAndIgnoresFailures() {
        ExtendPayDialog.openUrlInBrowser(activity, PAGE);
        assertViewStarted(PAGE);
        // A null URL must neither start an activity nor throw out of openUrlInBrowser.
        ExtendPayDialog.openUrlInBrowser(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
