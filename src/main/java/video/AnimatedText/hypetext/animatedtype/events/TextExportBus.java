/*
 * Holds the process-wide Otto event bus and the three event types an export reports on it: an
 * error message, an integer progress, and the finished file path with its format string.
 */
package video.AnimatedText.hypetext.animatedtype.events;

import com.squareup.otto.Bus;

public class TextExportBus {
    /**
     * A Bus built with the default constructor checks that registration and posting happen on the
     * main thread.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private TextExportBus() {}

    /*****************
     * Event classes *
     *****************/

    public static class ErrorEvent {
        public final String error;

        public ErrorEvent(String error) {
            this.error = error;
        }
    }

    public static class ProgressEvent {
        public final int progress;

        public ProgressEvent(int progress) {
            this.progress = progress;
        }
    }

    public static class FinishedEvent {
        public final String path;
        public final String format;

        public FinishedEvent(String path, String format) {
            this.path = path;
            this.format = format;
        }
    }
}
