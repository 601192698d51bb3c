package com.bun.supplier;

/**
 * Stand-in for the MSA identifier SDK's answer: whether the device is supported, and its ids.
 */
public interface IIdentifierListener {
    void OnSupport(boolean support, IdSupplier supplier);
}
