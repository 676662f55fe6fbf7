package zenrero.chat.english;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
