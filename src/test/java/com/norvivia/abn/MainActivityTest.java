package com.norvivia.abn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int PORT = URI.create(System.getProperty("abn.server")).getPort();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = ServerStandIn.start(PORT);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void signUp(String name, String email, String password) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(Constants.KEYS.navUrl + "/signup.php").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("name=" + name + "&email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
    }

    @Test
    public void offlineStartShowsReloadPageWhoseButtonRecreates() {
        AppLauncher.setOnline(false);
        ActivityController<MainActivity> controller = AppLauncher.launch();
        MainActivity offline = controller.get();
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getLastRequestedPermission());

        AppLauncher.setOnline(true);
        offline.findViewById(R.id.reloadBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(offline, controller.get());
        assertNotNull(shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionsRecreateToLoginPage() {
        ActivityController<MainActivity> controller = AppLauncher.launch();
        MainActivity asking = controller.get();
        assertEquals(200, shadowOf(asking).getLastRequestedPermission().requestCode);
        assertEquals(5, shadowOf(asking).getLastRequestedPermission().requestedPermissions.length);
        assertNull(asking.findViewById(R.id.login_page));

        AppLauncher.answerPermissions(controller, true);
        assertEquals("Permissions Granted. Thank You.", ShadowToast.getTextOfLatestToast());
        assertNotSame(asking, controller.get());
        assertNotNull(controller.get().findViewById(R.id.login_page));
    }

    @Test
    public void refusalWithRationaleShowsDialogWhoseOkAsksAgain() {
        ActivityController<MainActivity> controller = AppLauncher.launch();
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_NETWORK_STATE, true);
        AppLauncher.answerPermissions(controller, false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Unable to proceed."));
        assertNull(AppLauncher.find(controller.get(), "Settings"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void refusalForGoodOffersTheAppSettings() {
        ActivityController<MainActivity> controller = AppLauncher.launch();
        AppLauncher.answerPermissions(controller, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppLauncher.find(controller.get(), "Settings").performClick();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.norvivia.abn", settings.getDataString());
    }

    @Test
    public void backOnLoginPageToasts() {
        MainActivity activity = AppLauncher.launchToLoginPage().get();
        activity.onBackPressed();
        assertEquals("Press BACK again to exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyEmailThenEmptyPasswordAreRequired() throws Exception {
        ActivityController<MainActivity> controller = AppLauncher.launchToLoginPage();
        MainActivity activity = AppLauncher.logIn(controller, "", "");
        assertEquals("Required", ((EditText) activity.findViewById(R.id.login_email)).getError());
        assertNotNull(AppLauncher.find(activity, "Please enter your Email"));

        AppLauncher.logIn(controller, "ann@example.org", "");
        assertEquals("Required", ((EditText) activity.findViewById(R.id.login_password)).getError());
        assertNotNull(AppLauncher.find(activity, "Please enter your Password"));
    }

    @Test
    public void signedUpMemberSignsInAndSeesTheirName() throws Exception {
        signUp("Ann+Lee", "ann%40example.org", "s3cret");
        MainActivity activity = AppLauncher.logIn(AppLauncher.launchToLoginPage(), "ann@example.org", "s3cret");
        AppLauncher.waitForServer();

        assertEquals("Logged in Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("1", prefs.getString(Constants.KEYS.MEMBER_LOGIN_STATUS, null));
        assertEquals("1001", prefs.getString(Constants.KEYS.MEMBER_INT_CODE, null));
        assertEquals("member", prefs.getString(Constants.KEYS.MEMBER_TYPE, null));
        assertEquals("active", prefs.getString(Constants.KEYS.MEMBER_STATUS, null));
        assertEquals("", prefs.getString(Constants.KEYS.MEMBER_PICTURE, null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberMainActivity.class.getName(), next.getComponent().getClassName());
        MemberMainActivity member = Robolectric.buildActivity(MemberMainActivity.class, next).setup().get();
        assertEquals("Ann Lee", ((TextView) member.findViewById(R.id.member_name)).getText().toString());
    }

    @Test
    public void rememberedLoginOpensMemberScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.KEYS.MEMBER_LOGIN_STATUS, "1").apply();
        MainActivity activity = AppLauncher.launchToLoginPage().get();
        assertNull(activity.findViewById(R.id.login_page));
        assertEquals(MemberMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrNoServerIsRefused() throws Exception {
        signUp("Ann", "ann%40example.org", "s3cret");
        ActivityController<MainActivity> controller = AppLauncher.launchToLoginPage();
        MainActivity activity = AppLauncher.logIn(controller, "ann@example.org", "wrong");
        AppLauncher.waitForServer();
        assertNotNull(AppLauncher.find(activity, "Login Failed! Please enter the correct credentials."));

        server.stop(0);
        AppLauncher.logIn(controller, "ann@example.org", "s3cret");
        AppLauncher.waitForServer();
        assertNotNull(AppLauncher.find(activity, "Unable to Connect! Please check your Internet Connection."));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /* Waits until the login check's answer is queued for the main thread, which has not run it yet. */
    private static void waitForLoginAnswer() throws InterruptedException {
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int queued = queue.internalGetSize();
        while (queue.internalGetSize() == queued) Thread.sleep(10);
    }

    /* The server forgets the member, then goes away, between the login check and the device registration. */
    @Test
    public void deviceRegistrationRefusedOrUnreachable() throws Exception {
        signUp("Ann", "ann%40example.org", "s3cret");
        ActivityController<MainActivity> controller = AppLauncher.launchToLoginPage();
        AppLauncher.logIn(controller, "ann@example.org", "s3cret");
        waitForLoginAnswer();
        server.stop(0);
        server = ServerStandIn.start(PORT);
        AppLauncher.waitForServer();
        assertNotNull(AppLauncher.find(controller.get(), "Login Failed!"));

        signUp("Ann", "ann%40example.org", "s3cret");
        AppLauncher.logIn(controller, "ann@example.org", "s3cret");
        waitForLoginAnswer();
        server.stop(0);
        AppLauncher.waitForServer();
        assertEquals("Connection Failed. Please check your network connection.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
