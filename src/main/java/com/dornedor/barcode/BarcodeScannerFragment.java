/*
 * Hosts the camera barcode scanner and forwards decoded text to a BarcodeResultListener set by the
 * host activity. onCreateView builds a CodeScanner for all formats over the scanner view, and
 * onResume and onPause start the preview and release the camera. The host reports the camera
 * permission outcome through onGrantedCameraPermission and onDeniedCameraPermission, which slide a
 * no-permission panel out or in. That panel's try-again button asks BarcodeScannerActivity to
 * request the permission again.
 */
package com.dornedor.barcode;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.google.zxing.Result;

public class BarcodeScannerFragment extends Fragment implements View.OnClickListener {

    /**
     * Built in onCreateView, so onResume and onPause rely on the view having been created first.
     */
    private CodeScanner mCodeScanner;
    /**
     * May be null; decoded results are dropped until the activity sets it.
     */
    private BarcodeResultListener m_barcodeResultListener;
    private View m_noPermissionContainer;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
        final CodeScannerView scannerView = rootView.findViewById(R.id.scanner_view);

        m_noPermissionContainer = rootView.findViewById(R.id.no_permission_container);
        // Hidden until the host reports a denied permission.
        m_noPermissionContainer.setVisibility(View.INVISIBLE);

        Button tryAgainButton = rootView.findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener(this);

        // Scans every format the library offers, with safe-mode autofocus refocusing every 2000 ms
        // and the flash off.
        mCodeScanner = CodeScanner.builder()
                .formats(CodeScanner.ALL_FORMATS)
                .autoFocus(true)
                .autoFocusMode(AutoFocusMode.SAFE)
                .autoFocusInterval(2000L)
                .flash(false)
                .onDecoded(new DecodeCallback() {
                    @Override
                    public void onDecoded(@NonNull final Result result) {
                        // Posted to the main thread so the listener, which changes views, runs
                        // there whatever thread the scanner reports from; the error Toast below is
                        // posted the same way.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_barcodeResultListener != null) {
                                    m_barcodeResultListener.onBarcodeResult(result.getText());
                                }
                            }
                        });
                    }
                })
                .onError(new ErrorCallback() {
                    @Override
                    public void onError(@NonNull final Exception error) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .build(getActivity(), scannerView);

        // Tapping the scanner view calls startPreview again, which lets the user resume scanning
        // by hand.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCodeScanner.startPreview();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the fragment leaves the foreground; onResume reopens it
        // with startPreview.
        mCodeScanner.releaseResources();
    }

    @Override
    public void onClick(View v) {
        // Assumes the host is BarcodeScannerActivity; any other host would fail the cast.
        if (v.getId() == R.id.try_again_button) {
            ((BarcodeScannerActivity) getActivity()).requestPermissionForCamera();
        }
    }

    public void onGrantedCameraPermission() {
        hidePermissionDeniedMessage();
    }

    public void onDeniedCameraPermission() {
        showPermissionDeniedMessage();
    }

    public void setBarcodeResultListener(BarcodeResultListener barcodeResultListener) {
        m_barcodeResultListener = barcodeResultListener;
    }

    /**
     * Update camera permission view.
     */
    private void hidePermissionDeniedMessage() {
        // The visibility checks here and in showPermissionDeniedMessage make repeated calls do
        // nothing, so the slide animation plays only when the panel actually changes.
        if (m_noPermissionContainer.getVisibility() == View.VISIBLE) {
            m_noPermissionContainer.setVisibility(View.INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out);
            m_noPermissionContainer.startAnimation(animation);
        }
    }

    /**
     * Update camera permission view.
     */
    private void showPermissionDeniedMessage() {
        if (m_noPermissionContainer.getVisibility() != View.VISIBLE) {
            m_noPermissionContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
            m_noPermissionContainer.startAnimation(animation);
        }
    }

    /**
     * Callback for notifying callee about result from camera.
     */
    public interface BarcodeResultListener {
        /**
         * Called on the main thread with the decoded text.
         */
        void onBarcodeResult(final String barcodeValue);
    }
}
