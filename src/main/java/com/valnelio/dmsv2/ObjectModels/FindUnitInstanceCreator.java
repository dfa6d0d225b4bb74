/*
 * Gson InstanceCreator that builds FindUnit objects, creating a fresh enclosing GateAPI each time
 * because FindUnit is inner.
 */
package com.valnelio.dmsv2.ObjectModels;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class FindUnitInstanceCreator implements InstanceCreator<GateAPI.FindUnit>{

    @Override
    public GateAPI.FindUnit createInstance(Type type) {
        return new GateAPI().new FindUnit();
    }
}
