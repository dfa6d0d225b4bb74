/*
 * Bundles a path, an inSig string and a list of image strings, keeping the given list reference as
 * is.
 */
package com.valnelio.dmsv2.ObjectModels;

import java.util.List;

public class GatePhotosObject {

    public String path;
    public String inSig;
    public List<String> images;

    public GatePhotosObject(String path, String inSig, List<String> images ){
        this.path = path; this.inSig = inSig; this.images = images;
    }
}
