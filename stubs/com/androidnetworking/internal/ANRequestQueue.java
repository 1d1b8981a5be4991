// Replacement for Fast Android Networking's ANRequestQueue (library not served): the requests in flight.
package com.androidnetworking.internal;

import com.androidnetworking.common.ANRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ANRequestQueue {
    private static final ANRequestQueue INSTANCE = new ANRequestQueue();
    public final Set<ANRequest> mCurrentRequests = Collections.synchronizedSet(new HashSet<>());
    public final AtomicInteger mSequenceGenerator = new AtomicInteger();

    public static ANRequestQueue getInstance() {
        return INSTANCE;
    }
}
