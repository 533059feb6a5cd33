package video.AnimatedText.hypetext.animatedtype;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String VERSION_NAME = "1.0";
}
