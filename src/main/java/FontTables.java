/**
 * Glyph tables of the bitmap font strips font.png and font2.png: the character codes in strip
 * order and each glyph's width in pixels. The small tables serve screens up to 240 pixels wide.
 * Both sizes cover the same characters in the same order.
 */
final class FontTables {

    static short[] charCodesSmall = {
        ' ', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
        'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        ':', '.', ',', '!', '?', '-', '\''
    };

    static byte[] widthsSmall = {
        3, 6, 6, 6, 6, 6, 6, 6, 6, 3, 5, 6, 5, 7, 6, 6, 6, 6, 6,
        6, 6, 6, 6, 7, 6, 6, 6, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5,
        2, 2, 2, 2, 5, 4, 2
    };

    // a copy of its own, as a BitmapFont sorts the codes it is given in place
    static short[] charCodesLarge = charCodesSmall.clone();

    static byte[] widthsLarge = {
        5, 10, 10, 10, 10, 9, 9, 10, 10, 4, 8, 10, 8, 12, 10, 10, 10, 10, 10,
        10, 10, 10, 10, 12, 10, 10, 10, 9, 6, 9, 9, 9, 9, 9, 9, 9, 9,
        3, 3, 3, 3, 8, 6, 3
    };
}
