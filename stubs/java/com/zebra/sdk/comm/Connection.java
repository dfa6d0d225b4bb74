package com.zebra.sdk.comm;

/** Stand-in for the Zebra SDK's printer connection (a device): the members ZebraPrintService calls. */
public interface Connection {
    void open() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    void close() throws ConnectionException;
}
