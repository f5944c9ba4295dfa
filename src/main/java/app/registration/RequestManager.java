package app.registration;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds a single request queue for the app.
 */
public class RequestManager {

    public static Context context;
    public static RequestManager instance;
    public RequestQueue requestQueue;

    /** Constructor */
    public RequestManager(Context context) {
        this.context = context.getApplicationContext();
        this.requestQueue = getRequestQueue();
    }

    /** Get Instance of the class. */
    public static synchronized RequestManager getInstance(Context context) {
        // Only the first caller's application context is kept; later contexts passed in are ignored.
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /** Add new Pending Requests. */
    public <T> void addToRequestQueue(Request<T> req) {
        // set retry policy
        req.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    /** Get default Request Queue. */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context so the queue does not hold an activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
