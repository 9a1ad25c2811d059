/*
 * Holds the app's fixed list of solid colours as ColorInfo entries and answers lookups on it. The
 * constructor fills the public colors list once through initColors, and getInstance lazily creates
 * one shared palette that ColorScrollView copies from. Each entry pairs a numeric string id with
 * an ARGB int. The ids are not in list order, so an entry's position and its id differ. A separate
 * 'none' entry with colour 0 and id "-1" is built on demand rather than stored, and the static
 * isNone and isBlack checks test only a ColorInfo's colour value.
 */
package com.velritia.collage.view.compose.color;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {

    /**
     * Public and mutable: callers read it directly, and anything added to or removed from the
     * shared instance's list is seen by every caller of getInstance.
     */
    public final List<ColorInfo> colors = new ArrayList<>();

    /**
     * The constructor is public, so calling it directly gives a separate palette that is not the
     * shared one.
     */
    public ColorPalette() {
        initColors();
    }

    /**
     * Shared palette created by getInstance on its first call; it stays null until then.
     */
    private static ColorPalette instance = null;

    /**
     * Builds one entry that holds only the id and the ARGB colour.
     */
    private ColorInfo createColor(String id, int color,String name) {
        ColorInfo colorInfo = new ColorInfo();
        colorInfo.setId(id);
        colorInfo.setColor(color);
        return colorInfo;
    }

    /**
     * Creates the shared palette on the first call. The second null check inside the lock stops
     * two threads that both saw null from each building a palette.
     */
    public static ColorPalette getInstance() {
        if (instance == null) {
            synchronized (ColorPalette.class) {
                if (instance == null) {
                    instance = new ColorPalette();
                }
            }
        }
        return instance;
    }

    /**
     * Entries go into a local list and are appended to colors with one addAll, so this order is
     * the display order. The ids jump (1, 2, 3, 20, 29 ...), so an entry's index is not its id.
     */
    private void initColors() {
        List<ColorInfo> color = new ArrayList<>();
        color.add(createColor("1", 0xFF000000, ""));
        color.add(createColor("2", 0xFFC1C6CA, ""));
        color.add(createColor("3", 0xFFFFFFFF, ""));
        color.add(createColor("20", 0xFFE5E6FA, ""));
        color.add(createColor("29", 0xFFC1E4E8, ""));
        color.add(createColor("45", 0xFFF6B978, ""));
        color.add(createColor("52", 0xFFE0AA12, ""));
        color.add(createColor("56", 0xFFF2A0A2, ""));
        color.add(createColor("15", 0xFFB3ADAC, ""));
        color.add(createColor("19", 0xFF6F4B3D, ""));
        color.add(createColor("36", 0xFFABCF53, ""));
        color.add(createColor("27", 0xFF986EF2, ""));
        color.add(createColor("11", 0xFFFE4F88, ""));
        color.add(createColor("4", 0xFF27CAFF, ""));
        color.add(createColor("5", 0xFF1673FF, ""));
        color.add(createColor("6", 0xFFFC9314, ""));
        color.add(createColor("7", 0xFFED6801, ""));
        color.add(createColor("8", 0xFFFFEB01, ""));
        color.add(createColor("9", 0xFFFF0000, ""));
        color.add(createColor("10", 0xFFE80030, ""));
        color.add(createColor("12", 0xFFE5E5E7, ""));
        color.add(createColor("13", 0xFF9DA1A4, ""));
        color.add(createColor("14", 0xFFD3CCC6, ""));
        color.add(createColor("16", 0xFFA68F87, ""));
        color.add(createColor("17", 0xFF928179, ""));
        color.add(createColor("18", 0xFFB38C6F, ""));
        color.add(createColor("21", 0xFFD0C0D7, ""));
        color.add(createColor("22", 0xFFCCA6BF, ""));
        color.add(createColor("23", 0xFFA69ABE, ""));
        color.add(createColor("24", 0xFFA37BB8, ""));
        color.add(createColor("25", 0xFFCD77FE, ""));
        color.add(createColor("26", 0xFFBC54EF, ""));
        color.add(createColor("28", 0xFFEBF7F7, ""));
        color.add(createColor("30", 0xFFA7EEE6, ""));
        color.add(createColor("31", 0xFFA0D8EF, ""));
        color.add(createColor("32", 0xFF84A2D4, ""));
        color.add(createColor("33", 0xFF1D50A3, ""));
        color.add(createColor("34", 0xFFE0EBAF, ""));
        color.add(createColor("35", 0xFFC8DC69, ""));
        color.add(createColor("37", 0xFF93CA76, ""));
        color.add(createColor("38", 0xFF19D2B2, ""));
        color.add(createColor("39", 0xFF00A597, ""));
        color.add(createColor("40", 0xFF00A381, ""));
        color.add(createColor("41", 0xFF006E55, ""));
        color.add(createColor("42", 0xFFF2F3B1, ""));
        color.add(createColor("43", 0xFFF9E58C, ""));
        color.add(createColor("44", 0xFFFCD675, ""));
        color.add(createColor("46", 0xFFF6AC94, ""));
        color.add(createColor("47", 0xFFEF7800, ""));
        color.add(createColor("48", 0xFFEB5606, ""));
        color.add(createColor("49", 0xFFF7511A, ""));
        color.add(createColor("50", 0xFFFFD900, ""));
        color.add(createColor("51", 0xFFF7B500, ""));
        color.add(createColor("53", 0xFFFEEFF2, ""));
        color.add(createColor("54", 0xFFF7D5D3, ""));
        color.add(createColor("55", 0xFFF8BEBA, ""));
        color.add(createColor("57", 0xFFE597B1, ""));
        color.add(createColor("58", 0xFFEF827D, ""));
        color.add(createColor("59", 0xFFEB6D71, ""));
        color.add(createColor("60", 0xFFEB6FA5, ""));
        color.add(createColor("61", 0xFFE95295, ""));
        color.add(createColor("62", 0xFFE85464, ""));
        color.add(createColor("63", 0xFFB90000, ""));
        color.add(createColor("64", 0xFFA52141, ""));
        colors.addAll(color);
    }

    /**
     * Returns a fresh entry on every call and never adds it to colors. Colour 0 is the value
     * isNone tests for, and the id "-1" equals the not-found result of getIdForColor.
     */
    public ColorInfo createNoneColor() {
        ColorInfo colorInfo = new ColorInfo();
        colorInfo.setColor(0);
        colorInfo.setId("-1");
        return colorInfo;
    }

    /**
     * A linear scan that returns the numeric id of the first entry whose ARGB value equals color
     * exactly, or -1 when none does. For example, 0xFFFFFFFF gives 3, a colour without its alpha
     * byte matches nothing, and 0 gives -1 because the none entry is never in the list.
     */
    public int getIdForColor(int color) {
        for (int i = 0; i < colors.size(); i++) {
            ColorInfo color1 = colors.get(i);
            if (color == color1.getColor()) {
               return Integer.parseInt(color1.getId());
            }
        }
        return -1;
    }

    /**
     * Exact match on opaque black, so black with any other alpha does not count.
     */
    public static boolean isBlack(ColorInfo colorInfo) {
        return colorInfo.getColor() == 0xFF000000;
    }


    /**
     * True for the entry from createNoneColor, and also for any entry whose colour is 0.
     */
    public static boolean isNone(ColorInfo colorInfo) {
        return colorInfo.getColor() == 0;
    }
}
