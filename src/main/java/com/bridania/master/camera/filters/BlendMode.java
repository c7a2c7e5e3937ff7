/*
 * Maps integer codes to blend modes: each constant stores a fixed code, and getBlendMode checks an
 * incoming code against each constant in turn, returning the first match or null.
 */
package com.bridania.master.camera.filters;

public enum BlendMode {
    /**
     * Divide's code is negative, so no positive code ever resolves to it.
     */
    Divide(-999),
    Normal(1),
    Multiply(2),
    Screen(3),
    Overlay(4),
    Darken(5),
    Lighten(6),
    ColorDodge(7),
    Hue(13),
    Color(15);

    private static final String simpleName = BlendMode.class.getSimpleName();
    /**
     * Codes are not contiguous (Hue is 13, Color 15), so ordinal() cannot stand in for them;
     * lookups have to go through getBlendMode.
     */
    private int value;

    BlendMode(int value) {
        this.value = value;
    }

    // Returns null when no mode has the given value
    public static BlendMode getBlendMode(int value) {
        if (value == BlendMode.Divide.value) { return BlendMode.Divide; }
        if (value == BlendMode.Normal.value) { return BlendMode.Normal; }
        if (value == BlendMode.Multiply.value) { return BlendMode.Multiply; }
        if (value == BlendMode.Screen.value) { return BlendMode.Screen; }
        if (value == BlendMode.Overlay.value) { return BlendMode.Overlay; }
        if (value == BlendMode.Darken.value) { return BlendMode.Darken; }
        if (value == BlendMode.Lighten.value) { return BlendMode.Lighten; }
        if (value == BlendMode.ColorDodge.value) { return BlendMode.ColorDodge; }
        if (value == BlendMode.Hue.value) { return BlendMode.Hue; }
        if (value == BlendMode.Color.value) { return BlendMode.Color; }

        new StringBuilder().append("Illegal ").append(simpleName).append(" requested ").append(value).append(". Returning NULL");

        return null;
    }
}
