package com.norvivia.abn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/* The app's start (not a test): launches it in Robolectric as Android does, grants the permissions it
   asks for and prints the screen it reaches. With -Demail=.. -Dpassword=.. it then signs in. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = AppLauncher.launchToLoginPage();
        Activity shown = controller.get();
        if (System.getProperty("email") != null) {
            ((android.widget.EditText) shown.findViewById(R.id.login_email)).setText(System.getProperty("email"));
            ((android.widget.EditText) shown.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            shown.findViewById(R.id.login_button).performClick();
            AppLauncher.waitForServer();
        }
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) shown = Robolectric.buildActivity(MemberMainActivity.class, next).setup().get();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast() + "\nScreen of " + shown.getClass().getSimpleName()
                + ":\n" + AppLauncher.screen(shown.findViewById(android.R.id.content), "  "));
    }
}
