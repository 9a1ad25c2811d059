/*
 * Background picker panel for a collage. A row of groups (an optional mosaic entry, a color entry,
 * then the merged pattern groups) opens a sub-panel with either a color strip or the group's
 * patterns, revealed and hidden by a circular animation centred near the tapped group. Picks from
 * either strip pass through this view, which keeps the group row, the color strip and the pattern
 * strip in step so only one kind of choice shows as selected, and then reports the result through
 * BgChangeListener. selectedPatternId lets a pattern stay highlighted when groups are switched,
 * and touchPoint anchors the reveal animations.
 */
package com.velritia.collage.view.compose;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import analytics.Analytics;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.collagemaker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ComposeModuleBgView
 */

public class ComposeModuleBgView extends FrameLayout implements ColorScrollView.ColorSelectListener,
        CollageBGScrollView.PatternSelectListener,
        View.OnClickListener,
        PatternGroupScrollView.PatternItemClickListener {

    FrameLayout backButton;
    CollageBGScrollView bgScroll;
    PatternGroupScrollView groupScroll;
    ColorScrollView colorScroll;
    LinearLayout bgContainer;

    /**
     * One reused instance: every color pick changes its color and passes this same object to the
     * listener.
     */
    PatternInfo currentPattern = new PatternInfo(); //当前模式

    /**
     * Optional; each notification is skipped while it is null.
     */
    BgChangeListener bgListener;
    WeakReference<BaseActivity> activityRef;

    public interface BgChangeListener {
        void onBgInfoChanged(BaseResInfo bgInfo);
    }

    public ComposeModuleBgView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_collage_bg_view, this, true);
        initViews();
    }

    /**
     * Starts at {0, 0}; onItemClick replaces it with the point of the tapped group.
     */
    int[] touchPoint = new int[]{0, 0};
    /**
     * Resource id of the last chosen pattern, reapplied to the pattern strip whenever a group's
     * patterns are loaded; resetBgScroll sets it back to 0.
     */
    int selectedPatternId = 0;

    private void hideContainerAnimated(int[] point) {
        LogUtil.log("hidePatternScrollView");
        // A null point falls back to {0, 0}, while showContainerAnimated reads the point directly.
        if (point == null) point = new int[2];
        int cx = point[0] + DensityUtil.dp2px(25.0F);
        int cy = point[1] + DensityUtil.dp2px(25.0F);
        // The radius is the container's diagonal, e.g. 300 by 400 px gives 500, which covers the
        // whole container from any centre inside it.
        int radius = (int) Math.hypot(bgContainer.getMeasuredWidth(), bgContainer.getHeight());

        Animator mAnimator = ViewAnimationUtils.createCircularReveal(bgContainer, cx, cy, radius, 0);
        mAnimator.setDuration(200);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Visibility changes only at the end so the shrinking circle stays drawn; nothing
                // is done on cancel.
                bgContainer.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    /**
     * Builds the group row with the color group first, then the merged groups, and fills the
     * pattern strip with the color group's entries; that strip stays hidden until a non-color
     * group is opened. enableMosaic later rebuilds the row with the mosaic group ahead of the
     * color group.
     */
    private void initViews() {
        bgScroll = findViewById(R.id.collage_bg_scroll_view);
        groupScroll = findViewById(R.id.collage_bg_group_view);
        bgContainer = findViewById(R.id.sub_collage_bg_view_container);
        backButton = findViewById(R.id.btn_collage_bg_back);
        backButton.setOnClickListener(this);

        colorScroll = findViewById(R.id.collage_bg_color_scroll_view);
        colorScroll.setListener(this);
        // Both strips start hidden; selectGroup shows one of them.
        colorScroll.setVisibility(INVISIBLE);

        List<PatternGroupInfo> patternGroups = new ArrayList<>();
        patternGroups.add(0, PatternGroupInfo.colorInfo());

        List<PatternGroupInfo> otherGroups = BackgroundGridsManager.getInstance().getMergedGroups();
        patternGroups.addAll(otherGroups);

        groupScroll.setData(patternGroups);
        groupScroll.setItemClickListener(this);

        List<PatternInfo> bgList = new ArrayList<>();
        if (patternGroups.size() > 0) {
            bgList.clear();
            bgList.addAll(patternGroups.get(0).getBgInfos());
        }
        bgScroll.setData(bgList);
        bgScroll.setItemClickListener(this);

        bgScroll.setVisibility(INVISIBLE);
    }

    /**
     * Only one strip is visible at a time: the color group shows the color strip, and any other
     * group reloads the pattern strip with its patterns and re-highlights selectedPatternId. The
     * container is then revealed from touchPoint, which onItemClick sets before calling here.
     */
    private void selectGroup(PatternGroupInfo group) {
        if (group.isColor()) {
            colorScroll.setVisibility(VISIBLE);
            bgScroll.setVisibility(INVISIBLE);
        } else {
            bgScroll.setData(group.getBgInfos());
            bgScroll.setSelectedId(selectedPatternId);
            bgScroll.setVisibility(VISIBLE);
            colorScroll.setVisibility(INVISIBLE);
        }
        showContainerAnimated(touchPoint);
    }

    private void showContainerAnimated(int[] point) {
        // Made visible before the animation starts, since a reveal on an invisible view would show
        // nothing.
        bgContainer.setVisibility(VISIBLE);
        int cx = point[0] + DensityUtil.dp2px(25.0F);
        int cy = point[1] + DensityUtil.dp2px(25.0F);
        int radius = (int) Math.hypot(bgContainer.getMeasuredWidth(), bgContainer.getHeight());
        // Grows from radius 0 to the diagonal over 200 ms, the reverse of hideContainerAnimated.
        Animator animator = ViewAnimationUtils.createCircularReveal(bgContainer, cx, cy, 0, radius);
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public void onPatternSelected(@NonNull PatternInfo pattern) {
        //background pattern
        int groupId = groupScroll.getClickIndex();
        // Marks the group whose item was last clicked in the group row, so the highlighted group
        // matches the strip the pattern came from, before the pick is applied and reported.
        groupScroll.setPositionSelected(groupId);
        applyPattern(pattern);
        // The analytics call is wrapped so a logging failure cannot interrupt the pick, which has
        // already been applied.
        try {
            Analytics.logEvent("Collage_Layout_Bg_Color",
                    "bgColor", String.valueOf(pattern.name));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides where the color group sits in the row: index 1 when mosaic is on, 0 otherwise;
     * onColorSelected reads it.
     */
    private boolean mosaicEnabled = false;
    public void enableMosaic () {
        mosaicEnabled = true;
        // Rebuilds the group row with the mosaic group at index 0, the color group at index 1,
        // then the merged groups; the pattern strip contents and listeners are left as they were.
        if (groupScroll != null) {
            List<PatternGroupInfo> patternGroups = new ArrayList<>();
            patternGroups.add(PatternGroupInfo.mosaicInfo());
            patternGroups.add(PatternGroupInfo.colorInfo());

            List<PatternGroupInfo> otherGroups = BackgroundGridsManager.getInstance().getMergedGroups();
            patternGroups.addAll(otherGroups);
            groupScroll.setData(patternGroups);
        }
    }

    /**
     * Clears every pattern-side selection: the strip's highlight, the group row (-1 selects no
     * position) and the remembered pattern id.
     */
    public void resetBgScroll() {
        bgScroll.clearSelection();
        groupScroll.setPositionSelected(-1);
        selectedPatternId = 0;
    }

    public void resetColorScroll() {
        colorScroll.clearSelection();
    }

    public void applyPattern(@NonNull PatternInfo pattern) {
        //background pattern
        selectedPatternId = pattern.resId;
        // Clearing the color strip keeps a color and a pattern from showing as selected at once;
        // the pattern strip's own highlight is left to the caller, as restoreSelection does.
        resetColorScroll();
        if (bgListener != null) bgListener.onBgInfoChanged(pattern);
    }

    /**
     * Brings back an earlier choice: it highlights the pattern in the strip, then applies and
     * reports it like a fresh pick.
     */
    public void restoreSelection(@NonNull PatternInfo pattern) {
        selectedPatternId = pattern.resId;
        bgScroll.setSelectedId(selectedPatternId);
        applyPattern(pattern);
    }

    /**
     * Like selectGroup for a pattern group, but with no reveal animation and no use of touchPoint;
     * it always shows the pattern strip, whatever group is passed.
     */
    public void showPatternGroup(PatternGroupInfo patternGroupInfo) {
        bgScroll.setData(patternGroupInfo.getBgInfos());
        bgScroll.setSelectedId(selectedPatternId);
        bgScroll.setVisibility(VISIBLE);
        colorScroll.setVisibility(INVISIBLE);
        bgContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onColorSelected(int color, int position) {
        // Picking a color first drops every pattern selection, so the listener and the UI agree
        // that a plain color is in use.
        resetBgScroll();
        //the color group follows the mosaic group when mosaic is enabled
        int positionSelected = mosaicEnabled ? 1 : 0;
        // With mosaic on, the row is mosaic, color, patterns; without it, color, patterns. E.g.
        // after enableMosaic a color pick highlights position 1.
        groupScroll.setPositionSelected(positionSelected);
        currentPattern.setBgColor(color);
        colorScroll.setColorSelected(color);
        if (bgListener != null) bgListener.onBgInfoChanged(currentPattern);
        try {
            // Logs the color's position in the strip rather than its value.
            Analytics.logEvent("Collage_Layout_Bg_Color", "bgColor",
                    String.valueOf(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; hiding reuses the point of the
        // last group tap as the animation centre.
        if (view.getId() == backButton.getId()) {
            //hide panel
            hideContainerAnimated(touchPoint);
        }
    }

    @Override
    public void onItemClick(PatternGroupInfo groupInfo, int[] point) {
        // Stored before branching so the next reveal or hide is centred near this group.
        touchPoint = point;
        // The mosaic group opens no sub-panel: it clears both strips, highlights position 0 (where
        // enableMosaic puts it) and passes the group itself to the listener as the background.
        if (groupInfo.isMosaic()) {
            resetBgScroll();
            resetColorScroll();
            groupScroll.setPositionSelected(0);
            if (bgListener != null) bgListener.onBgInfoChanged(groupInfo);
        } else {
            selectGroup(groupInfo);
        }
    }

    public void setActivity(BaseActivity baseActivity) {
        activityRef = new WeakReference<>(baseActivity);
    }

    /**
     * A null pattern does nothing. The pattern id is stored and highlighted first, so it stays
     * even when no group matches; only when the manager finds a group by the pattern's name is
     * that group selected and the color strip cleared.
     */
    public void setGroupInfoSelected(PatternInfo info) {
        if (info == null) return;
        selectedPatternId = info.resId;
        bgScroll.setSelectedId(selectedPatternId);
        String groupName = info.getName();

        BaseResInfo bgGroup = BackgroundGridsManager.getInstance().findGroupByPatternName(groupName);
        if (bgGroup == null) return;
        setGroupInfoSelectedById(bgGroup.resId);
    }

    /**
     * Selects a group by its resource id instead of its position and clears the color strip, so a
     * pattern group and a color never show as selected together.
     */
    public void setGroupInfoSelectedById(int resId) {
        resetColorScroll();
        groupScroll.setSelectedId(resId);
    }

    public void setOnBgChangeListener(BgChangeListener listener) {
        this.bgListener = listener;
    }

    /**
     * Same setup as the one-argument constructor, for inflation from XML with attributes.
     */
    public ComposeModuleBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_collage_bg_view, this, true);
        initViews();
    }
}
