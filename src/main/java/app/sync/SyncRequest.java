/*
 * Holds one request's arguments until RequestQueue sends it: index comes back to the callback as
 * id, context reaches the shared Volley queue, method is a Volley Request.Method constant, and
 * params go into the URL for GET.
 */
package app.sync;

import android.content.Context;

import java.util.HashMap;

public class SyncRequest {
    public int index;
    public SyncCallback listener;
    public Context context;
    public int method;
    public String url;
    public HashMap<String, String> params;

    public SyncRequest(int index, SyncCallback listener, Context context, int method, String url, HashMap<String, String> params) {
        this.index = index;
        this.listener = listener;
        this.context = context;
        this.method = method;
        this.url = url;
        // The params map is stored by reference, so changes made to it before sending are what
        // gets sent.
        this.params = params;
    }

    public SyncCallback getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public int getMethod() {
        return method;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }
}
