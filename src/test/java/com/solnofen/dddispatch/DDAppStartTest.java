/*
 * Robolectric test of the first launch, with no stored mail. It checks that the application object
 * is DDDispatchApp and that the launcher intent names DDSplashActivity. It then checks that
 * building the splash shows an alert whose message is R.string.email_pick_up.
 */
package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.solnofen.dddispatch.activities.DDSplashActivity;
import com.solnofen.dddispatch.app.DDDispatchApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DDAppStartTest {

    @After
    public void settle() {
        DDTestHost.settle();
    }

    @Test
    public void launcherIntentStartsTheAppAndAsksForConsentWithoutAStoredMail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof DDDispatchApp);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(DDSplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so any dialog shown during startup is up when
        // this returns.
        Activity splash = Robolectric.buildActivity(DDSplashActivity.class, launch).setup().get();

        // The latest dialog is cast to AlertDialog and must still be showing.
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // The message is read from the dialog's android.R.id.message view and compared with the
        // resource string.
        assertEquals(splash.getString(R.string.email_pick_up),
                ((TextView) consent.findViewById(android.R.id.message)).getText().toString());
    }
}
