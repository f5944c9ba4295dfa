// Stand-in for Google Play services base (can't run here: no Play services app): the result of a
// failed connection, holding its error code.
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
