/**
 * Holds two static sizes, each starting at 128, that same-package code can reassign.
 */
public final class SizeConfig {
    static int bufferSize = 128;
    static int cacheSize = 128;
}
