package com.zebra.sdk.printer;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/** Stand-in for the Zebra SDK's setting reader (a device): answers from what was set on the printer. */
public class SGD {
    public static String GET(String setting, Connection connection) throws ConnectionException {
        return ((BluetoothConnection) connection).getvar(setting);
    }
}
