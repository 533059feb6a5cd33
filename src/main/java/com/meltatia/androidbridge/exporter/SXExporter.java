/*
 * Abstract base for an export run: loop() blocks the calling thread on this object's monitor until
 * cancel(), onError() or onSuccess() calls notify(). Results go to the Listener, and a cancel seen
 * before or after the wait is passed to the subclass's onCancel().
 */
package com.meltatia.androidbridge.exporter;

public abstract class SXExporter {

    protected boolean cancelled;
    protected Listener listener;
    protected String outputPath;


    public SXExporter(Listener listener) {
        this.listener = listener;
    }


    // Marks the export as cancelled and wakes up the waiting loop
    public synchronized void cancel() {
        cancelled = true;
        notify();
    }

    // Blocks until the export ends or is cancelled
    protected synchronized void loop() {
        if (cancelled) {
            onCancel();
        }
        else {
            try {
                // Any of cancel(), onError() or onSuccess() wakes this wait; the cancelled flag
                // tells a cancel apart from a finished export.
                wait();
                if (cancelled) {
                    onCancel();
                }
            }
            catch (Throwable t) {
                // Any Throwable raised here, such as an InterruptedException from wait(), is
                // rethrown unchecked.
                throw new RuntimeException(t);
            }
        }
    }

    protected void onProgress(double progress) {
        listener.onProgress(progress);
    }

    protected synchronized void onError(String msg) {
        listener.onError(msg);
        notify();
    }

    protected synchronized void onSuccess(String out, String thumbnail) {
        listener.onSuccess(out, thumbnail);
        notify();
    }

    protected synchronized void onSuccess(String out) {
        // This form passes null to the listener as the thumbnail path.
        listener.onSuccess(out, null);
        notify();
    }

    abstract protected void onCancel();
    abstract public void start(String json, String outPath);
    abstract public void release();


    interface Listener {
        void onProgress(double progress);
        void onError(String errorMessage);
        void onSuccess(String outPath, String thumbnailPath);
    }
}
