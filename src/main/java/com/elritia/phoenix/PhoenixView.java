/*
 * Hosts the engine's OpenGL ES 2.0 surface and forwards lifecycle, touch and intent events to the
 * DCCore singleton. Lifecycle methods set static flags (active, hasWindowFocus, paused,
 * timerResetPending), and PhoenixRenderer reads them on the GL thread to decide whether to reset
 * the timer and update a frame. The paused flag lets pause and resume reach the core once per
 * transition, whether the change came from onPause/onResume or from a focus change. ContextFactory
 * and ConfigChooser fix the context version and pick a config, and the renderer stores the GL10
 * that takeScreenshot reads through.
 */
package com.elritia.phoenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

// The actual Phoenix Engine view.
class PhoenixView extends GLSurfaceView {
    private static String logTag = "Phoenix";

    /**
     * Set by start and resume, and cleared by stop, pause and destroy; the renderer updates only
     * while this and hasWindowFocus are both true.
     */
    private static boolean active = false;
    private static boolean hasWindowFocus = true;
    /**
     * Starts true, so the first onResume or focus gain calls core.resume; the test-and-flip means
     * losing focus and then pausing calls core.pause only once.
     */
    private static boolean paused = true;
    /**
     * Raised on start, on resume and on regaining focus; the next onDrawFrame consumes it and
     * calls core.resetTimer before updating.
     */
    private static boolean timerResetPending = false;
    /**
     * The GL10 last handed to a renderer callback; takeScreenshot reads pixels through it.
     */
    private static GL10 gl = null;

    public PhoenixView(Context context) {
        super(context);

        // use OpenGL ES 2.0
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser());

        //preserve the EGL context on pause for SDK 11+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeps the EGL context across onPause on Honeycomb and later, where this method
            // exists.
            setPreserveEGLContextOnPause(true);
        }

        // set up the renderer
        setRenderer(new PhoenixRenderer());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        DCCore core = DCCore.getInstance();

        if (core != null) {
            DCInput input = core.getDCInput();

            if (input != null) {
                input.processTouchEvent(e);
            }
        }

        // Always reports the event as consumed, even when no core or input handler is present.
        return true;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        DCCore core = DCCore.getInstance();

        if (core != null) {
            core.newIntent(activity, intent);
        }
    }

    public void onStart(Activity activity) {
        timerResetPending = true;
        active = true;
        DCCore core = DCCore.getInstance();

        if (core != null) {
            core.start(activity);
        }
    }

    public void onStop(Activity activity) {
        active = false;

        if (DCCore.getInstance() != null) {
            DCCore.getInstance().stop(activity);
        }
    }

    public void onPause(Activity activity) {
        super.onPause();
        active = false;
        DCCore core = DCCore.getInstance();

        if (core != null && !paused) {
            paused = true;
            core.pause(activity);
        }

        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void onResume(Activity activity) {
        super.onResume();
        timerResetPending = true;
        active = true;
        DCCore core = DCCore.getInstance();

        if (core != null && paused) {
            paused = false;
            core.resume(activity);
        }

        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void onDestroy(Activity activity) {
        active = false;
        DCCore core = DCCore.getInstance();

        if (core != null) {
            core.destroy(activity);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Only a change from unfocused to focused requests a timer reset; a repeated focus-true
        // does not.
        if (hasWindowFocus != hasFocus) {
            if (hasFocus == true) {
                timerResetPending = true;
            }
        }

        hasWindowFocus = hasFocus;
        DCCore core = DCCore.getInstance();
        if (hasFocus == true) {
            if (core != null && paused) {
                paused = false;
                core.resume(activity);
            }

            setRenderMode(RENDERMODE_CONTINUOUSLY);
        } else {
            if (core != null && !paused) {
                paused = true;
                core.pause(activity);
            }

            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
    }

    public Bitmap takeScreenshot() {
        DCCore core = DCCore.getInstance();

        int width = core.getScreenWidth();
        int height = core.getScreenHeight();
        // Two full-screen buffers, one filled by glReadPixels and one for the corrected image; a
        // 1080×1920 screen needs 2,073,600 ints each.
        int bitmapArray[] = new int[width * height];
        int bitmapFixArray[] = new int[width * height];
        IntBuffer pixelBuffer = IntBuffer.wrap(bitmapArray);
        pixelBuffer.position(0);

        try {
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA,
                    GL10.GL_UNSIGNED_BYTE, pixelBuffer);

            int pixel;

            // Flip vertically and swap the red and blue channels.
            for (int y = 0; y < height; y++) {
                int src = y * width;
                // glReadPixels starts at the bottom row, so row y lands at row height-1-y; with
                // height 4, rows 0..3 map to 3..0.
                int dst = (height - y - 1) * width;

                for (int x = 0; x < width; x++) {
                    pixel = bitmapArray[src + x];

                    // Keeps bits 8-15 and 24-31 and exchanges bits 0-7 with bits 16-23: 0x11223344
                    // becomes 0x11443322.
                    bitmapFixArray[dst + x] = (pixel & 0xff00ff00) | ((pixel & 0x00ff0000) >> 16) | ((pixel & 0x000000ff) << 16);
                }
            }
        } catch (GLException e) {
            // A GL failure during the read yields null instead of a bitmap.
            return null;
        }

        return Bitmap.createBitmap(bitmapFixArray, width, height, Bitmap.Config.ARGB_8888);
    }

    private static final class ContextFactory implements EGLContextFactory {
        /**
         * EGL attribute key for the client API version; the attribute list below pairs it with 2.
         */
        private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            Log.w(logTag, "creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    private static void checkEglError(String prompt, EGL10 egl) {
        int error;

        // Drains the EGL error state, logging each pending code until EGL_SUCCESS comes back.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(logTag, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    private static final class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        private static final int EGL_RENDERABLE_TYPE = 0x3040;
        /**
         * The EGL_RENDERABLE_TYPE value; 4 is the ES 2.0 bit.
         */
        private static int renderableType = 4;
        /**
         * Asks only for at least 4 bits per colour channel and ES 2.0 renderability; depth,
         * stencil and sampling are filtered later in selectBestConfig.
         */
        private static int[] configSpec = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                // Renderable type bit 4 selects OpenGL ES 2.0.
                EGL_RENDERABLE_TYPE, renderableType,
                EGL10.EGL_NONE
        };
        private int[] attribValue = new int[1];

        public ConfigChooser() {
        }

        public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            // Get the number of minimally matching EGL configurations
            int[] num_config = new int[1];
            // The first call passes a null array only to learn how many configs match; the second
            // call fills an array of that size.
            egl.eglChooseConfig(display, configSpec, null, 0,
                    num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException(
                        "No configs match configSpec");
            }

            // Allocate then read the array of minimally matching EGL configs
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

            // Now return the "best" one
            return selectBestConfig(egl, display, configs);
        }

        private EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            EGLConfig bestMinConfig = null;
            int currentDepthMinBits = 0;
            int currentStencilMinBits = 0;
            int currentMinColorBits = 0;

            for (EGLConfig config : configs) {
                int colorBits = 0;
                int redBits = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                int greenBits = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                int blueBits = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                int actualDepthBits = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
                final int actualStencilBits = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
                int samples = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES);

                // A candidate needs all three colour channels, more than 8 depth bits, some
                // stencil bits and no multisampling.
                if (redBits > 0 && blueBits > 0 && greenBits > 0 && actualDepthBits > 8 && actualStencilBits > 0 && samples <= 0) {
                    // Replaces the best only if depth, stencil and colour bits are each at least
                    // as large, so ties go to the later config. For example, with a best of depth
                    // 16, stencil 8, colour 24, a config with colour 16 is skipped, while depth
                    // 24, stencil 8, colour 24 wins.
                    if (currentDepthMinBits <= actualDepthBits && currentStencilMinBits <= actualStencilBits && samples <= 0 && (currentMinColorBits <= (colorBits = redBits + greenBits + blueBits))) {
                        currentDepthMinBits = actualDepthBits;
                        currentStencilMinBits = actualStencilBits;
                        currentMinColorBits = colorBits;
                        bestMinConfig = config;
                    }
                }
            }

            // Null when no config passes the filter.
            return bestMinConfig;
        }

        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
            if (egl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
                return attribValue[0];
            }
            // A failed attribute query reads as 0, which fails the positive-size checks above.
            return 0;
        }
    }

    private static final class PhoenixRenderer implements GLSurfaceView.Renderer {
        private boolean videoWasActive = false;
        private DCCore core = null;

        public PhoenixRenderer() {
            core = DCCore.getInstance();
        }

        public final void onDrawFrame(GL10 gl_) {
            gl = gl_;

            if (timerResetPending) {
                timerResetPending = false;
                core.resetTimer();
            }

            // Once a video has been seen, videoWasActive stays true and surfaceUpdate is skipped
            // until onSurfaceChanged clears the flag.
            if (active && hasWindowFocus) {
                if (core.isVideoActive()) {
                    videoWasActive = true;
                } else {
                    if (videoWasActive == false) {

                        // A waiting video result is sent just before the frame update.
                        if (core.isVideoResultWaiting()) {
                            core.sendVideoResult();
                        }

                        core.surfaceUpdate();
                    }
                }
            }
        }

        public final void onSurfaceChanged(GL10 gl_, int width, int height) {
            gl = gl_;
            gl.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            core.surfaceChanged(gl_, width, height);

            // Frame updates after a video resume only because of this reset.
            videoWasActive = false;
        }

        public final void onSurfaceCreated(GL10 gl_, EGLConfig config) {
            gl = gl_;
            gl.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            core.surfaceCreated(gl_);
        }
    }
}
