/*
 * Answers each EGL10 call without a driver: one shared display, context, surface and config object
 * are handed out, and every boolean call except the config attribute lookup reports success.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the phone's EGL driver under Robolectric: one config is offered and every call
 * succeeds, so libGDX's Android backend finds OpenGL ES 2.0. Nothing is drawn.
 */
public class EGLImpl implements EGL10 {
	private final EGLDisplay display = new EGLDisplay() {};
	private final EGLContext context = new EGLContextImpl(1);
	private final EGLSurface surface = new EGLSurface() {};
	private final EGLConfig config = new EGLConfig() {};

	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
		if (configs != null && configs.length > 0) configs[0] = config;
		if (count != null) count[0] = 1;
		return true;
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
		return eglChooseConfig(display, null, configs, size, count);
	}

	@Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
	@Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return context; }
	@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return surface; }
	@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return surface; }
	@Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return surface; }
	@Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	@Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	/**
	 * A real driver fills value with the attribute and returns true; this stub returns false and
	 * leaves value unwritten.
	 */
	@Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
	@Override public EGLContext eglGetCurrentContext() { return context; }
	@Override public EGLDisplay eglGetCurrentDisplay() { return display; }
	@Override public EGLSurface eglGetCurrentSurface(int readdraw) { return surface; }
	@Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
	@Override public int eglGetError() { return EGL_SUCCESS; }
	@Override public boolean eglInitialize(EGLDisplay display, int[] version) {
		if (version != null && version.length >= 2) { version[0] = 1; version[1] = 4; }
		return true;
	}
	@Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
	@Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
	@Override public String eglQueryString(EGLDisplay display, int name) { return ""; }
	@Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
	@Override public boolean eglReleaseThread() { return true; }
	@Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
	@Override public boolean eglTerminate(EGLDisplay display) { return true; }
	@Override public boolean eglWaitGL() { return true; }
	@Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
