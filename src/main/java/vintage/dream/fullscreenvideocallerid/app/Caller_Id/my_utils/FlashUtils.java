/*
 * Keeps one Camera and a flashOn flag in static fields, so every caller controls the same torch.
 * Turning on sets torch mode and starts a preview; turning off sets off mode and stops the preview
 * but keeps the camera open; destroy also releases the camera for other apps. hasSupport checks
 * only the flash feature and leaves a message in error when it is missing.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * Drives the camera flash in torch mode. The camera is opened on the first turnOnFlash and held
 * until destroy releases it.
 */
public class FlashUtils {

    /**
     * Written only by hasSupport, when the flash feature is missing.
     */
    public static String error = "";
    private static Camera camera;
    private static boolean flashOn = false;

    public static boolean hasSupport(Context context) {
        boolean support = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!support) {
            error = "Camera flash is not supported on this device";
        }
        return support;
    }

    public static boolean isFlashOn() {
        return flashOn;
    }

    public static void turnOnFlash() {
        if (camera == null) {
            // Camera.open() with no argument opens the first back-facing camera; setFlashMode
            // reads the parameters and writes them back on each change.
            camera = Camera.open();
        }
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.startPreview();
        flashOn = true;
    }

    public static void turnOffFlash() {
        if (camera != null) {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.stopPreview();
        }
        // The flag is cleared even when no camera was ever opened.
        flashOn = false;
    }

    public static void destroy() {
        turnOffFlash();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private static void setFlashMode(String mode) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
