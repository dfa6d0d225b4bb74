package printer;

/** Stand-in for the printer SDK's Bluetooth printer (a device): a paired device's MAC address and name. */
public class BluetoothPrinter extends DiscoveredPrinter {
    public final String macAddress;
    public final String name;

    public BluetoothPrinter(String macAddress, String name) {
        this.macAddress = macAddress;
        this.name = name;
    }
}
