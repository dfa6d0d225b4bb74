/*
 * Pairs a SuccessMessage status with an InGateLookupResponse payload; the payload's getter and
 * setter are named StackInGateLookupResponse while the field is StackLookupResponse. Unlike the
 * payload, it is not Parcelable.
 */
package com.valnelio.dmsv2.ObjectModels;

public class InGateStackLookupResponse {
    private SuccessMessage StackLookupStatus;
    private InGateLookupResponse StackLookupResponse;

    public InGateLookupResponse getStackInGateLookupResponse() {
        return StackLookupResponse;
    }

    public SuccessMessage getStackLookupStatus() {
        return StackLookupStatus;
    }

    public void setStackInGateLookupResponse(InGateLookupResponse stackInGateLookupResponse) {
        StackLookupResponse = stackInGateLookupResponse;
    }

    public void setStackLookupStatus(SuccessMessage stackLookupStatus) {
        StackLookupStatus = stackLookupStatus;
    }
}
