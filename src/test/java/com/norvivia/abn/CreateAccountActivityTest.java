package com.norvivia.abn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    private static final String SIGNUP = System.getProperty("abn.server") + "/signup.php";

    @Test
    public void loginPageButtonOpensSignUpPageWhoseLinksStayInTheWebview() {
        MainActivity login = AppLauncher.launchToLoginPage().get();
        AppLauncher.find(login, "Create Account").performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());

        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, next).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.create_account_webview);
        assertEquals(SIGNUP, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, SIGNUP + "?step=2"));
        assertEquals(SIGNUP + "?step=2", shadowOf(webView).getLastLoadedUrl());

        AppLauncher.setOnline(false);
        assertTrue(client.shouldOverrideUrlLoading(webView, SIGNUP + "?step=3"));
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(SIGNUP + "?step=2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void offlineAtOpenShowsReloadPageWhoseButtonRecreates() {
        AppLauncher.setOnline(false);
        ActivityController<CreateAccountActivity> controller = Robolectric.buildActivity(CreateAccountActivity.class).setup();
        CreateAccountActivity offline = controller.get();
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());

        AppLauncher.setOnline(true);
        offline.findViewById(R.id.reloadBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(offline, controller.get());
        assertNotNull(controller.get().findViewById(R.id.create_account_webview));
    }
}
