/**
 * Holds width 176 and height 208 as non-final package-visible static ints.
 */
public final class Sizes {
    static int width = 176;
    static int height = 208;
}
