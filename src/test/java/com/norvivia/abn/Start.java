package com.norvivia.abn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
            AppLauncher.logIn(controller, System.getProperty("email"), System.getProperty("password", ""));
            AppLauncher.waitForServer();
        }
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) shown = Robolectric.buildActivity(MemberMainActivity.class, next).setup().get();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast() + "\nScreen of " + shown.getClass().getSimpleName()
                + ":\n" + screen(shown.findViewById(android.R.id.content), "  "));
    }

    /* The views on screen with their texts, one line each. */
    static String screen(View view, String indent) {
        StringBuilder out = new StringBuilder(indent + view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(" \"").append(text.getText()).append("\"");
            if (text.getHint() != null) out.append(" hint \"").append(text.getHint()).append("\"");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screen(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }
}
