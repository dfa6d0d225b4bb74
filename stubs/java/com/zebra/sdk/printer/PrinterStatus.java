package com.zebra.sdk.printer;

/** Stand-in for the Zebra SDK's printer status (a device): the printer is always ready. */
public class PrinterStatus {
    public boolean isReadyToPrint = true;
    public boolean isPaperOut = false;
    public boolean isPaused = false;
    public boolean isHeadOpen = false;
}
