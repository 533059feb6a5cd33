package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.signature.StringSignature;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Helpers to perform easily image manipulations, relying on Glide library.
 */
public class SXImageUtils {

    /**
     * Creates an image of the given size, taken from the given original file.
     *
     * @param context         local context.
     * @param originalFile    path to the original image file.
     * @param destinationFile path to the output image file. Its parent directories must already
     *                        exist.
     * @param minSize         minimum size, in pixels, of the first square side of the image to be
     *                        generated.
     * @param crop            unused; the image is always center-cropped.
     */
    static public void resizeImage(Context context,
                                   String originalFile,
                                   String destinationFile,
                                   int minSize,
                                   boolean crop) {
        try {
            // get() blocks the caller until Glide has decoded the bitmap, so call this from a
            // background thread. centerCrop with into(minSize, minSize) yields a square minSize by
            // minSize image.
            Bitmap bitmap = Glide.with(context)
                    .load(originalFile)
                    .asBitmap()
                    .centerCrop()
                    .into(minSize, minSize)
                    .get();

            // JPEG quality is 99 out of 100. Any failure, including a missing parent directory, is
            // printed and ignored.
            try (FileOutputStream out = new FileOutputStream(destinationFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Creates an image of the given size, taken from the given video.
     *
     * @param context         local context
     * @param originalFile    path to the original video file
     * @param destinationFile path to the output image file. Its parent directories must already
     *                        exist.
     * @param width           width of the image to be generated
     * @param height          height of the image to be generated
     * @param timeStamp       timestamp obtain the frame that will be the thumbnail.This is the
     *                        presentation time. If it is negative, the default video frame is used.
     */
    static public void createVideoThumbnail(Context context,
                                            String originalFile,
                                            String destinationFile,
                                            int width,
                                            int height,
                                            long timeStamp) {
        Bitmap bitmap = null;
        // A negative timestamp lets Glide decode its default frame for the file.
        if (timeStamp < 0) {
            try {
                bitmap = Glide.with(context).load(originalFile).asBitmap().into(width, height).get();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            try {
                // The signature is keyed on the timestamp, so a cached frame from another
                // timestamp of the same file is not reused.
                bitmap = Glide.with(context)
                        .load(originalFile)
                        .asBitmap()
                        .signature(new StringSignature(Long.toString(timeStamp)))
                        .videoDecoder(new FileDescriptorBitmapDecoder(
                                new VideoBitmapDecoder((int) timeStamp), Glide.get(context)
                                .getBitmapPool(), DecodeFormat.DEFAULT))
                        .into(width, height)
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        // Both branches reach this point: a decoded bitmap is written to destinationFile, and a
        // failed decode writes nothing.
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(destinationFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
