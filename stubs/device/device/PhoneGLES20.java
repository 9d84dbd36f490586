package device;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the phone's GPU (a Robolectric shadow of GLES20): shaders compile and link, and the
 * driver reports OpenGL ES 2.0. Nothing is drawn.
 */
@Implements(GLES20.class)
public class PhoneGLES20 extends ShadowGLES20 {
	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		params.put(params.position(), 1);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), 1);
	}

	@Implementation
	protected static String glGetString(int name) {
		return glString(name);
	}

	static String glString(int name) {
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
	}
}
