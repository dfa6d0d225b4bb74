package com.zebra.sdk.graphics.internal;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** Stand-in for the Zebra SDK's image wrapper (a device): a Bitmap's size and pixel bytes. */
public class ZebraImageAndroid {
    private final Bitmap bitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public byte[] getBytes() {
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        return pixels.array();
    }
}
