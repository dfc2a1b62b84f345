package com.util.bytes;

/**
 * Groups a marker interface, Callback, which declares no methods.
 */
public class Callbacks {


    public interface Callback {};
}
