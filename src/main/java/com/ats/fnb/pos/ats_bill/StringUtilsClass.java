package com.ats.fnb.pos.ats_bill;

public class StringUtilsClass {

    /**
     * Pads text with spaces on both sides to the given width, the extra space going to the right.
     * Text that is null, or already as wide as the width or wider, is returned unchanged.
     */
    public static String center(String text, int width) {
        if (text == null || text.length() >= width) {
            return text;
        }
        int left = (width - text.length()) / 2;
        StringBuilder sb = new StringBuilder(width);
        for (int i = 0; i < left; i++) {
            sb.append(' ');
        }
        sb.append(text);
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
