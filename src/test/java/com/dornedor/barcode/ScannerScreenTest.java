/*
 * Tests the scanner screen: the camera permission request and its denial panel, decoding a frame
 * into a result screen, adding the scanner fragment to a container, and the message shown when no
 * camera opens. Where a test needs one, a back camera is registered with Robolectric's camera
 * shadow. Frames holding a real QR code are fed straight into the preview callback, so the whole
 * decode path runs.
 */
package com.dornedor.barcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerScreenTest {

    /**
     * Registers camera 0 as facing back, so the scanner's search for a back camera finds and opens
     * it.
     */
    private static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** An NV21 preview frame of the camera's size showing a QR code of the value. */
    private static byte[] frameWithQrCode(Camera camera, String value) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 size is width times height luminance bytes, then half as many interleaved chroma
        // bytes; a 640 by 480 preview would give 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luminance 0xff makes the whole picture white.
        Arrays.fill(frame, (byte) 0xff);
        // Chroma 128 is neutral, so the frame carries no colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Makes a square code as tall as the frame; QRCodeWriter scales the modules up and leaves
        // a white margin.
        BitMatrix code = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules become black luminance at row y, column x; the code must be no
                    // wider than the frame row, or its pixels spill into the next row.
                    frame[y * size.width + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void cameraPermissionIsAskedAndDenialShowsThePanelUntilGranted() {
        BarcodeScannerActivity activity = Robolectric.setupActivity(BarcodeScannerActivity.class);
        String[] camera = {Manifest.permission.CAMERA};
        // Opening the screen without the permission must ask for the camera.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(camera, asked.requestedPermissions);
        View panel = activity.findViewById(R.id.no_permission_container);

        // The denial is delivered by hand, as the system dialog would deliver it.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, panel.getVisibility());

        panel.findViewById(R.id.try_again_button).performClick();
        // Try again must issue a new request, not leave the first one as the latest.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the panel is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void decodedFrameShowsTheValueThenOpensTheResult() throws Exception {
        // Granted up front, so no request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera();
        BarcodeScannerActivity activity = Robolectric.setupActivity(BarcodeScannerActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Reads private fields by reflection, mCodeScanner in the fragment and m_camera in the
        // scanner, so both names must match the code.
        Object scanner = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_barcode_scanner), "mCodeScanner");
        Camera camera = ReflectionHelpers.getField(scanner, "m_camera");

        // Runs the preview callback on this thread, so decoding and showing the value are done
        // before the next line.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(camera, "HELLO-42"));
        View container = activity.findViewById(R.id.barcode_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("HELLO-42", ((TextView) container.findViewById(R.id.barcode_text_value)).getText().toString());

        // The result screen opens after a delay, and moving the looper 2 s ahead lets that start
        // happen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("HELLO-42", result.getStringExtra(BarcodeResultActivity.BARCODE_VALUE_KEY));
    }

    @Test
    public void scannerFragmentAddedToAContainerGivesItsOwnView() {
        BarcodeScannerActivity activity = Robolectric.setupActivity(BarcodeScannerActivity.class);
        BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.barcode_container, fragment).commitNow();

        // The fragment's view is placed in the container given to the transaction.
        assertEquals(activity.findViewById(R.id.barcode_container), fragment.getView().getParent());
    }

    @Test
    public void cameraFailureShowsItsMessage() {
        // The permission is granted but no camera is registered, so opening the back camera fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupActivity(BarcodeScannerActivity.class);

        // The toast shows the message of the exception from the failed camera open.
        assertEquals("No back camera found", ShadowToast.getTextOfLatestToast());
    }
}
