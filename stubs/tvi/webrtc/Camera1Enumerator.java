// Stand-in for WebRTC as shipped in Twilio Video (tvi.webrtc), which no registry here serves: lists the device's cameras through android.hardware.Camera.
package tvi.webrtc;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class Camera1Enumerator {
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            names[i] = "Camera " + i + ", Facing " + facing + ", Orientation " + info.orientation;
        }
        return names;
    }

    public boolean isFrontFacing(String deviceName) {
        return facingOf(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean isBackFacing(String deviceName) {
        return facingOf(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private int facingOf(String deviceName) {
        String[] names = getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                return info.facing;
            }
        }
        // An unknown name gives -1 here, so both facing checks return false; WebRTC's enumerator
        // throws IllegalArgumentException instead.
        return -1;
    }
}
