/*
 * Runs a given listener as a libGDX Android application for tests. start keeps a wrapping listener
 * in a static field and then has a Phone build this activity, whose onCreate hands that listener
 * to initialize. The order matters: the listener must be set before the Phone is built. In create,
 * the wrapper swaps Gdx.files for TestFiles, which serves internal paths from the class path when
 * a resource is there.
 */
package testsupport;

import android.os.Bundle;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;

import device.Phone;

/**
 * A bare launcher for tests: runs the given listener on the phone stand-in, with internal files
 * read from the test class path when they are there.
 */
public class TestLauncher extends AndroidApplication {
	/**
	 * Static because the Phone creates the activity from its class, so onCreate has no other way
	 * to reach the listener; each start overwrites it.
	 */
	static ApplicationListener listener;

	public static Phone start(final ApplicationListener applicationListener) {
		listener = new ApplicationListener() {
			public void create() {
				// Swapped in create, when the backend has already set Gdx.files, so TestFiles
				// wraps the platform's files; the other calls pass straight through.
				Gdx.files = new TestFiles(Gdx.files);
				applicationListener.create();
			}
			public void resize(int width, int height) { applicationListener.resize(width, height); }
			public void render() { applicationListener.render(); }
			public void pause() { applicationListener.pause(); }
			public void resume() { applicationListener.resume(); }
			public void dispose() { applicationListener.dispose(); }
		};
		// The activity class is handed to Phone, which creates it at 1280 by 720.
		return new Phone(TestLauncher.class, 1280, 720);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize(listener, new AndroidApplicationConfiguration());
	}

	static class TestFiles implements Files {
		final Files files;

		TestFiles(Files files) {
			this.files = files;
		}

		public FileHandle internal(String path) {
			// The leading slash makes getResource search from the class path root; paths not found
			// there fall back to Android internal files.
			return getClass().getResource("/" + path) != null ? files.classpath(path) : files.internal(path);
		}

		public FileHandle getFileHandle(String path, FileType type) {
			// Internal handles asked for by type go through the same check, so both entry points
			// resolve alike.
			return type == FileType.Internal ? internal(path) : files.getFileHandle(path, type);
		}

		public FileHandle classpath(String path) { return files.classpath(path); }
		public FileHandle external(String path) { return files.external(path); }
		public FileHandle absolute(String path) { return files.absolute(path); }
		public FileHandle local(String path) { return files.local(path); }
		public String getExternalStoragePath() { return files.getExternalStoragePath(); }
		public boolean isExternalStorageAvailable() { return files.isExternalStorageAvailable(); }
		public String getLocalStoragePath() { return files.getLocalStoragePath(); }
		public boolean isLocalStorageAvailable() { return files.isLocalStorageAvailable(); }
	}
}
