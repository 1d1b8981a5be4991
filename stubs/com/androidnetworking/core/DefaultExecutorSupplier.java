// Replacement for Fast Android Networking's DefaultExecutorSupplier (library not served).
package com.androidnetworking.core;

public class DefaultExecutorSupplier {
    public final ANExecutor mNetworkExecutor = new ANExecutor(3);
    /** executor for IMMEDIATE requests */
    public final ANExecutor mImmediateNetworkExecutor = new ANExecutor(2);
}
