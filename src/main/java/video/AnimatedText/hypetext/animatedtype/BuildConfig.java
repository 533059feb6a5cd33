package video.AnimatedText.hypetext.animatedtype;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
