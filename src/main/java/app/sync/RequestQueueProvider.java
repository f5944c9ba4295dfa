package app.sync;

import android.content.Context;

import d.a.a.n;
import d.a.a.v.m;

/**
 * One shared instance per process. Its queue is created lazily from the application context.
 */
public class RequestQueueProvider {

    public static RequestQueueProvider instance;
    public static Context appContext;

    public n queue;

    public RequestQueueProvider(Context context) {
        appContext = context;
        queue = getQueue();
    }

    /**
     * The context matters only on the first call. Later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized RequestQueueProvider getInstance(Context context) {
        if(instance==null){
            instance = new RequestQueueProvider(context);
        }
        return instance;
    }

    public n getQueue() {
        if (queue == null) {
            queue = m.a(appContext.getApplicationContext());
        }
        return queue;
    }
}
