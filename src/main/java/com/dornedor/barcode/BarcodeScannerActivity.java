package com.dornedor.barcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dornedor.barcode.view.ToolbarActivity;

/**
 * Hosts the scanner fragment, handles the camera permission, and shows the decoded value before
 * opening the result screen.
 */
public class BarcodeScannerActivity extends ToolbarActivity implements BarcodeScannerFragment.BarcodeResultListener{

    private static final int CAMERA_REQUEST_PERMISSION = 1;
    private TextView m_barcodeTextView;
    private ViewGroup barcode_container;

    /**
     * Initialization method.
     * @param icicle
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_barcode_scanner);

        setupBarcodeFragment();
        barcode_container = findViewById(R.id.barcode_container);
        m_barcodeTextView = findViewById(R.id.barcode_text_value);
        // Stays hidden until a barcode is decoded.
        barcode_container.setVisibility(View.INVISIBLE);

        setTitle(R.string.scanner_title);

        // When permission is already granted the fragment is told directly. Otherwise the answer
        // arrives in onRequestPermissionsResult.
        if (hasCameraPermission()) {
            notifyBarcodeScannerFragmentWithPermission(PackageManager.PERMISSION_GRANTED);
        } else {
            requestPermissionForCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hidden so the previous value is not showing when the scanner is returned to.
        barcode_container.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the scanned value and start result activity after the animation.
     * @param barcodeValue
     */
    @Override
    public void onBarcodeResult(final String barcodeValue) {
        barcode_container.setVisibility(View.VISIBLE);
        TextView barcodeTextView = barcode_container.findViewById(R.id.barcode_text_value);
        barcodeTextView.setText(barcodeValue);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-in ends, the value stays on screen for 500 ms before the result
                // screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startBarcodeResultActivity(barcodeValue);
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        barcode_container.startAnimation(animation);
    }

    /**
     * Check permission result for our camera request.
     * Default action if required for another type of request.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the super call.
        switch (requestCode) {
            case CAMERA_REQUEST_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    notifyBarcodeScannerFragmentWithPermission(PackageManager.PERMISSION_GRANTED);

                } else {
                    // User denied permission and we can't run this feature.
                    notifyBarcodeScannerFragmentWithPermission(PackageManager.PERMISSION_DENIED);
                }
                return;
            }
        }
    }

    /**
     * Send request for camera permission.
     */
    public void requestPermissionForCamera() {
        // Also called by the fragment's try-again button. The answer comes back under
        // CAMERA_REQUEST_PERMISSION.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_PERMISSION);
    }

    /**
     * Inform barcode fragment whether camera permission is granted.
     * @param permission
     */
    private void notifyBarcodeScannerFragmentWithPermission(int permission) {
        // With no fragment found, the notification is dropped.
        BarcodeScannerFragment barcodeScannerFragment = getBarcodeScannerFragment();
        if (barcodeScannerFragment != null) {
            if (permission == PackageManager.PERMISSION_GRANTED) {
                barcodeScannerFragment.onGrantedCameraPermission();
            } else {
                barcodeScannerFragment.onDeniedCameraPermission();
            }
        }
    }

    /**
     * Setup barcode fragment with listener for fragment.
     */
    private void setupBarcodeFragment() {
        BarcodeScannerFragment barcodeScannerFragment = getBarcodeScannerFragment();
        if (barcodeScannerFragment != null) {
            barcodeScannerFragment.setBarcodeResultListener(this);
        }
    }

    /**
     * Get an barcode scanner fragment instance if it exist.
     */
    private BarcodeScannerFragment getBarcodeScannerFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_barcode_scanner);
        if (fragment != null && fragment instanceof BarcodeScannerFragment) {
            return (BarcodeScannerFragment) fragment;
        }

        return null;
    }

    /**
     * Use material design to animate changing screens.
     */
    private void startBarcodeResultActivity(String barcodeValue) {
        // m_barcodeTextView is the shared element. Its transition name must match the one in the
        // result layout.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                m_barcodeTextView,   // The view which starts the transition
                getString(R.string.barcode_value_transition_name)    // The transitionName of the view we’re transitioning to
        );
        Intent barcodeResultIntent = new Intent(BarcodeScannerActivity.this, BarcodeResultActivity.class);
        // Only the value is passed, so the result screen creates a new record for each scan.
        barcodeResultIntent.putExtra(BarcodeResultActivity.BARCODE_VALUE_KEY, barcodeValue);
        startActivity(barcodeResultIntent, options.toBundle());
    }

    /**
     * Check of we have permission for camera.
     * @return
     */
    private boolean hasCameraPermission() {
        return (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

}
