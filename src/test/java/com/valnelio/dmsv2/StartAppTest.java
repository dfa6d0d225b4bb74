/*
 * Gets the launch intent from the package manager instead of naming a class, so the test starts
 * whichever activity the manifest marks as launcher. It then checks that this is Login with its
 * sign-in button shown.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;

/**
 * Starts the app as a phone does: the launcher activity the manifest names, with the server
 * stand-in running, and saves a picture of the first screen as target/first-screen.png.
 * Run it alone with: mvn -q test-compile surefire:test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void appOpensOnLogin() throws Exception {
        StandInServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the decor view is measured. A zero width or height
        // would make Bitmap.createBitmap throw.
        Activity first = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        View decor = first.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File("target", "first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("com.valnelio.dmsv2.Login", launcher.getName());
        assertTrue(first.findViewById(R.id.sign_in_button).isShown());
        // A non-empty file shows the screen was drawn and written.
        assertTrue(png.length() > 0);
    }
}
