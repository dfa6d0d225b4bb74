package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

/**
 * Stand-in for the Zebra SDK's printer (a device): a ready status, and images written to the
 * connection as their position and size, then their pixel bytes.
 */
public class ZebraPrinter implements GraphicsUtil {
    private final Connection connection;

    ZebraPrinter(Connection connection) {
        this.connection = connection;
    }

    public PrinterStatus getCurrentStatus() throws ConnectionException {
        return new PrinterStatus();
    }

    @Override
    public void printImage(ZebraImageAndroid image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
        connection.write(("IMAGE " + x + "," + y + "," + width + "," + height + "\n").getBytes());
        connection.write(image.getBytes());
    }
}
