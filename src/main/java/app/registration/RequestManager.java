package app.registration;

import android.content.Context;

import d.a.a.m;
import d.a.a.n;

/**
 * Holds a single request queue for the app.
 */
public class RequestManager {

    public static Context context;
    public static RequestManager instance;
    public n requestQueue;

    /** Constructor */
    public RequestManager(Context context) {
        this.context = context;
        this.requestQueue = getRequestQueue();
    }

    /** Get Instance of the class. */
    public static synchronized RequestManager getInstance(Context context) {
        // Only the first caller's context is kept; later contexts passed in are ignored.
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /** Add new Pending Requests. */
    public <T> void addToRequestQueue(m<T> req) {
        // set retry policy
        req.K(new d.a.a.e_2(10000,
                1,
                1.0F));
        getRequestQueue().a(req);
    }

    /** Get default Request Queue. */
    public n getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context so the queue does not hold an activity.
            requestQueue = d.a.a.v.m.a(context.getApplicationContext());
        }
        return requestQueue;
    }
}
