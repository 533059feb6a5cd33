/*
 * STAND-IN for the animation engine's native exporters (its encoders are not rebuilt here): the
 * part SXGIFExporter and SXMP4Exporter share. start() writes the file on a worker thread and
 * waits in SXExporter.loop() until the worker reports success or an error, or until cancel().
 */
package com.meltatia.androidbridge.exporter;

import java.io.File;

abstract class SXStandInExporter extends SXExporter {

    SXStandInExporter(Listener listener) {
        super(listener);
    }

    /**
     * Writes outPath from the director input JSON, reporting progress from 0 to 1; returns early
     * once {@link #isCancelled()}.
     */
    protected abstract void write(String json, String outPath) throws Exception;

    protected synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void start(final String json, final String outPath) {
        outputPath = outPath;
        // The lock is held until loop() waits, so the worker cannot report before then.
        synchronized (this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        write(json, outPath);
                        if (!isCancelled()) onSuccess(outPath);
                    } catch (Exception e) {
                        if (!isCancelled()) onError(e.toString());
                    }
                    if (isCancelled()) new File(outPath).delete();
                }
            }, "SXExportWorker").start();
            loop();
        }
    }

    @Override
    protected void onCancel() {
        // The worker sees the flag, stops and deletes its partial file
    }

    @Override
    public void release() {
        // No native encoder to free; a cancelled worker may still report, so the listener stays
    }
}
