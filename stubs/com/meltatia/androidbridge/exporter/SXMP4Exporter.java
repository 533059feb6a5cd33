/*
 * STAND-IN for the animation engine's MP4 encoder, which is not rebuilt here: no video encoder
 * runs on this host, so it writes what it was given (the director input JSON) to the output
 * file, in steps, reporting progress as the encoder does. Size, frame rate, bitrate and audio are
 * taken and not used.
 */
package com.meltatia.androidbridge.exporter;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class SXMP4Exporter extends SXStandInExporter {

    private static final int STEPS = 10;

    public SXMP4Exporter(Listener listener, int width, int height, int frameRate, int bitrate, boolean hasAudio) {
        super(listener);
    }

    @Override
    protected void write(String json, String outPath) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            for (int step = 0; step < STEPS && !isCancelled(); step++) {
                int from = step * data.length / STEPS;
                int to = (step + 1) * data.length / STEPS;
                out.write(data, from, to - from);
                onProgress((step + 1) / (double) STEPS);
            }
        }
    }
}
