// Stand-in for Google Play services base (can't run here: no Play services app): names an API that
// a GoogleApiClient is built with, such as LocationServices.API.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
