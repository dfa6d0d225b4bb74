package printer;

/** Stand-in for the printer SDK's discovery callback (a device). */
public interface PrinterDiscoveryListener {
    void onPrinterDiscovered(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
