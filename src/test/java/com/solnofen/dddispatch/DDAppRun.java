package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs the app under Robolectric from its launcher intent against a running backend replacement
 * (-Ddd.web.url=...; without it, one is started in this process), doing only the host's part:
 * consent Allow, the GET_ACCOUNTS grant and the account picker's answer (driver@example.com).
 * Each screen reached is written as a PNG to target/screens/ (the build dir's screens/). Left out
 * of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DDAppRun {

    @Test
    public void run() throws IOException {
        if (System.getProperty("dd.web.url") == null) DDTestHost.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        Activity splash = Robolectric.buildActivity(DDSplashActivity.class, launch).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        screenshot(splash, consent, "1-splash-consent.png");
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DDTestHost.grantAndPickAccount(splash, "driver@example.com");

        Intent next = DDTestHost.nextStarted(splash);
        assertEquals(DDDispatchActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(DDDispatchActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.dispatch_rv);
        DDTestHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // On a fresh install the location policy dialog shows over the list.
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown = d;
        screenshot(list, shown, "2-dispatch-list.png");
    }

    /** Draws the activity's window, and the dialog's window (dimmed behind, centred) when given. */
    private static void screenshot(Activity activity, Dialog dialog, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(153, 0, 0, 0));
            canvas.save();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("dd.build.dir", "target"), "screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
