// Replacement for Fast Android Networking's JSONObjectRequestListener (library not served): the listener of a
// JSON object request, answered on the main thread.
package com.androidnetworking.interfaces;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(Exception error);
}
