package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Zebra SDK's Bluetooth connection (a device). It reaches only printers paired
 * with this device's Bluetooth adapter; the bytes written are kept per MAC, where a run reads them
 * back with received(mac), and "! U1 setvar" lines set the values that SGD.GET answers.
 */
public class BluetoothConnection implements Connection {
    private static final Map<String, ByteArrayOutputStream> printed = new HashMap<>();
    private static final Map<String, Map<String, String>> settings = new HashMap<>();
    private static final Pattern SETVAR = Pattern.compile("! U1 setvar \"([^\"]*)\" \"([^\"]*)\"");

    private final String macAddress;
    private boolean open;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    public static synchronized byte[] received(String macAddress) {
        ByteArrayOutputStream out = printed.get(macAddress);
        return out == null ? new byte[0] : out.toByteArray();
    }

    /** The value last set for name on this printer, or "?" as for an unknown setting. */
    public String getvar(String name) {
        synchronized (BluetoothConnection.class) {
            Map<String, String> values = settings.get(macAddress);
            return values == null || !values.containsKey(name) ? "?" : values.get(name);
        }
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && macAddress != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equalsIgnoreCase(macAddress)) {
                    open = true;
                    return;
                }
            }
        }
        throw new ConnectionException("Could not connect to device: " + macAddress);
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!open) {
            throw new ConnectionException("Connection is not open");
        }
        synchronized (BluetoothConnection.class) {
            if (!printed.containsKey(macAddress)) {
                printed.put(macAddress, new ByteArrayOutputStream());
                settings.put(macAddress, new HashMap<String, String>());
            }
            printed.get(macAddress).write(data, 0, data.length);
            Matcher setvar = SETVAR.matcher(new String(data));
            while (setvar.find()) {
                settings.get(macAddress).put(setvar.group(1), setvar.group(2));
            }
        }
    }

    @Override
    public void close() {
        open = false;
    }
}
