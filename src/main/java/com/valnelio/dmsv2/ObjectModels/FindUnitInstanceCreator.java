package com.valnelio.dmsv2.ObjectModels;

import F0.h_2;

import java.lang.reflect.Type;

public class FindUnitInstanceCreator implements h_2{

    @Override
    public GateAPI.FindUnit createInstance(Type type) {
        // FindUnit is an inner class, so a GateAPI instance is built to own it; type is ignored.
        return new GateAPI().new FindUnit();
    }
}
