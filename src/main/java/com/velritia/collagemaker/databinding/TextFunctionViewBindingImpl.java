/*
 * Builds the concrete binding for layout_text_function_view. A static table maps 41 view ids to
 * array slots, and the public constructor has mapBindings fill a 42-slot array from the view tree.
 * The private constructor then casts each slot to its view type and passes it to
 * TextFunctionViewBinding. With no variables and no observed fields, the only state is
 * pendingFlags: the constructor's invalidateAll sets it and requests a rebind, executeBindings
 * clears it, and hasPendingBindings reports it.
 */
package com.velritia.collagemaker.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.text.TextFontScrollView;
import com.velritia.collage.ui.custom.text.TextFontSizeSpacingView;
import com.velritia.collage.ui.custom.text.TextFontStyleAlignView;
import com.velritia.collage.ui.custom.text.TextStickerColorView;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.collagemaker.R;

public class TextFunctionViewBindingImpl extends TextFunctionViewBinding {

    /**
     * Null means mapBindings treats no part of the tree as a nested binding, so every slot holds a
     * plain view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are R.id values and values are slot indices; mapBindings uses it to decide where each
     * view it finds by id is stored.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array filled by mapBindings. Slot 0 is the root, which
        // carries no listed id, and slots run from 1 to 41.
        sViewsWithIds = new SparseIntArray();

        // The id, its slot and the cast in the private constructor must change together. For
        // example, R.id.btn_text_bg_color maps to slot 8, and objects[8] is cast to ImageView and
        // passed as textBgColorButton.
        sViewsWithIds.put(R.id.ly_text_action_container, 1);
        sViewsWithIds.put(R.id.btn_text_input, 2);
        sViewsWithIds.put(R.id.iv_text_input, 3);
        sViewsWithIds.put(R.id.btn_text_font, 4);
        sViewsWithIds.put(R.id.iv_text_font, 5);
        sViewsWithIds.put(R.id.btn_text_style_align, 6);
        sViewsWithIds.put(R.id.iv_text_style_align, 7);
        sViewsWithIds.put(R.id.btn_text_bg_color, 8);
        sViewsWithIds.put(R.id.btn_text_size_spacing, 9);
        sViewsWithIds.put(R.id.iv_text_size_spacing, 10);
        sViewsWithIds.put(R.id.btn_text_color, 11);
        sViewsWithIds.put(R.id.iv_text_color, 12);
        sViewsWithIds.put(R.id.btn_text_add, 13);
        sViewsWithIds.put(R.id.iv_text_add, 14);
        sViewsWithIds.put(R.id.btn_text_close, 15);
        sViewsWithIds.put(R.id.ly_text_bottom_container, 16);
        sViewsWithIds.put(R.id.ly_font_container, 17);
        sViewsWithIds.put(R.id.font_scroll_view, 18);
        sViewsWithIds.put(R.id.ly_font_style_align_container, 19);
        sViewsWithIds.put(R.id.font_style_align_view, 20);
        sViewsWithIds.put(R.id.ly_font_size_spacing_container, 21);
        sViewsWithIds.put(R.id.font_size_spacing_view, 22);
        sViewsWithIds.put(R.id.ly_font_color_container, 23);
        sViewsWithIds.put(R.id.font_color_view, 24);
        sViewsWithIds.put(R.id.keyboard_container, 25);
        sViewsWithIds.put(R.id.ly_color_container, 26);
        // Slots 27 to 30 feed colorParamView, fontColorButton, strokeColorButton and
        // shadowColorButton; the super call lists shadow (30) before stroke (29) because argument
        // order follows the base constructor, not the slot order.
        sViewsWithIds.put(R.id.lsq_colorParamView, 27);
        sViewsWithIds.put(R.id.lsq_fontColorButton, 28);
        sViewsWithIds.put(R.id.lsq_strokeColorButton, 29);
        sViewsWithIds.put(R.id.lsq_shadowColorButton, 30);
        sViewsWithIds.put(R.id.ly_seek_bar, 31);
        sViewsWithIds.put(R.id.text_bg_seek_bar, 32);
        sViewsWithIds.put(R.id.shadow_seek_bar, 33);
        sViewsWithIds.put(R.id.stroke_seek_bar, 34);
        sViewsWithIds.put(R.id.color_scroll_view, 35);
        sViewsWithIds.put(R.id.ly_text_bg_color_view, 36);
        sViewsWithIds.put(R.id.text_bg_group_view, 37);
        sViewsWithIds.put(R.id.sub_text_bg_view_container, 38);
        sViewsWithIds.put(R.id.btn_text_bg_back, 39);
        sViewsWithIds.put(R.id.text_bg_page_view, 40);
        // Slot 41 is the highest, which sets the array size of 42 in the public constructor; an id
        // at slot 42 would need that count raised.
        sViewsWithIds.put(R.id.color_text_bg_view, 41);
    }

    /**
     * Reads as pending before invalidateAll runs; after that, only 1 and 0 are written.
     */
    private long pendingFlags = -1L;

    public TextFunctionViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 42 entries, slots 0 to 41, and slot 0 receives the root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }

    private TextFunctionViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // Each slot from 0 to 41 is used exactly once. A cast throws ClassCastException if the
        // view at that id is of another class. The 0 local field count matches onFieldChange,
        // which never reports a change.
        super(bindingComponent, root, 0
                , (FrameLayout) objects[13]
                , (FrameLayout) objects[39]
                , (ImageView) objects[8]
                , (FrameLayout) objects[15]
                , (FrameLayout) objects[11]
                , (FrameLayout) objects[4]
                , (FrameLayout) objects[2]
                , (FrameLayout) objects[9]
                , (FrameLayout) objects[6]
                , (ColorScrollView) objects[35]
                , (ColorScrollView) objects[41]
                , (TextStickerColorView) objects[24]
                , (TextFontScrollView) objects[18]
                , (TextFontSizeSpacingView) objects[22]
                , (TextFontStyleAlignView) objects[20]
                , (ImageView) objects[14]
                , (ImageView) objects[12]
                , (ImageView) objects[5]
                , (ImageView) objects[3]
                , (ImageView) objects[10]
                , (ImageView) objects[7]
                , (FrameLayout) objects[25]
                , (RelativeLayout) objects[0]
                , (LinearLayout) objects[27]
                , (ImageView) objects[28]
                , (ImageView) objects[30]
                , (ImageView) objects[29]
                , (LinearLayout) objects[26]
                , (FrameLayout) objects[23]
                , (FrameLayout) objects[17]
                , (FrameLayout) objects[21]
                , (FrameLayout) objects[19]
                , (FrameLayout) objects[31]
                , (LinearLayout) objects[1]
                , (FrameLayout) objects[36]
                , (FrameLayout) objects[16]
                , (TextSeekBar) objects[33]
                , (TextSeekBar) objects[34]
                , (LinearLayout) objects[38]
                , (PatternGroupScrollView) objects[37]
                , (CollageBGScrollView) objects[40]
                , (TextSeekBar) objects[32]
        );
        // Clears the root's plain tag before setRootTag stores this binding on the root under a
        // keyed tag, where DataBindingUtil.getBinding can find it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, after every field is assigned, so the first pending-bindings pass finds
        // pendingFlags at 1 and calls executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Guards the flag shared with hasPendingBindings and executeBindings across threads.
        synchronized (this) {
            pendingFlags = 1L;
        }
        // Called after the lock is released, so the monitor is held only for the flag write.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero value counts as pending, including the initial -1.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and value and stores nothing, so setting a variable changes no
        // view.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change ever leads to a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only clears the flag; no view is written during a binding pass.
            pendingFlags = 0;
        }
    }
}
