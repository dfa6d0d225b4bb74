/*
 * Pairs a PhotosResponse payload with a SuccessMessage status for an estimate photo lookup; it
 * only holds and exposes the two parts.
 */
package com.valnelio.dmsv2.ObjectModels;

public class EstimatePhotoLookupResponse {
    private PhotosResponse EstimatePhotosResponse;
    private SuccessMessage EstimatePhotosStatus;

    public PhotosResponse getEstimatePhotosResponse() {
        return EstimatePhotosResponse;
    }

    public SuccessMessage getEstimatePhotosStatus() {
        return EstimatePhotosStatus;
    }

    public void setEstimatePhotosResponse(PhotosResponse estimatePhotosResponse) {
        EstimatePhotosResponse = estimatePhotosResponse;
    }

    public void setEstimatePhotosStatus(SuccessMessage estimatePhotosStatus) {
        EstimatePhotosStatus = estimatePhotosStatus;
    }
}
