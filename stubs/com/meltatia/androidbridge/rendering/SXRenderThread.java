/*
 * STAND-IN for the animation engine's native render thread, which draws the director input on the
 * preview's surface with OpenGL and is not rebuilt here. It draws nothing: it keeps the playback
 * state (loaded project, playing or paused, position) on its own looper thread and reports to its
 * Listener as the engine does.
 */
package com.meltatia.androidbridge.rendering;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SXRenderThread extends Thread {

    public interface Listener {
        void readyToDraw();

        void onRenderDebugUpdate(int fps, int dfps, double timePerFrame);

        void onFirstFrame();

        void onError(String message);
    }

    private final double refreshRate;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;
    private volatile Listener listener;
    private volatile RenderHandler handler;
    private volatile boolean playing;
    private volatile double position;
    private boolean loaded;
    private boolean firstFrameDrawn;
    private long lastFrameTimeNanos;

    private SXRenderThread(double refreshRate, int width, int height) {
        super("SXRenderThread");
        this.refreshRate = refreshRate;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    public static SXRenderThread newInstance(double refreshRate, SurfaceTexture surface, int width, int height) {
        return new SXRenderThread(refreshRate, width, height);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            handler = new RenderHandler(this);
            notifyAll();
        }
        Looper.loop();
        handler = null;
    }

    /**
     * Waits for the thread's looper once the thread has started; null before start or after
     * shutdown.
     */
    public synchronized RenderHandler getHandler() {
        while (handler == null && isAlive()) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return handler;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void seek(double seconds) {
        position = seconds;
    }

    /** Playback position in seconds. */
    public double position() {
        return position;
    }

    private void loadProject(String json, double seekTime) {
        loaded = json != null;
        firstFrameDrawn = false;
        lastFrameTimeNanos = 0;
        position = seekTime;
        if (loaded) {
            listener.readyToDraw();
        } else {
            listener.onError("No project to load");
        }
    }

    private void doFrame(long frameTimeNanos) {
        if (!loaded) return;
        if (playing && lastFrameTimeNanos != 0) {
            position += (frameTimeNanos - lastFrameTimeNanos) / 1e9;
        }
        lastFrameTimeNanos = frameTimeNanos;
        if (!firstFrameDrawn) {
            firstFrameDrawn = true;
            listener.onFirstFrame();
        }
        listener.onRenderDebugUpdate((int) refreshRate, 0, 1000 / refreshRate);
    }

    public static class RenderHandler extends Handler {
        private static final int MSG_LOAD = 1;
        private static final int MSG_FRAME = 2;
        private static final int MSG_SHUTDOWN = 3;

        private final SXRenderThread thread;

        RenderHandler(SXRenderThread thread) {
            this.thread = thread;
        }

        public void sendLoadProject(String json, double seekTime, boolean hasAudio) {
            sendMessage(obtainMessage(MSG_LOAD, new Object[]{json, seekTime}));
        }

        public void sendDoFrame(long frameTimeNanos) {
            sendMessage(obtainMessage(MSG_FRAME, frameTimeNanos));
        }

        public void sendShutdown() {
            sendMessage(obtainMessage(MSG_SHUTDOWN));
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    Object[] load = (Object[]) msg.obj;
                    thread.loadProject((String) load[0], (Double) load[1]);
                    break;
                case MSG_FRAME:
                    thread.doFrame((Long) msg.obj);
                    break;
                case MSG_SHUTDOWN:
                    Looper.myLooper().quit();
                    break;
            }
        }
    }
}
