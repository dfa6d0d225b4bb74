package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import exception.PrinterConnectionException;

/**
 * Stand-in for the printer SDK's Bluetooth discovery (a device): reports each device paired with
 * this device's Bluetooth adapter as a printer, then finishes.
 */
public final class PrinterDiscoverer {
    private PrinterDiscoverer() {
    }

    public static void discover(Context context, PrinterDiscoveryListener listener)
            throws PrinterConnectionException, InterruptedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new PrinterConnectionException("Bluetooth is not available");
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            listener.onPrinterDiscovered(new BluetoothPrinter(device.getAddress(), device.getName()));
        }
        listener.discoveryFinished();
    }
}
