/*
 * Carries the outcome of an add-photos call: an error flag, the estimate number and unit id it
 * concerns, and a message.
 */
package com.valnelio.dmsv2.ObjectModels;

public class AddPhotosResponse {
    private boolean error;
    private String estimate_number;
    private String unit_id;
    private String message;

    public String getEstimate_number() {
        return estimate_number;
    }

    public String getMessage() {
        return message;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setEstimate_number(String estimate_number) {
        this.estimate_number = estimate_number;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public AddPhotosResponse(boolean error, String estimate_number, String unit_id, String message) {
        this.error = error;
        this.estimate_number = estimate_number;
        this.unit_id = unit_id;
        this.message = message;
    }

    /**
     * Leaves error false and every string null until the setters fill them in.
     */
    public AddPhotosResponse(){};
}
