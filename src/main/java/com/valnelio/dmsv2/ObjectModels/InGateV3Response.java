/*
 * Holds two public strings, message and data, with no behaviour of its own.
 */
package com.valnelio.dmsv2.ObjectModels;

public class InGateV3Response {
    public String message;
    public String data;
}
