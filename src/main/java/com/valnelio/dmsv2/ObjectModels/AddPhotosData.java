/*
 * Holds the request data for attaching photos to an estimate: identifiers for the client,
 * facility, location, estimate, revision, user and mechanic, a remove-damage value, and a list of
 * PhotoPart entries. Callers build it with a list, then grow that same list through addPhotoItem,
 * which turns numeric line and photo numbers into strings. The work-complete date is fixed at
 * construction and exposed only as a presence check.
 */
package com.valnelio.dmsv2.ObjectModels;

import java.util.List;

public class AddPhotosData {

    private String ClientID;
    private String EstimateNumber;
    private String FacilityID;
    private String LocationID;
    private String MechanicID;
    private List<PhotoPart> Photos;
    private String RemoveDamage;
    private String RevisionNumber;
    /**
     * Final with no setter, so only the constructor can set it, and it is read back only through
     * getWCD.
     */
    private final String WorkCompleteDate;
    private String UserID;

    public AddPhotosData(String clientID, String facilityID, String locationID, String estimateNumber, String revisionNumber, String userID, String mechanicID, String workCompleteDate, String removeDamage, List<PhotoPart> photos){
        ClientID = clientID;
        FacilityID = facilityID;
        LocationID = locationID;
        EstimateNumber = estimateNumber;
        RevisionNumber = revisionNumber;
        UserID = userID;
        RemoveDamage = removeDamage;
        Photos = photos;
        MechanicID = mechanicID;
        WorkCompleteDate = workCompleteDate;
    }

    public void addPhotoItem(String filename, int lineNumber, int photoNumber){
        Photos.add (new AddPhotosData.PhotoPart(filename, ""+lineNumber , ""+photoNumber));
    }

    public String getClientID() {
        return ClientID;
    }

    public String getEstimateNumber() {
        return EstimateNumber;
    }

    public String getFacilityID() {
        return FacilityID;
    }

    public String getLocationID() {
        return LocationID;
    }

    public String getMechanicID() {
        return MechanicID;
    }

    public List<PhotoPart> getPhotos() {
        return Photos;
    }

    public String getRemoveDamage() {
        return RemoveDamage;
    }

    public String getRevisionNumber() {
        return RevisionNumber;
    }

    public String getUserID() {
        return UserID;
    }

    /**
     * True whenever any non-null date string was passed in; the string's contents are never
     * checked.
     */
    public boolean getWCD() {
        return WorkCompleteDate != null;
    }

    public void setClientID(String clientID) {
        ClientID = clientID;
    }

    public void setEstimateNumber(String estimateNumber) {
        EstimateNumber = estimateNumber;
    }

    public void setFacilityID(String facilityID) {
        FacilityID = facilityID;
    }

    public void setLocationID(String locationID) {
        LocationID = locationID;
    }

    public void setMechanicID(String mechanicID) {
        MechanicID = mechanicID;
    }

    public void setPhotos(List<PhotoPart> photos) {
        Photos = photos;
    }

    public void setRemoveDamage(String removeDamage) {
        RemoveDamage = removeDamage;
    }

    public void setRevisionNumber(String revisionNumber) {
        RevisionNumber = revisionNumber;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    /**
     * A non-static inner class, so each PhotoPart belongs to an enclosing AddPhotosData. Its
     * constructor is package-private, so outside this package new parts come only from
     * addPhotoItem.
     */
    public class PhotoPart {
        private String filename;
        private String lineNumber;
        private String photoNumber;

        PhotoPart(String filename, String lineNumber, String photoNumber){
            this.filename = filename;
            this.lineNumber = lineNumber;
            this.photoNumber = photoNumber;
        }
        public String getFilename() {
            return filename;
        }

        public String getLineNumber() {
            return lineNumber;
        }

        public String getPhotoNumber() {
            return photoNumber;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setLineNumber(String lineNumber) {
            this.lineNumber = lineNumber;
        }

        public void setPhotoNumber(String photoNumber) {
            this.photoNumber = photoNumber;
        }
    }
}
