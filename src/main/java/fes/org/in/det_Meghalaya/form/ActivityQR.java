/*
 * Scans a QR code or barcode with the camera and returns its text to the calling activity,
 * together with the image path and coordinates the caller passed in. onCreate reads the imagePath,
 * lat and lng extras and starts the scanner only when the GPS provider is enabled; otherwise it
 * shows a dialog that leads to the location settings. startScanner builds the detector and camera
 * source, ties the camera's start and stop to the SurfaceView's surface, and installs a processor
 * that sends a detected code back as the activity result. Back and the Up button leave for
 * MapSettings instead of returning a result.
 */
package fes.org.in.det_Meghalaya.form;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;

import app.sync.SyncCallback;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.Map.MapSettings;

import java.io.IOException;

/**
 * The `ActivityQR` class is responsible for scanning and processing barcode or QR code information.
 * 
 * <p> Overall, this is the ActivityQR class with appropriate methods and functionalities
 * to handle QR code scanning and processing of the retrieved data.
 */
public class ActivityQR extends AppCompatActivity implements SyncCallback {

    public SurfaceView surfaceView;
    public TextView barcodeText;
    public LocationManager locationManager;
    /**
     * Display text of the detected code. It is null until the first detection.
     */
    public String barcodeData;
    /**
     * Copied unchanged from the launching intent into the result intent. lat and lng default to 0
     * when their extras are missing.
     */
    public String imagePath;
    public double latitude;
    public double longitude;
    /**
     * Built together with cameraSource in startScanner, so both stay null when the scanner never
     * starts. onDestroy relies on this pairing.
     */
    public BarcodeDetector barcodeDetector;
    public CameraSource cameraSource;
    public ToneGenerator toneGenerator;

    // Start the barcode scanner
    public final void startScanner() {
        Toast.makeText(getApplicationContext(), "Barcode scanner started", Toast.LENGTH_SHORT).show();
        BarcodeDetector.Builder detectorBuilder = new BarcodeDetector.Builder(this);
        detectorBuilder.setBarcodeFormats(Barcode.ALL_FORMATS);
        // ALL_FORMATS lets the detector report any supported barcode type, not only QR codes.
        barcodeDetector = detectorBuilder.build();
        CameraSource.Builder scannerBuilder = new CameraSource.Builder(this, barcodeDetector);
        // This is a requested preview size, and the camera source picks a size the camera supports
        // near it.
        scannerBuilder.setRequestedPreviewSize(1920, 1080);
        scannerBuilder.setAutoFocusEnabled(true);
        cameraSource = scannerBuilder.build();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                try {
                    // The camera is attached only once the surface exists. Without CAMERA
                    // permission, request code 201 is sent, and onRequestPermissionsResult starts
                    // the preview once the user allows it.
                    if (ContextCompat.checkSelfPermission(ActivityQR.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        getCameraSource(ActivityQR.this).start(getSurfaceView(ActivityQR.this).getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ActivityQR.this, new String[]{Manifest.permission.CAMERA}, 201);
                    }

                } catch (IOException e) {
                    // An IOException here is logged and shown; the screen stays open with no preview.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Camera could not be started", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping when the surface goes away pairs with the start in surfaceCreated. The
                // camera source and detector themselves are released only in onDestroy.
                getCameraSource(ActivityQR.this).stop();
            }
        });
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Frames with no code are ignored. The first code in the array wins, and the
                // activity then finishes. Detections arrive on the camera's frame thread, so the
                // result is handled on the main thread.
                if (barcodes.size() != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            barcodeData = barcodes.valueAt(0).displayValue;
                            System.out.println("barcodeData" + getBarcodeData(ActivityQR.this));
                            barcodeText.setText(getBarcodeData(ActivityQR.this));
                            // The result carries four extras: imagePath, lat and lng as received,
                            // and farmer_data with the scanned text. For example, launched with
                            // lat 25.5, a scan of "F-12" returns lat 25.5 and farmer_data "F-12".
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("imagePath", getImagePath(ActivityQR.this));
                            returnIntent.putExtra("lat", getLatitude(ActivityQR.this));
                            returnIntent.putExtra("lng", getLongitude(ActivityQR.this));
                            returnIntent.putExtra("farmer_data", getBarcodeData(ActivityQR.this));
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    });


                }
            }

            @Override
            public void release() {

            }

        });

    }

    // The user's answer to request 201 of surfaceCreated: the camera starts once it is allowed.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 201 is handled, and only its first result is read, because that request
        // asks for CAMERA alone.
        if (requestCode == 201 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                getCameraSource(ActivityQR.this).start(getSurfaceView(ActivityQR.this).getHolder());
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Camera could not be started", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Implement abstract method - not used in this case
    @Override
    public void onError(Context context, VolleyError throwable, int requestType) {

    }

    // Implement abstract method
    @Override
    public void onSuccess(Context context, String jsonData, int requestType) {
        // Only prints the response.
        System.out.println("response" + jsonData);
    }

    // Override onBackPressed() to handle back button press
    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes the activity without setting a result, so the caller
        // receives RESULT_CANCELED, and MapSettings is started afterwards.
        super.onBackPressed();

        startActivity(new Intent(ActivityQR.this, MapSettings.class));
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);
        ActionBar ab = getSupportActionBar();
        // Set up the action bar
        ab.show();
        ab.setTitle("Saved Form");
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Get data from the intent
        Intent i = getIntent();
        imagePath = i.getStringExtra("imagePath");
        latitude = i.getDoubleExtra("lat", 0);
        longitude = i.getDoubleExtra("lng", 0);
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        surfaceView = findViewById(R.id.surface_view);
        barcodeText = findViewById(R.id.barcode_text);

        // Check if GPS is enabled and start the barcode scanner
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // startScanner is called only from here. If GPS is off, the scanner does not start for
        // this activity instance, even after the user enables GPS from the dialog.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startScanner();
        } else {
            showGpsDisabledDialog();
        }
    }

    // Show a dialog prompting the user to enable GPS
    public final void showGpsDisabledDialog() {
        // The dialog cannot be dismissed with Back or an outside tap. Cancel only closes it and
        // leaves the screen without a running scanner.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Goto Settings Page To Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Getter methods
    public static SurfaceView getSurfaceView(ActivityQR activity) {
        return activity.surfaceView;
    }

    public static CameraSource getCameraSource(ActivityQR activity) {
        return activity.cameraSource;
    }

    // Setter and getter for barcodeData
    public static String getBarcodeData(ActivityQR activity) {
        return activity.barcodeData;
    }

    /**
     * Stores the value and returns the same string, so a caller can use it inline.
     */
    public static String setBarcodeData(ActivityQR activity, String barcodeDetails) {
        activity.barcodeData = barcodeDetails;
        return barcodeDetails;
    }

    public static TextView getBarcodeText(ActivityQR activity) {
        return activity.barcodeText;
    }

    public static String getImagePath(ActivityQR activity) {
        return activity.imagePath;
    }

    public static double getLatitude(ActivityQR activity) {
        return activity.latitude;
    }

    public static double getLongitude(ActivityQR activity) {
        return activity.longitude;
    }


    /**
     * Returns true for every item, which marks all menu selections as handled, but only Up does
     * anything.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // toneGenerator is created in onCreate on every path, so it is released here without a
        // check.
        toneGenerator.release();
        // cameraSource is null when GPS was off and startScanner never ran. barcodeDetector is
        // built just before it, so this one check covers both.
        if (cameraSource != null) {
            cameraSource.release();
            barcodeDetector.release();
        }
    }
}
