/**
 * Holds the screen width and height in pixels used for layout.
 */
public final class ScreenSize
{
     static  int screenWidth = 360;
    static int  screenHeight = 480;
}
