/*
 * Receives a queued request's outcome, with id set to that request's index.
 */
package app.sync;

import android.content.Context;

import com.android.volley.VolleyError;

public interface SyncCallback {
    void onSuccess(Context context, String response, int id);
    void onError(Context context, VolleyError error, int id);
}
