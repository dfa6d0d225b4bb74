/*
 * Plain holder for a status and its message text, both readable and replaceable through getters
 * and setters; nothing here checks their values.
 */
package com.valnelio.dmsv2.ObjectModels;

public class SuccessMessage {
    private String Status;
    private String StatusMsg;

    public SuccessMessage(String status, String statusMsg){
        Status = status;
        StatusMsg = statusMsg;
    }

    public String getStatus() {
        return Status;
    }

    public String getStatusMsg() {
        return StatusMsg;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setStatusMsg(String statusMsg) {
        StatusMsg = statusMsg;
    }

}
