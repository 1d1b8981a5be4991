// Replacement for Fast Android Networking's Core (library not served): holds the executor supplier.
package com.androidnetworking.core;

public class Core {
    private static final Core INSTANCE = new Core();
    public final DefaultExecutorSupplier mExecutorSupplier = new DefaultExecutorSupplier();

    public static Core getInstance() {
        return INSTANCE;
    }
}
