// Stand-in for Google Play services Mobile Vision (can't run here: no Play services, no camera):
// a camera source that only records whether it was started; it opens no camera and sends no
// frames, so its detector never receives detections.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    private final Context context;
    private final Detector<?> detector;
    private final int previewWidth;
    private final int previewHeight;
    private final boolean autoFocusEnabled;
    private SurfaceHolder surfaceHolder;

    private CameraSource(Builder builder) {
        this.context = builder.context;
        this.detector = builder.detector;
        this.previewWidth = builder.previewWidth;
        this.previewHeight = builder.previewHeight;
        this.autoFocusEnabled = builder.autoFocusEnabled;
    }

    /**
     * Keeps the holder the preview would be drawn on. No camera is opened.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        this.surfaceHolder = surfaceHolder;
        return this;
    }

    public void stop() {
        surfaceHolder = null;
    }

    /** Stops the preview; no camera was held. */
    public void release() {
        stop();
    }

    public static class Builder {
        private final Context context;
        private final Detector<?> detector;
        private int previewWidth = 1024;
        private int previewHeight = 768;
        private boolean autoFocusEnabled;

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("No context or detector supplied.");
            }
            this.context = context;
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            previewWidth = width;
            previewHeight = height;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            autoFocusEnabled = enabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
