/*
 * Checks that AppUtils.timestampImage draws a text stamp with the time and the tracker's location,
 * or a fallback text, onto a saved photo. With native graphics each test writes a white 2400 by
 * 200 JPEG, stamps it, decodes it back and finds the rightmost dark pixel in the top 120 rows.
 * That edge must lie within 8 pixels of where the expected text ends when measured with a size 60
 * paint from x = 20.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoStampTest {

    private Application ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Location permission and both photo settings are on so the stamp carries a location part.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppUtils.setTimestampPhotos(ctx, true);
        AppUtils.setGPSPhotos(ctx, true);
    }

    /** Writes a white photo, stamps it and returns how far right the stamp reaches. */
    private int stamp(String name, LocationTracker tracker) throws Exception {
        File photo = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Bitmap white = Bitmap.createBitmap(2400, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppUtils.timestampImage(ctx, Uri.fromFile(photo), tracker);

        Bitmap stamped;
        try (FileInputStream in = new FileInputStream(photo)) {
            stamped = BitmapFactory.decodeStream(in);
        }
        assertEquals(2400, stamped.getWidth());
        // Stays -1 when no stamp pixel is found, which then fails the comparison.
        int right = -1;
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < stamped.getWidth(); x++) {
                int p = stamped.getPixel(x, y);
                // A pixel with green and blue both under 128 counts as stamp; near-white JPEG
                // noise stays above that and is ignored.
                if (Color.green(p) < 128 && Color.blue(p) < 128) {
                    right = Math.max(right, x);
                }
            }
        }
        return right;
    }

    private static int textEnd(String text) {
        Paint paint = new Paint();
        paint.setTextSize(60);
        // 20 is the left offset assumed for the stamp; the sum is the x where text of this width
        // would end.
        return 20 + (int) paint.measureText(text);
    }

    private static String now() {
        return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    @Test
    public void stampsTimeAndTrackerLocation() throws Exception {
        LocationTracker tracker = new LocationTracker(ctx);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-33.8568);
        fix.setLongitude(151.2099);
        fix.setTime(System.currentTimeMillis());
        // A simulated network fix; idling lets the tracker receive it before the photo is stamped.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // Degrees become degrees, minutes and seconds: 0.8568 x 60 = 51.408 min and 0.408 x 60 =
        // 24.48 s give 33°51'24.48"S; 0.2099 x 60 = 12.594 and 0.594 x 60 = 35.64 give
        // 151°12'35.64"E.
        String expected = now() + " -/- 33\u00b051'24.48\"S 151\u00b012'35.64\"E";
        assertEquals(textEnd(expected), stamp("g_1.jpg", tracker), 8);
    }

    @Test
    public void stampsFallbackWhenTrackerHasNoFix() throws Exception {
        // A tracker that never got a fix makes the stamp use the fixed no-location text.
        String expected = now() + " -/- NO LOCATION AVAILABLE";
        assertEquals(textEnd(expected), stamp("g_2.jpg", new LocationTracker(ctx)), 8);
    }
}
