/*
 * Pairs a SuccessMessage status with an OutGateLookupResponse payload; the payload's getter and
 * setter are named StackOutGateLookupResponse while the field itself is StackLookupResponse.
 * Unlike the payload, it is not Parcelable.
 */
package com.valnelio.dmsv2.ObjectModels;

public class OutGateStackLookupResponse {

    private SuccessMessage StackLookupStatus;
    private OutGateLookupResponse StackLookupResponse;

    public SuccessMessage getStackLookupStatus() {
        return StackLookupStatus;
    }

    public OutGateLookupResponse getStackOutGateLookupResponse() {
        return StackLookupResponse;
    }

    public void setStackLookupStatus(SuccessMessage stackLookupStatus) {
        StackLookupStatus = stackLookupStatus;
    }

    public void setStackOutGateLookupResponse(OutGateLookupResponse stackOutGateLookupResponse) {
        StackLookupResponse = stackOutGateLookupResponse;
    }
}
