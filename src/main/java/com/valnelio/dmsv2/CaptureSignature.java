/*
 * A drawing view collects touch strokes into one Path. The buttons clear it, discard it, or render
 * the view into a bitmap and save it as a JPEG before finishing with RESULT_OK.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The driver signs with a finger. Save writes the strokes to signature.jpg in the pictures
 * directory, where the gate screens attach and print it, and returns RESULT_OK; Cancel returns
 * RESULT_CANCELED. The driver's name comes in the "DriverName" extra.
 */
public class CaptureSignature extends Activity implements View.OnClickListener {

    private SignaturePad pad;

    /** Draws the finger's strokes in black on white. */
    static class SignaturePad extends View {
        /**
         * Holds every stroke since the last clear; each ACTION_DOWN starts a new subpath in it.
         */
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                // Move, up and cancel events all extend the current stroke to the touch point.
                path.lineTo(event.getX(), event.getY());
            }
            // Requests onDraw so the stroke appears while the finger moves.
            invalidate();
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_signature);
        String driverName = getIntent().getStringExtra("DriverName");
        ((TextView) findViewById(R.id.signatureDriverName)).setText(driverName == null ? "" : driverName);
        pad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.signaturePad)).addView(pad);
        findViewById(R.id.signatureSave).setOnClickListener(this);
        findViewById(R.id.signatureClear).setOnClickListener(this);
        findViewById(R.id.signatureCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signatureClear) {
            pad.path.reset();
            pad.invalidate();
        } else if (v.getId() == R.id.signatureCancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Width and height are floored at 1 because createBitmap throws for a zero size, as on
            // a pad not yet laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(pad.getWidth(), 1), Math.max(pad.getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw paints the white background as well as the path, so the JPEG has no transparent
            // areas.
            pad.draw(new Canvas(bitmap));
            // A fixed name means each save overwrites the previous signature.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "signature.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // On a write failure the error is shown and the screen stays open with no result
                // set.
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                return;
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
