package com.velritia.collage.view.compose.color;

/**
 * One palette colour: a numeric string id and its ARGB value.
 */
public class ColorInfo {

    private String id;
    /**
     * A packed ARGB int, as android.graphics.Color uses.
     */
    private int color;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
