// Replacement for Fast Android Networking's ANRequest (library not served): a GET request as SplashActivity
// builds and queues it by hand; InternalRunnable runs it.
package com.androidnetworking.common;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.concurrent.Future;

public class ANRequest<T> {
    public final String url;
    public Priority mPriority;
    /** sequence number in the queue */
    public int sequenceNumber;
    /** response type; 2 = JSON object, the only one this replacement reads */
    public int mResponseType;
    public Future future;
    public JSONObjectRequestListener mJSONObjectRequestListener;

    public ANRequest(GetRequestBuilder<T> builder) {
        url = builder.url;
        mPriority = builder.mPriority;
    }

    /** The GET request builder. */
    public static class GetRequestBuilder<T> {
        public final String url;
        public Priority mPriority = Priority.MEDIUM;

        public GetRequestBuilder(String url) {
            this.url = url;
        }
    }
}
