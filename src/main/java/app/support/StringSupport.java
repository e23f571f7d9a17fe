package app.support;

/**
 * Starts a StringBuilder that already holds the given text, for chained appends.
 */
public final class StringSupport {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
