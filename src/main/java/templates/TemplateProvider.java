/*
 * Builds the collage grid choices for a photo count by parsing the compact cell strings into
 * normalized rectangles. Callers share one lazily created instance. getComposeInfos picks the
 * layout row for the count, drops oval layouts unless the ratio is 0, and turns each cell into a
 * RectF whose edges lie between 0 and 1.
 */
package templates;

import android.graphics.RectF;

import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid templates per photo count. A layout is its cells "x y w h" on a 12 x 12 grid, split by
 * ';'. A leading "o:" marks an oval-masked layout, offered for ratio 0 (1:1) only.
 */
public class TemplateProvider {
    /**
     * Row count - 1 holds the layouts for that many photos, so the row index plus one must equal
     * the number of cells in each string. For example, "0 0 6 12;6 0 6 12" is two side-by-side
     * halves.
     */
    private static final String[][] LAYOUTS = {
            {"0 0 12 12", "o:0 0 12 12"},
            {"0 0 6 12;6 0 6 12", "0 0 12 6;0 6 12 6"},
            {"0 0 4 12;4 0 4 12;8 0 4 12", "0 0 6 12;6 0 6 6;6 6 6 6", "0 0 12 6;0 6 6 6;6 6 6 6"},
            {"0 0 6 6;6 0 6 6;0 6 6 6;6 6 6 6", "0 0 12 6;0 6 4 6;4 6 4 6;8 6 4 6", "o:0 0 6 6;6 0 6 6;0 6 6 6;6 6 6 6"},
            {"0 0 6 6;6 0 6 6;0 6 4 6;4 6 4 6;8 6 4 6", "0 0 12 4;0 4 4 8;4 4 4 8;8 4 4 4;8 8 4 4"},
            {"0 0 4 6;4 0 4 6;8 0 4 6;0 6 4 6;4 6 4 6;8 6 4 6", "0 0 6 4;6 0 6 4;0 4 6 4;6 4 6 4;0 8 6 4;6 8 6 4"},
            {"0 0 4 4;4 0 4 4;8 0 4 4;0 4 12 4;0 8 4 4;4 8 4 4;8 8 4 4"},
            {"0 0 3 6;3 0 3 6;6 0 3 6;9 0 3 6;0 6 3 6;3 6 3 6;6 6 3 6;9 6 3 6"},
            {"0 0 4 4;4 0 4 4;8 0 4 4;0 4 4 4;4 4 4 4;8 4 4 4;0 8 4 4;4 8 4 4;8 8 4 4"},
    };
    private static TemplateProvider instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TemplateProvider getInstance() {
        if (instance == null) {
            instance = new TemplateProvider();
        }
        return instance;
    }

    public List<TPhotoCollageComposeInfo> getComposeInfos(int ratio, int count) {
        List<TPhotoCollageComposeInfo> infos = new ArrayList<>();
        // A count of 0, a negative count or a count above 9 gets an empty list instead of an array
        // index error.
        if (count < 1 || count > LAYOUTS.length) {
            return infos;
        }
        for (int i = 0; i < LAYOUTS[count - 1].length; i++) {
            String layout = LAYOUTS[count - 1][i];
            TPhotoCollageComposeInfo info = new TPhotoCollageComposeInfo();
            info.ovalMask = layout.startsWith("o:");
            // The info is built before this check, so a skipped oval layout is simply discarded.
            if (info.ovalMask && ratio != 0) {
                continue;
            }
            // i counts skipped oval layouts too, so names and ids keep the layout's index in its
            // row. For a count of 3, layout 2 gives "grid_3_2" and id 302.
            info.name = "grid_" + count + "_" + i;
            info.resId = count * 100 + i;
            for (String cell : layout.replace("o:", "").split(";")) {
                String[] v = cell.split(" ");
                // Dividing by 12 maps grid units to fractions. The cell "6 0 6 12" becomes left
                // 0.5, top 0, right 1.0 and bottom 1.0.
                float x = Integer.parseInt(v[0]) / 12f, y = Integer.parseInt(v[1]) / 12f;
                info.cells.add(new RectF(x, y, x + Integer.parseInt(v[2]) / 12f, y + Integer.parseInt(v[3]) / 12f));
            }
            infos.add(info);
        }
        return infos;
    }
}
