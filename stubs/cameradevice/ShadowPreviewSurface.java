// Stands in for the display surface a camera preview draws on (Robolectric's SurfaceView holder
// has no Surface and never reports one): once the view is attached, its holder's callbacks hear
// surfaceCreated and surfaceChanged, and getSurface gives a Surface. Registered in
// src/test/resources/robolectric.properties.
package cameradevice;

import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowPreviewSurface extends ShadowSurfaceView {
	private final Surface surface = new Surface();

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Surface getSurface() {
			return surface;
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		realView.post(() -> {
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
			// Reported once, with OPAQUE and the view's size when the post runs, whereas a real
			// SurfaceView reports surfaceChanged again whenever the surface's size or format
			// changes.
			holder.emitSurfaceChanged(PixelFormat.OPAQUE, realView.getWidth(), realView.getHeight());
		});
	}
}
