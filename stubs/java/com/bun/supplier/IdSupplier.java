package com.bun.supplier;

/**
 * Stand-in for the MSA identifier SDK's supplier of the device's ids.
 */
public interface IdSupplier {
    String getOAID();
}
