/*
 * Lazily creates one provider per process and, through it, one Volley RequestQueue built on the
 * application context of the first Context passed in; later contexts are ignored.
 */
package app.sync;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueProvider {

    public static RequestQueueProvider instance;
    public static Context appContext;

    public RequestQueue queue;

    public RequestQueueProvider(Context context) {
        // appContext must be set before getQueue reads it on the next line.
        appContext = context;
        queue = getQueue();
    }

    public static synchronized RequestQueueProvider getInstance(Context context) {
        if(instance==null){
            instance = new RequestQueueProvider(context);
        }
        return instance;
    }

    public RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return queue;
    }
}
