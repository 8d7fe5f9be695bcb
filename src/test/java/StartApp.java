import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way its host does, under Robolectric: the application is created, the
 * launcher activity starts, the main looper runs, and every activity it starts is brought up in
 * turn. Prints which screen is in front (and its dialog) and saves a PNG of it as target/start.png.
 * The feed and upload go to the local server of stubs/localserver through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		LocalHttpServer server = LocalHttpServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity front = null;
			while (intent != null) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				front = Robolectric.buildActivity(screen, intent).setup().get();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				intent = shadowOf(app).getNextStartedActivity();
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			boolean dialogShown = dialog != null && dialog.isShowing();
			System.out.println("Screen in front: " + front.getClass().getSimpleName()
					+ (front.isFinishing() ? " (finishing)" : "")
					+ (dialogShown ? ", dialog open: " + dialog.getClass().getSimpleName() : ", no dialog"));
			View decor = front.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			decor.draw(canvas);
			if (dialogShown) {
				View dialogView = dialog.getWindow().getDecorView();
				canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
				dialogView.draw(canvas);
			}
			File png = new File(System.getProperty("start.png", "target/start.png"));
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
