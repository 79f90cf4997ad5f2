// Stands in for the camera device behind android.hardware.Camera (Robolectric's ShadowCamera
// opens a camera with default parameters but never ends a focus and hands no picture): autofocus
// succeeds, and takePicture hands the bytes of a JPEG file on this machine to the picture
// callback, the file named by the system property camera.jpeg (default: camera.jpg in the
// working folder). Registered in src/test/resources/robolectric.properties.
package cameradevice;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	@RealObject
	private Camera camera;

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		handler.post(() -> {
			if (hasRequestedAutoFocus()) {
				invokeAutoFocusCallback(true, camera);
			}
		});
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		byte[] data;
		try {
			data = Files.readAllBytes(Paths.get(System.getProperty("camera.jpeg", "camera.jpg")));
		} catch (IOException e) {
			throw new RuntimeException("takePicture failed", e);
		}
		super.takePicture(shutter, raw, null);
		if (jpeg != null) {
			handler.post(() -> jpeg.onPictureTaken(data, camera));
		}
	}
}
