// Stand-in for the sky map's OpenGL renderer controller (not rebuilt here). No GL thread runs:
// while the sky view is attached to a window, the update closures run on the main thread about
// 30 times a second, each run followed by the renderer's focus report. The queue calls set the
// renderer's view state at once; the sources the layers hand over are kept, not drawn.
package com.fennevio.welovestars.renderer;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fennevio.welovestars.renderer.util.AbstractUpdateClosure;
import com.fennevio.welovestars.source.ImageSource;
import com.fennevio.welovestars.source.LineSource;
import com.fennevio.welovestars.source.PointSource;
import com.fennevio.welovestars.source.TextSource;
import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.Vector3;
import com.fennevio.welovestars.views.source.ViewSourceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RendererController implements ViewSourceListener {

	private static final long FRAME_MILLIS = 33;

	private final SkyRenderer renderer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AbstractUpdateClosure> closures = new ArrayList<AbstractUpdateClosure>();
	private boolean running;

	final Map<Integer, List<PointSource>> points = new HashMap<Integer, List<PointSource>>();
	final Map<Integer, List<TextSource>> texts = new HashMap<Integer, List<TextSource>>();
	final Map<Integer, List<ImageSource>> images = new HashMap<Integer, List<ImageSource>>();
	final Map<Integer, List<LineSource>> lines = new HashMap<Integer, List<LineSource>>();

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			for (AbstractUpdateClosure closure : new ArrayList<AbstractUpdateClosure>(closures)) {
				closure.run();
			}
			renderer.reportFocus();
			handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	public RendererController(SkyRenderer renderer, GLSurfaceView view) {
		this.renderer = renderer;
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (!running) {
					running = true;
					handler.post(frame);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				running = false;
				handler.removeCallbacks(frame);
			}
		});
	}

	public void addUpdateClosure(AbstractUpdateClosure closure) {
		closures.add(closure);
	}

	public void queueNightVisionMode(boolean enable) {
		renderer.nightVisionMode = enable;
	}

	public void freeze() {
		renderer.frozen = true;
	}

	public void unfreeze() {
		renderer.frozen = false;
	}

	public void queueEnableSearchOverlay(GeocentricCoordinates target, String targetName) {
		renderer.searchTarget = target;
		renderer.searchTargetName = targetName;
	}

	public void queueDisableSearchOverlay() {
		renderer.searchTarget = null;
		renderer.searchTargetName = null;
	}

	public void queueSetViewOrientation(float dirX, float dirY, float dirZ, float upX, float upY, float upZ) {
		renderer.lookDir.x = dirX;
		renderer.lookDir.y = dirY;
		renderer.lookDir.z = dirZ;
		renderer.upDir.x = upX;
		renderer.upDir.y = upY;
		renderer.upDir.z = upZ;
	}

	public void queueTextAngle(float angleInRadians) {
		renderer.textAngle = angleInRadians;
	}

	public void queueViewerUpDirection(Vector3 up) {
		renderer.viewerUp = up;
	}

	public void queueFieldOfView(float fov) {
		renderer.fieldOfView = fov;
	}

	@Override
	public void setPointSources(int sourceId, List<PointSource> sources) {
		points.put(sourceId, sources);
	}

	@Override
	public void setTextSources(int sourceId, List<TextSource> sources) {
		texts.put(sourceId, sources);
	}

	@Override
	public void setImageSources(int sourceId, List<ImageSource> sources) {
		images.put(sourceId, sources);
	}

	@Override
	public void setPolyLineSources(int sourceId, List<LineSource> sources) {
		lines.put(sourceId, sources);
	}
}
