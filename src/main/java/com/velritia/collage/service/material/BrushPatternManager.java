/*
 * Builds, once per process, an ordered in-memory list of asset brushes and tiled patterns that
 * callers read by index. The private constructor fills the list through initDefaults, and the
 * getters refill it if they find it empty. Entries are placed by inserts at computed positions, so
 * each one's final index depends on the order of the whole sequence. A full fill yields 48
 * entries.
 */
package com.velritia.collage.service.material;

import com.velritia.collage.model.EResType;
import com.velritia.collage.model.PatternInfo;

import java.util.ArrayList;
import java.util.Locale;

public class BrushPatternManager {

    private ArrayList<PatternInfo> infos = new ArrayList<>();

    private static BrushPatternManager instance;

    private BrushPatternManager() {
        initDefaults();
    }

    public static BrushPatternManager getInstance() {
        if (instance == null) {
            synchronized (BrushPatternManager.class) {
                if (instance == null) {
                    instance = new BrushPatternManager();
                }
            }
        }
        return instance;
    }

    private void initDefaults() {
        //default brush
        PatternInfo cInfo = PatternInfo.ItemByInfo("brush_blur",
                "smudge/paintBrush/icon_blur.png",
                EResType.ASSET, "maoboli");
        // Blur and mosaic end at indices 0 and 1.
        cInfo.isTiledImage = true;
        add(cInfo);
        cInfo = PatternInfo.ItemByInfo("brush_mosaic",
                "smudge/paintBrush/icon_mosaic.png",
                EResType.ASSET, "mosaic");
        cInfo.isTiledImage = true;
        add(cInfo);
        // Each insert index equals the current size, so brush_1 to brush_8 are appended at 2 to 9.
        // Their file names are zero-padded, as in icon001.png.
        for (int i = 2; i < 10; i++) {
            String name = String.format(Locale.US, "brush_%d", i - 1);
            String icon = String.format(Locale.US, "smudge/paintBrush/icon%03d.png", i - 1);
            cInfo = PatternInfo.ItemByInfo(name, icon, EResType.ASSET, String.format(Locale.US, "smudge/paintBrush/res%03d.png", i - 1));
            cInfo.isTiledImage = false;
            insert(cInfo, i);
        }

        //happy tiles
        for (int i = 0; i < 6; i++) {
            String name = String.format(Locale.US, "happy_time_%d", i + 1);
            String icon = String.format(Locale.US, "pattern/happy_time_%d.jpg", i + 1);
            String sourceFile = String.format(Locale.US, "pattern/happy_time_%d.jpg", i + 1);
            cInfo = PatternInfo.ItemByInfo(name, icon, EResType.ASSET, sourceFile);
            cInfo.isTiledImage = true;
            insert(cInfo, 10 + i);


            cInfo = PatternInfo.ItemByInfo(String.format(Locale.US, "dot_line_%d", i + 1),
                    String.format(Locale.US, "pattern/dot_line_%d.jpg", i + 1),
                    EResType.ASSET, String.format(Locale.US, "pattern/dot_line_%d.jpg", i + 1));
            cInfo.isTiledImage = true;
            insert(cInfo, 10 + 1 + i * 2);

            cInfo = PatternInfo.ItemByInfo(String.format(Locale.US, "dessert_%d", i + 1),
                    String.format(Locale.US, "pattern/dessert_%d.jpg", i + 1),
                    EResType.ASSET, String.format(Locale.US, "pattern/dessert_%d.jpg", i + 1));
            cInfo.isTiledImage = true;
            insert(cInfo, 10 + 2 + i * 3);

            cInfo = PatternInfo.ItemByInfo(String.format(Locale.US, "vegetable_%d", i + 1),
                    String.format(Locale.US, "pattern/vegetable_%d.jpg", i + 1),
                    EResType.ASSET, String.format(Locale.US, "pattern/vegetable_%d.jpg", i + 1));
            cInfo.isTiledImage = true;
            insert(cInfo, 10 + 3 + i * 4);
        }

        //Christmas
        for (int i = 0; i < 14; i++) {
            cInfo = PatternInfo.ItemByInfo(String.format(Locale.US, "christmas_%d", i + 1),
                    String.format(Locale.US, "pattern/christmas_%d.jpg", i + 1),
                    EResType.ASSET,
                    String.format(Locale.US, "pattern/christmas_%d.jpg", i + 1));
            cInfo.isTiledImage = true;
            insert(cInfo, 10 + 18 + i);
        }
    }

    public void add(PatternInfo info) {
        infos.add(info);
    }

    /**
     * ArrayList throws IndexOutOfBoundsException when index is negative or greater than the size.
     */
    public void insert(PatternInfo info, int index) {
        infos.add(index, info);
    }

    public void addFirst(PatternInfo info) {
        infos.add(0, info);
    }

    /**
     * Returns the live list, so callers' changes show up in size and get.
     */
    public ArrayList<PatternInfo> getInfos() {
        if (infos.size() == 0) initDefaults();
        return infos;
    }

    public int size() {
        if (infos.size() == 0) initDefaults();
        return infos.size();
    }

    /**
     * The index must be within 0 to size minus one, or ArrayList throws.
     */
    public PatternInfo get(int index) {
        if (infos.size() == 0) initDefaults();
        return infos.get(index);
    }
}
