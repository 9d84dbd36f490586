package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the phone's render thread under Robolectric: it starts the launcher, creates the GL
 * surface once, then draws frames at about 60 a second of wall time (libGDX measures its deltas
 * with System.nanoTime), letting the main looper's clock follow. Touches and keys go to libGDX's
 * view the way a finger's and a keyboard's do. Music files report a long duration, the
 * installed app has a signature, and services the app starts are created.
 */
public class Phone {
	public final ActivityController<? extends AndroidApplication> controller;
	public final AndroidApplication activity;
	public final List<Service> services = new ArrayList<Service>();
	private final AndroidGraphics graphics;
	private final GL10 gl;
	private long last = System.nanoTime();

	public Phone(Class<? extends AndroidApplication> launcher, Intent intent, int width, int height) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100_000_000, 0));
		// An installed app is signed.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0102")};
		controller = Robolectric.buildActivity(launcher, intent).setup();
		activity = controller.get();
		startServices(app, services);
		graphics = (AndroidGraphics) activity.getGraphics();
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("glGetString")) return PhoneGLES20.glString((Integer) args[0]);
				return null;
			}
		});
		graphics.onSurfaceCreated(gl, null);
		graphics.onSurfaceChanged(gl, width, height);
		frame();
	}

	public Phone(Class<? extends AndroidApplication> launcher, int width, int height) {
		this(launcher, new Intent(), width, height);
	}

	/** The system starts the services the app asked for. */
	@SuppressWarnings("unchecked")
	private static void startServices(Application app, List<Service> services) {
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				services.add(Robolectric.buildService(type, service).create().startCommand(0, 1).get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Draws one frame, then runs what the main looper has due by then. */
	public void frame() {
		graphics.onDrawFrame(gl);
		long now = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
		last = now;
	}

	/** Draws frames for the given seconds of wall time. */
	public void run(float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) {
			long next = System.nanoTime() + 16_666_667L;
			frame();
			long wait = next - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** A finger touching and leaving the screen at (x, y), in pixels from the top left. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(0.05f);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.05f);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A key pressed and released. */
	public void key(int keyCode) {
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(0.05f);
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(0.05f);
	}

	public View view() {
		return graphics.getView();
	}
}
