/*
 * Keeps one fixed ARGB colour for the current temperature's text and returns it through
 * getTempColor, so it changes in one place.
 */
package com.brinedor.weather.widget.util;

/**
 * Colours that the widget draws with.
 */
public class ColorUtils {
    private static final int TEMP_COLOR = 0xFFFF8F00;

    /**
     * The colour of the current temperature's text.
     */
    public static int getTempColor() {
        return TEMP_COLOR;
    }
}
