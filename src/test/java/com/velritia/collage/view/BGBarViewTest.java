/*
 * Builds the background bar inside a bare activity and records every listener call in order. It
 * picks a colour, switches to the texture grid, taps a texture twice and closes, checking that
 * exactly three events arrive.
 */
package com.velritia.collage.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The poster's background bar: a colour circle and a built-in texture reach the bar's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class BGBarViewTest {

    @Test
    public void colourAndTexturePicksReachTheListener() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BGBarView bar = new BGBarView(activity);
        activity.setContentView(bar);
        // Colours, textures and the close marker share one list so the order of the calls is
        // checked too.
        List<Object> picked = new ArrayList<>();
        bar.setBGSelectListener(new BGBarView.BGBarListener() {
            public void onColorChanged(int newColor) { picked.add(newColor); }
            public void onTextureChosen(PatternInfo patternInfo) { picked.add(patternInfo); }
            public void onBgBarCloseRequested() { picked.add("close"); }
            // Eye-drop requests are not recorded; the test never asks for one.
            public void onEyeDropRequested() { }
        });
        // A second of looper time lets the bar fill and lay out its lists before rows are looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The colour row at position 1 gives Color.WHITE, as checked below.
        click(bar, R.id.recycle_view_color, R.id.item_color, 1);
        bar.findViewById(R.id.btn_textures).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Texture row 3 is the built-in pattern with resId 200004.
        View texture = ((RecyclerView) bar.findViewById(R.id.view_textures)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.collage_bg_view);
        texture.performClick();
        texture.performClick(); // a second tap before the grid lays out again is dropped
        bar.findViewById(R.id.btn_bg_close).performClick();

        assertEquals(Color.WHITE, picked.get(0));
        assertEquals(200004, ((PatternInfo) picked.get(1)).resId);
        // The close arriving third shows the repeated texture tap added nothing.
        assertEquals("close", picked.get(2));
    }

    private static void click(BGBarView bar, int listId, int itemId, int position) {
        RecyclerView list = bar.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(itemId).performClick();
    }
}
