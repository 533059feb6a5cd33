/*
 * Downloads an image with Picasso on a worker thread, writes it as a JPEG into a "dlcache"
 * subfolder of the given path, and reports the file or an error message back through a Handler to
 * the thread that created the helper. The listener is held weakly, so a callback is dropped if the
 * listener has been collected. registerListener must run before any download, because the notify
 * methods dereference weakListener without a null check.
 */
package video.AnimatedText.hypetext.animatedtype.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import video.AnimatedText.hypetext.animatedtype.utils.TextFileUtils;

public class TextDownloadImageHelper {

    public interface Listener {
        void onDLImageSuccess(final File file);

        void onDLImageError(String errorMessage);
    }

    private WeakReference<Listener> weakListener;
    /**
     * The Handler is bound to the creating thread's Looper, so the helper must be built on a
     * thread that has one.
     */
    private final Handler handler = new Handler();

    public void registerListener(Listener listener) {
        weakListener = new WeakReference<>(listener);
    }

    public void clearListener() {
        weakListener.clear();
    }

    public void downloadImageAndSave(final Context context, final String imageUrl, final String outputPath, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() blocks until the bitmap is loaded, which is why this runs on its own
                    // thread.
                    Bitmap bitmap = Picasso.with(context).
                            load(imageUrl).
                            get();
                    saveBitmapOnDisk(bitmap, outputPath, fileName);
                } catch (IOException e) {
                    notifyError(e.getMessage());
                }
            }
        }
        ).start();
    }

    private void saveBitmapOnDisk(Bitmap bitmap, String outputPath, String fileName) {
        FileOutputStream fos = null;
        // For example, outputPath "/x" and fileName "a" give "/x/dlcache/a.jpg".
        File file = new File(TextFileUtils.getDirectory(
                outputPath + File.separator + "dlcache"), fileName + ".jpg");

        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Compresses to JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            // Only a file that was written is reported
            notifySuccess(file);
        } catch (Exception e) {
            notifyError(e.getMessage());
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifySuccess(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Listener listener = weakListener.get();
                if (listener != null) listener.onDLImageSuccess(file);
            }
        });
    }

    private void notifyError(final String errorMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Listener listener = weakListener.get();
                if (listener != null) listener.onDLImageError(errorMessage);
            }
        });
    }


}
