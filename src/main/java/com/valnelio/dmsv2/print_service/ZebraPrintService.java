/*
 * Prints a client printout on the default Zebra printer over Bluetooth and reports the outcome to
 * a result receiver. enqueuePrint packs the printout and the receiver into an intent.
 * onHandleIntent reads the default printer's MAC from the database, stores the receiver and
 * printout in fields, and calls printOnThread. That call blocks until a worker thread has
 * connected, adjusted the layout fields to the printer model, built the ZPL and sent it.
 */
package com.valnelio.dmsv2.print_service;

import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.GraphicsUtil;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;

public class ZebraPrintService extends IntentService {

    /**
     * Layout sizes in printer dots and characters; applyPrinterSettings may overwrite them for
     * other models before the label is sized.
     */
    private int firstLineHeight = 46;
    private int secondLineHeight = 36;
    private int lineSpacing = 2;
    private int textWidth = 500;
    private int secondCharsPerLine = 37;
    private int firstCharsPerLine = 30;
    private int imageOffsetX = 30;
    private int imageSize = 640;
    private String labelOffset = "30,30";
    private boolean rotateImage = false;

    /**
     * Printed between sections; its newlines become ZPL line breaks like the rest of the text.
     */
    private final String separator = "\n--------------\n";

    String defaultPrinterMac;
    SQLiteDatabase database;
    ClientInfo printout;
    ResultReceiver resultReceiver;
    /**
     * Set by applyPrinterSettings when reading the printer model fails, which tells the print
     * thread to stop without printing.
     */
    private boolean settingsReadFailed = false;


    public ZebraPrintService(){
        super("ZebraPrintService");
    }

    private String loadDefaultPrinterMac(){
        // Opens the database on each call and closes it before returning; the result is the first
        // printer row flagged as default, or null when there is none.
        database = new DmsDatabaseHelper(this).getWritableDatabase();

        Cursor printerCursor = database.rawQuery("SELECT printer_mac_address FROM printers WHERE default_printer = '1';", null);
        String printerMac = null;
        if(printerCursor.moveToFirst()) {
            printerMac = printerCursor.getString(0);
        }
        printerCursor.close();
        database.close();

        return printerMac;
    }

    public static void enqueuePrint(Context context, ClientInfo printout, ResultCallbackReceiver callbackReceiver){
        Intent printIntent = new Intent(context, ZebraPrintService.class);
        // These extra keys must match the ones onHandleIntent reads.
        printIntent.putExtra("printout", printout);
        printIntent.putExtra("receiverTag", callbackReceiver);
        Log.d("Print Service", "Sending Parcelable to service");
        context.startService(printIntent);
    }

    private void printOnThread(final String macAddress, final ClientInfo printout){
        // Printing runs on its own thread; onHandleIntent waits for it to finish before the next
        // intent is handled.
        Thread innerThread = new Thread (new Runnable() {
            @Override
            public void run(){
                try {
                    Log.d("Printer Service", "Trying Connection: " + macAddress);
                    Connection connection = new BluetoothConnection(macAddress);
                    // Gives this worker thread a Looper, which Toast.makeText in
                    // applyPrinterSettings needs off the main thread.
                    Looper.prepare();
                    try {
                        Log.d("Printer Service", "Trying Open");
                        connection.open();
                        Log.d("Print Service", "Printer opened");
                        ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
                        PrinterStatus printerStatus = printer.getCurrentStatus();
                        if(printerStatus.isReadyToPrint) {
                            // Runs before any size is computed, so the layout fields already match
                            // the connected model.
                            applyPrinterSettings(connection);
                            if(settingsReadFailed) {
                                closeQuietly(connection);
                                return;
                            }

                            //calculate actual height (in dots) to set the label length

                            int labelLength = 60;

                            // The label length starts at 60 dots. Each header line adds
                            // firstLineHeight + lineSpacing, and each line longer than
                            // firstCharsPerLine adds one more row. With the defaults, a two-line
                            // header with one long line gives 60 + 2*48 + 48 + 48 for the
                            // separator = 252 dots.
                            if(printout.getHeader()!= null && !printout.getHeader().equals("")) {
                                int lineCount = printout.getHeader().split("\n").length;
                                int longLineCount = countLongLines(printout.getHeader().split("\n"), firstCharsPerLine);
                                labelLength += (lineCount * (firstLineHeight + lineSpacing));
                                labelLength += (longLineCount * (firstLineHeight + lineSpacing));
                                // This extra row leaves room for the separator under the header
                                // text.
                                labelLength += (firstLineHeight + lineSpacing);
                            }

                            if(printout.getSecondSection() != null && !printout.getSecondSection().equals("")) {
                                int lineCount = printout.getSecondSection().split("\n").length;
                                int longLineCount = countLongLines(printout.getSecondSection().split("\n"), secondCharsPerLine);
                                labelLength += (lineCount * (secondLineHeight + lineSpacing));
                                labelLength += (longLineCount * (secondLineHeight + lineSpacing));
                                // The second section uses the smaller line height, plus one
                                // header-height row for the separator printed before it.
                                labelLength += (firstLineHeight + lineSpacing);
                            }

                            // The body is required; if it is null, this throws and the error
                            // is reported to the receiver.
                            int lineCount = printout.getBody().split("\n").length;
                            int longLineCount = countLongLines(printout.getBody().split("\n"), secondCharsPerLine);
                            // At the defaults, a three-line body with no long lines adds 3 * (36 +
                            // 2) = 114 dots.
                            labelLength += (lineCount * (secondLineHeight + lineSpacing));
                            labelLength += (longLineCount * (secondLineHeight + lineSpacing));


                            GraphicsUtil graphicsUtil = printer;
                            // In this ZPL, ^XA starts the format and ^MNN sets continuous media,
                            // so ^LL fixes the length. ^A0N picks the font height, ^FB wraps text
                            // in a textWidth-wide block of up to 9999 lines, and ^FD opens the
                            // field data.
                            String output = "^XA^LH" + labelOffset + "^FO0,20^MNN^LL" + labelLength + "^A0N," + secondLineHeight +  ",30^FB" + textWidth + ",9999,0^FD";

                            if(printout.getHeader() != null && !printout.getHeader().equals("")) {
                                // With a header, the format is rebuilt so that the first field
                                // uses the larger header font.
                                output = "^XA^LH" + labelOffset + "^FO0,20^MNN^LL" + labelLength + "^A0N," + firstLineHeight + ",36^FB" + textWidth + ",9999,0^FD";
                                // Each newline becomes \&, the ZPL line break inside a field
                                // block.
                                output += printout.getHeader().replaceAll("\n", "\\\\&");
                                // The second field starts below the header rows: (lines + long
                                // lines) * firstLineHeight. For example, (2+1)*46 = 138 dots.
                                output += ("^FS^FO0," + (printout.getHeader().split("\n").length + countLongLines(printout.getHeader().split("\n"), firstCharsPerLine)) * firstLineHeight + "^A0N," + secondLineHeight + ",30^FB" + textWidth + ",9999,0^FD");
                                output += separator.replaceAll("\n", "\\\\&");
                            }

                            // The body joins the field opened above: after the separator when
                            // there is a header, otherwise in the first field.
                            output += printout.getBody().replaceAll("\n", "\\\\&");


                            if (printout.getSecondSection() != null && !printout.getSecondSection().equals(""))
                                output += (separator.replaceAll("\n", "\\\\&") + printout.getSecondSection().replaceAll("\n", "\\\\&"));

                            // ^XZ closes the format, so all the text sections above share this one
                            // label.
                            output += "^XZ";
                            Log.i("Printer Service", "output: " + output);

                            // When the image path is set, that image file prints as its own label
                            // before the text.
                            if(printout.getImagePath() != null) {
                                Bitmap bitmap = BitmapFactory.decodeFile(printout.getImagePath());
                                Matrix matrix = new Matrix();
                                if(rotateImage) {
                                    matrix.postRotate(180.f);
                                }
                                // Both axes scale by imageSize over the bitmap width, which keeps
                                // the aspect ratio; a 1280-pixel-wide photo at imageSize 640 is
                                // halved in each direction.
                                matrix.postScale(((float)imageSize) / (float)bitmap.getWidth(), ((float)imageSize) / (float)bitmap.getWidth());
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                ZebraImageAndroid image = new ZebraImageAndroid(bitmap);

                                // This format only sets the label length to the image height plus
                                // 10 dots; printImage then sends the graphic.
                                String imageOutput = "^XA^LH" + labelOffset + "^MNN^LL" + (image.getHeight() + 10) + "^XZ";
                                connection.write(imageOutput.getBytes());
                                graphicsUtil.printImage(image, imageOffsetX, 0, image.getWidth(), image.getHeight(), false);
                                Thread.sleep(500);
                            }

                            connection.write(output.getBytes());
                            Thread.sleep(500);

                            //report print success
                            Log.d("Print Service", "Printed Content");
                            // Code 50 is sent after the text is written; the failure paths below
                            // send 55 with an error Bundle.
                            resultReceiver.send(50, null);
                            connection.close();
                            Looper looper = Looper.myLooper();
                            if(looper != null){ looper.quit(); }
                        } else {
                            // A printer that is connected but not ready, for example out of paper,
                            // gets an error report instead of a print.
                            notifyPrinterError(printerStatus, defaultPrinterMac, printout);
                        }
                        connection.close();
                        Looper looper = Looper.myLooper();
                        if(looper != null){ looper.quit(); }
                    } catch (ConnectionException exception){
                        Log.e("Print Service", "Connection Exception: " + exception.getMessage());
                        Log.i("Print Service", "Thread: " + Thread.currentThread().getId());
                        // Failures to open or talk to the printer land here and are reported as
                        // not responding, with the printout and MAC in the Bundle.
                        notifyPrinterNotResponding(defaultPrinterMac, printout);
                        closeQuietly(connection);
                        Looper looper = Looper.myLooper();
                        if(looper != null){ looper.quit(); }
                    } catch (Exception exception) {
                        // Any other failure, including a null body or an image file that cannot be
                        // decoded, reports a generic error with code 55.
                        Log.e("Printer Service", "Print failed");
                        exception.printStackTrace();
                        Bundle printerError = new Bundle();
                        printerError.putString("error", "An unknown printer error occurred.");
                        printerError.putParcelable("printout", printout);
                        printerError.putString("mac", defaultPrinterMac);
                        resultReceiver.send(55, printerError);
                        closeQuietly(connection);
                        Looper looper = Looper.myLooper();
                        if(looper != null){ looper.quit(); }
                    }
                    // Every branch that reaches this line has already asked the looper to quit, so
                    // the call returns at once instead of blocking the thread.
                    Looper.loop();
                } catch (Exception exception) {
                    Log.e("Printer Service", "Thread try/catch");
                    exception.printStackTrace();
                }

            }
        });
        innerThread.start();
        try {
            // Blocks the service's handler thread until printing ends, so intents print one at a
            // time; if the wait is interrupted, the flag is restored and the wait is dropped.
            innerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Closes the connection without letting a ConnectionException escape, so the error paths can
     * still quit the looper.
     */
    private void closeQuietly(Connection connection){
        try {
            connection.close();
        } catch (ConnectionException e) {
            Log.e("Print Service", "Connection Exception: " + e.getMessage());
        }
    }

    /**
     * Each line longer than charsPerLine counts once, so a 70-character line at 30 per line adds
     * one extra row, not two.
     */
    public int countLongLines(String[] lines, int charsPerLine){
        int lineCount = 0;
        for(String line : lines){
            if(line.length() > charsPerLine){
                lineCount++;
            }
        }
        return lineCount;
    }

    /**
     * Later checks override earlier ones, so an open head wins over a pause, and a pause wins over
     * paper out; when none is set, the generic message stays.
     */
    public void notifyPrinterError(PrinterStatus printerStatus, String macAddress, ClientInfo printout) {
        Log.e("Print Service", "onError");

        Log.d("Print Service", "Printer failed to open");
        String statusMessage = "An unknown printer error occurred.";
        if (printerStatus.isPaperOut) {
            statusMessage = "The printer is out of paper.\n\nWould you like to try to print again?";
        }
        if (printerStatus.isPaused) {
            statusMessage = "The printer is currently paused.\n\nWould you like to try to print again?";
        }
        if (printerStatus.isHeadOpen) {
            statusMessage = "The printer head is open.\n\nWould you like to try to print again?";
        }
        Bundle printerError = new Bundle();
        printerError.putString("error", statusMessage);
        printerError.putParcelable("printout", printout);
        printerError.putString("mac", macAddress);
        resultReceiver.send(55, printerError);
    }

    /**
     * Sends code 55 with the same Bundle keys as notifyPrinterError: error, printout and mac.
     */
    public void notifyPrinterNotResponding(String macAddress, ClientInfo printout) {
        Log.e("Print Service", "onPrinterNotResponding");
        Bundle printerError = new Bundle();
        printerError.putString("error", "Printer is not responding.  Is the printer on?");
        printerError.putParcelable("printout", printout);
        printerError.putString("mac", macAddress);
        resultReceiver.send(55, printerError);
    }

    @Override
    public void onDestroy() {
        Log.i("Print Service", "onDestroy");
        Log.i("Print Service", "Thread: " + Thread.currentThread().getId());
        super.onDestroy();

    }

    @Override
    protected void onHandleIntent(Intent loadPrintoutIntent) {
        Log.d("Print Service", "In Service.  Handling Intent");
        defaultPrinterMac = loadDefaultPrinterMac();
        resultReceiver = loadPrintoutIntent.getParcelableExtra("receiverTag");
        printout = loadPrintoutIntent.getParcelableExtra("printout");
        printOnThread(defaultPrinterMac, printout);
    }

    protected void applyPrinterSettings(Connection connection){
        // Cleared on each call, so a failure during an earlier print does not block this one.
        settingsReadFailed = false;
        try {
            String printerModel = SGD.GET("device.host_identification", connection);
            // An empty or question-mark model reply switches to a narrower layout with smaller
            // fonts and a 180-degree image rotation.
            if(printerModel.equals("") || printerModel.equals("?") || printerModel.equals("??")){
                firstLineHeight = 36;
                secondLineHeight = 26;
                lineSpacing = 2;
                textWidth = 390;
                firstCharsPerLine = 22;
                secondCharsPerLine = 28;
                imageSize = 480;
                imageOffsetX = 0;
                rotateImage = true;
            }
            // A model name containing zq510, in any case, gets its own width, character counts and
            // a smaller label home. These values stay on the service instance, and nothing here
            // resets them for a later print.
            if(printerModel.matches("(?i).*zq510.*")){
                imageSize = 480;
                imageOffsetX = 0;
                secondCharsPerLine = 32;
                firstCharsPerLine = 37;
                textWidth = 570;
                labelOffset = "5,5";
            }
            Log.d("Zebra Print Service", "Result from SGD: " + printerModel);
        } catch (ConnectionException e){
            Log.e("Print Service", "Connection Exception: " + e.getMessage());
            Log.i("Print Service", "Thread: " + Thread.currentThread().getId());
            Toast.makeText(this, "Unable to connect to printer. Please ensure the device is powered on and accessible.", Toast.LENGTH_LONG).show();
            notifyPrinterNotResponding(defaultPrinterMac, printout);
            // The print thread checks this flag right after the call and stops before printing.
            settingsReadFailed = true;
        }
    }
}
