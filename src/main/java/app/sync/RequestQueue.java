/*
 * Sends SyncRequests one at a time through the shared Volley queue from RequestQueueProvider.
 * enqueue appends to pending and starts sending only when busy is false; a success calls resume,
 * which sends the next request, and then the listener. An error empties pending, cancels every
 * request in the Volley queue, dismisses the progress dialog and reports to the listener, so
 * requests queued behind a failure must be enqueued again.
 */
package app.sync;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestQueue {

    public boolean busy = false;
    public ArrayList<SyncRequest> pending = new ArrayList<>();

    public void enqueue(SyncRequest request){
        pending.add(request);
        if(!busy){
            sendNext();
        }
    }

    public final void resume(){
        busy = false;
        sendNext();
    }

    public final void sendNext(){
        // First in, first out: index 0 is sent and removed, and busy stays true until its response
        // or error arrives.
        if(pending.size() > 0){
            busy = true;
            SyncRequest request = pending.get(0);
            pending.remove(0);
            sendRequest(
                    request.getIndex(),
                    request.getListener(),
                    request.getContext(),
                    request.getMethod(),
                    request.getUrl(),
                    request.getParams());
        }
    }

    public final void sendRequest(final int requestId, final SyncCallback listener, final Context context, int method, String url, final HashMap<String, String> params){
        // For GET the parameters go into the query string
        if(method == Request.Method.GET){
            url = buildUrl(url,params);
        }
        final com.android.volley.RequestQueue volleyQueue = RequestQueueProvider.getInstance(context).getQueue();
        Request<String> request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // resume runs before onSuccess, so the next request is already sent, and a
                        // request enqueued from onSuccess goes behind any still pending.
                        resume();
                        listener.onSuccess(context,response, requestId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pending.clear();
                        // The filter accepts every request, so this also cancels requests other
                        // code added to the same Volley queue.
                        volleyQueue.cancelAll(
                                new com.android.volley.RequestQueue.RequestFilter() {
                                    @Override
                                    public boolean apply(Request<?> request) {
                                        return true;
                                    }
                                }
                        );
                        ProgressHelper.dismissDialog();
                        error.printStackTrace();
                        busy = false;
                        listener.onError(context, error, requestId);
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // The same map is returned for every method, including GET, whose URL already
                // carries it.
                return params;
            }
        };

        // A 50000 ms initial timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, // 50 second timeout
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        volleyQueue.add(request);
    }

    /**
     * Appends each entry encoded, e.g. key a with value "1 2" becomes a=1%202; the order follows
     * HashMap iteration, and a null map, key or value throws NullPointerException.
     */
    public static String buildUrl(String url, HashMap<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter( entry.getKey().toString(), entry.getValue().toString());
        }
        return builder.build().toString();
    }

}
