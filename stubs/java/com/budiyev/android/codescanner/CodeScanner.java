/*
 * Stand-in for the camera scanner library (com.budiyev.android.codescanner), which no registry here
 * serves: written for this project from the app's calls. It opens the device's back camera
 * (android.hardware.Camera), shows its preview in the CodeScannerView and decodes the preview frames
 * (NV21) with ZXing. A decoded frame goes to the decode callback and stops the preview until the
 * next startPreview(); a camera failure goes to the error callback.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class CodeScanner {

    public static final List<BarcodeFormat> ALL_FORMATS =
            Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    private final Builder m_settings;
    private final CodeScannerView m_view;
    private final MultiFormatReader m_reader = new MultiFormatReader();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private Camera m_camera;
    private boolean m_previewing;

    private CodeScanner(Builder settings, CodeScannerView view) {
        m_settings = settings;
        m_view = view;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, settings.m_formats);
        m_reader.setHints(hints);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Opens the back camera if it isn't open yet and starts decoding its preview.
     */
    public void startPreview() {
        try {
            if (m_camera == null) {
                m_camera = openBackCamera();
            }
            m_camera.setPreviewDisplay(m_view.getHolder());
            m_camera.setPreviewCallback(m_previewCallback);
            m_camera.startPreview();
            m_previewing = true;
            if (m_settings.m_autoFocus && m_settings.m_autoFocusMode == AutoFocusMode.SAFE) {
                m_handler.removeCallbacks(m_autoFocusTask);
                m_handler.postDelayed(m_autoFocusTask, m_settings.m_autoFocusInterval);
            }
        } catch (Exception e) {
            releaseResources();
            if (m_settings.m_errorCallback != null) {
                m_settings.m_errorCallback.onError(e);
            }
        }
    }

    public void releaseResources() {
        stopPreview();
        if (m_camera != null) {
            m_camera.release();
            m_camera = null;
        }
    }

    private void stopPreview() {
        m_handler.removeCallbacks(m_autoFocusTask);
        if (m_camera != null && m_previewing) {
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
        }
        m_previewing = false;
    }

    private Camera openBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Camera camera = Camera.open(id);
                Camera.Parameters parameters = camera.getParameters();
                String focusMode = m_settings.m_autoFocusMode == AutoFocusMode.SAFE
                        ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                if (m_settings.m_autoFocus && isSupported(parameters.getSupportedFocusModes(), focusMode)) {
                    parameters.setFocusMode(focusMode);
                }
                String flashMode = m_settings.m_flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
                if (isSupported(parameters.getSupportedFlashModes(), flashMode)) {
                    parameters.setFlashMode(flashMode);
                }
                camera.setParameters(parameters);
                return camera;
            }
        }
        throw new RuntimeException("No back camera found");
    }

    private static boolean isSupported(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    private final Camera.PreviewCallback m_previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            Result result;
            try {
                // This stub decodes right here in the camera's preview callback and calls the
                // decode callback on that same thread; the library decodes on its own worker
                // thread, so its decode callback does not run on the main thread.
                result = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                        data, size.width, size.height, 0, 0, size.width, size.height, false))));
            } catch (ReaderException e) {
                // No code in this frame: the next one is tried.
                return;
            } finally {
                m_reader.reset();
            }
            stopPreview();
            if (m_settings.m_decodeCallback != null) {
                m_settings.m_decodeCallback.onDecoded(result);
            }
        }
    };

    // In SAFE mode the camera focuses once every interval while the preview runs.
    private final Runnable m_autoFocusTask = new Runnable() {
        @Override
        public void run() {
            if (m_camera != null && m_previewing) {
                m_camera.autoFocus(null);
                m_handler.postDelayed(this, m_settings.m_autoFocusInterval);
            }
        }
    };

    public static final class Builder {

        private List<BarcodeFormat> m_formats = ALL_FORMATS;
        private boolean m_autoFocus = true;
        private AutoFocusMode m_autoFocusMode = AutoFocusMode.SAFE;
        private long m_autoFocusInterval = 2000L;
        private boolean m_flash;
        private DecodeCallback m_decodeCallback;
        private ErrorCallback m_errorCallback;

        public Builder formats(List<BarcodeFormat> formats) {
            m_formats = formats;
            return this;
        }

        public Builder autoFocus(boolean autoFocus) {
            m_autoFocus = autoFocus;
            return this;
        }

        public Builder autoFocusMode(AutoFocusMode autoFocusMode) {
            m_autoFocusMode = autoFocusMode;
            return this;
        }

        public Builder autoFocusInterval(long autoFocusInterval) {
            m_autoFocusInterval = autoFocusInterval;
            return this;
        }

        public Builder flash(boolean flash) {
            m_flash = flash;
            return this;
        }

        public Builder onDecoded(DecodeCallback decodeCallback) {
            m_decodeCallback = decodeCallback;
            return this;
        }

        public Builder onError(ErrorCallback errorCallback) {
            m_errorCallback = errorCallback;
            return this;
        }

        public CodeScanner build(Context context, CodeScannerView view) {
            return new CodeScanner(this, view);
        }
    }
}
