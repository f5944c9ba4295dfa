// Stand-in for Google Play services Mobile Vision (can't run here: no Play services, no camera):
// one detected code, with the text it carries.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int ALL_FORMATS = 0;

    public String displayValue;
}
