package com.valtaro.library.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valtaro.library.core.PreviewCamera;

import java.io.IOException;

/**
 * Shows the preview of a {@link PreviewCamera} and starts its frames towards face detection while the surface
 * exists. Reports the preview size and rotation once the camera runs, and an error when it cannot.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    public interface ErrorListener {
        void onError();
    }

    public interface SizeChangeListener {
        void onSizeChange(int width, int height, int rotation);
    }

    private PreviewCamera camera;
    private int previewWidth = 640;
    private int previewHeight = 480;
    private ErrorListener errorListener;
    private SizeChangeListener sizeChangeListener;
    private boolean surfaceReady;

    public CameraPreviewView(Context context, PreviewCamera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    /** Shows another camera (after a restart) in the same view. */
    public void setCamera(PreviewCamera camera) {
        this.camera = camera;
        if (surfaceReady) startPreview(getHolder());
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null || camera.getCamera() == null) {
            if (errorListener != null) errorListener.onError();
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(camera.getRotation2());
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size != null ? size.width : previewWidth;
            int height = size != null ? size.height : previewHeight;
            camera.configure(width, height, camera.getRotation2());
            camera.attachPreviewCallback();
            if (sizeChangeListener != null) sizeChangeListener.onSizeChange(width, height, camera.getRotation2());
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) errorListener.onError();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.pausePreview();
    }
}
