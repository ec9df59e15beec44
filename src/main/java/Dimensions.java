/**
 * Holds a width and height as two package-visible, reassignable static ints.
 */
public final class Dimensions {
    static int width = 480;
    static int height = 800;
}
