package com.meltatia.androidbridge.models;

import android.graphics.Color;

/**
 * A short text, over an optional picture, animated with one of the engine's effects and drawn in
 * one of {@link #COLORS}.
 */
public class SXLegendProject extends SXProject {

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";

    public static final LegendColor[] COLORS = {
            new LegendColor("white", Color.parseColor("#FFFFFF"), Color.parseColor("#212121")),
            new LegendColor("sun", Color.parseColor("#212121"), Color.parseColor("#FFC107")),
            new LegendColor("fire", Color.parseColor("#FFFFFF"), Color.parseColor("#E53935")),
            new LegendColor("ocean", Color.parseColor("#FFFFFF"), Color.parseColor("#1E88E5")),
            new LegendColor("forest", Color.parseColor("#FFFFFF"), Color.parseColor("#43A047")),
            new LegendColor("grape", Color.parseColor("#FFFFFF"), Color.parseColor("#8E24AA")),
            new LegendColor("ink", Color.parseColor("#212121"), Color.parseColor("#FFFFFF")),
            new LegendColor("mint", Color.parseColor("#004D40"), Color.parseColor("#A7FFEB")),
    };

    /** Name of a {@link LegendColor} of {@link #COLORS}. */
    public String color;
    /** Index of the effect in the engine's effect names. */
    public int effect;
    public String type = TYPE_TEXT;
    private String legend_text;
    private String media_file_path;

    @Override
    public boolean hasAudio() {
        return false;
    }

    public String getLegendText() {
        return legend_text;
    }

    public void setLegendText(String legendText) {
        this.legend_text = legendText;
    }

    /**
     * Path of the picture behind the text, or null for a text-only project.
     */
    public String getMediaFilePath() {
        return media_file_path;
    }

    public void setupLegendForText() {
        type = TYPE_TEXT;
        media_file_path = null;
    }

    public void setupLegendForImage(String imagePath) {
        type = TYPE_IMAGE;
        media_file_path = imagePath;
    }

    /**
     * A text colour over a background colour, known by its name: two colours with the same name
     * are equal.
     */
    public static class LegendColor {
        public final String name;
        public final int fontColor;
        public final int bgColor;

        public LegendColor(String name, int fontColor, int bgColor) {
            this.name = name;
            this.fontColor = fontColor;
            this.bgColor = bgColor;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LegendColor && ((LegendColor) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }
}
