/*
 * Panel for choosing a collage layout template and the aspect ratio it is drawn in. The template
 * list comes from TemplateProvider for the current ratio code and photo count and is loaded when
 * setPhotosCount is called. A ratio button opens a sub-panel of ratio items, each tied to an
 * integer ratio code that setImageStyle turns back into the button's icon. Picking a template or a
 * ratio reports the pair (ratio code, selected template) through RatioSelectListener. Templates
 * with mask info are tied to the 1:1 ratio: picking one forces ratio 0, and while one is selected
 * other ratio items are refused.
 */
package com.velritia.collage.view.compose;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.collage.view.compose.frames.FrameStyleScrollView;
import com.velritia.collagemaker.R;
import templates.TemplateProvider;

import java.util.List;

/**
 * ComposeModuleFramesView
 */

public class ComposeModuleFramesView extends FrameLayout implements FrameStyleScrollView.FrameItemClickListener, View.OnClickListener {
    FrameStyleScrollView frameStyleScroll;
    ImageView ratioIcon;
    FrameLayout ratioButton;
    FrameLayout selectedRatioView;
    FrameLayout ratioContainer;
    private FrameLayout returnButton;
    ImageView completeButton;
    ImageView cancelButton;
    /**
     * The template last picked, or the first one for ratio 0 filled in by loadComposeInfos;
     * clearSelectedInfo sets it back to null so the next load picks again.
     */
    TPhotoCollageComposeInfo selectedComposeInfo;

    /**
     * Composes data
     */
    List<TPhotoCollageComposeInfo> composeInfos;

    int photosCount;

    /**
     * Ratio code shared by the list query, the ratio icon and the listener; 0 is the 1:1 item.
     */
    int ratioStyle = 0;

    /**
     * 点击list item event listener
     */
    RatioSelectListener clickListener;

    TemplateProvider templateProvider = TemplateProvider.getInstance();

    public ComposeModuleFramesView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_collage_frame, this, true);
        initViews();
    }

    /**
     * Picks a starting template only when none is selected, and always for ratio 0 whatever
     * ratioStyle is; it stays null when TemplateProvider has nothing for that count. The list
     * itself is queried with the current ratioStyle.
     */
    private void loadComposeInfos() {
        if (selectedComposeInfo == null) {
            selectedComposeInfo = ComposeInfoUtil.queryFirstComposeInfo(0, photosCount);
        }
        composeInfos = templateProvider.getComposeInfos(ratioStyle, photosCount);

        frameStyleScroll.setData(composeInfos);
        frameStyleScroll.setItemClickedListener(this);
    }

    private void hideRatioContainer() {

        // The radius is the container's diagonal so the circle covers it; e.g. 300 by 400 px gives
        // 500.
        int radius = (int) Math.hypot(ratioContainer.getMeasuredWidth(), ratioContainer.getHeight());

        // The circle is centred at half the ratio button's size, measured in the container's own
        // coordinates.
        Animator mAnimator = ViewAnimationUtils.createCircularReveal(ratioContainer, ratioButton.getWidth() / 2, ratioButton.getHeight() / 2, radius, 0);

        mAnimator.setDuration(300);

        mAnimator.start();

        // The listener is added after start, which still works because the end and cancel
        // callbacks arrive later; both of them hide the container.
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ratioContainer.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                ratioContainer.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Wires the cancel, complete and return buttons to onClick and every child of the ratio row to
     * ratioItemClickListener.
     */
    private void initRatioViews() {
        ratioContainer = findViewById(R.id.ratio_container);
        ratioContainer.setVisibility(INVISIBLE);
        cancelButton = findViewById(R.id.lsq_cancelButton);
        completeButton = findViewById(R.id.lsq_completeButton);
        returnButton = findViewById(R.id.btn_return);
        //setListeners
        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);

        LinearLayout ratioContent = findViewById(R.id.ly_ratio_content);
        // Marks the 1:1 item as selected at start, only when ratioStyle is 0.
        for (int i = 0; i < ratioContent.getChildCount(); i++) {
            View item = ratioContent.getChildAt(i);
            item.setOnClickListener(ratioItemClickListener);
            int resId = item.getId();
            if (resId == R.id.btn_11 && ratioStyle == 0) {
                // Only the icon is marked; selectedRatioView records the item so the next pick can
                // clear its mark.
                findViewById(R.id.iv_11).setSelected(true);
                selectedRatioView = (FrameLayout) item;
            }
        }
    }

    private void initViews() {
        ratioIcon = findViewById(R.id.iv_ratio);
        ratioButton = findViewById(R.id.btn_ratio);
        frameStyleScroll = findViewById(R.id.frame_style_scroll_view);
        initRatioViews();
        setImageStyle(ratioStyle);

        ratioButton.setOnClickListener(this);
    }

    private void showRatioContainer() {

        ratioContainer.setVisibility(VISIBLE);

        int radius = (int) Math.hypot(ratioContainer.getMeasuredWidth(), ratioContainer.getHeight());

        Animator mAnimator = ViewAnimationUtils.createCircularReveal(ratioContainer, ratioButton.getWidth() / 2, ratioButton.getHeight() / 2, 0, radius);

        mAnimator.setDuration(300);

        mAnimator.start();
    }

    /**
     * Each tap maps the item's id to a ratio code, marks its icon, clears the previous item's
     * mark, updates the ratio button's icon and reports the new code with the current template.
     */
    private View.OnClickListener ratioItemClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            //判断是否可以修改ratio
            if (selectedComposeInfo.hasMaskInfo() && v.getId() != R.id.btn_11) {
                Toast.makeText(getContext(), "1:1 Only", Toast.LENGTH_SHORT).show();
               return;
            }

            // Tapping the item that is already selected does nothing and sends no event.
            if (selectedRatioView == v) {
                return;
            }

            // The codes here must stay in step with setImageStyle, which maps each code back to
            // the same button's icon; e.g. btn_43 sets 2 and setImageStyle(2) shows btn_43.
            switch (v.getId()) {
                case R.id.btn_12:
                ratioStyle = 9;
                ((ImageView) v.findViewById(R.id.iv_12)).setSelected(true);
                break;
                case R.id.btn_11:
                ratioStyle = 0;
                ((ImageView) v.findViewById(R.id.iv_11)).setSelected(true);
                break;
                case R.id.btn_34:
                ratioStyle = 1;
                ((ImageView) v.findViewById(R.id.iv_34)).setSelected(true);
                break;
                case R.id.btn_43:
                ratioStyle = 2;
                ((ImageView) v.findViewById(R.id.iv_43)).setSelected(true);
                break;
                case R.id.btn_32:
                ratioStyle = 5;
                ((ImageView) v.findViewById(R.id.iv_32)).setSelected(true);
                break;
                case R.id.btn_916:
                ratioStyle = 8;
                ((ImageView) v.findViewById(R.id.iv_916)).setSelected(true);
                break;
                case R.id.btn_169:
                ratioStyle = 7;
                ((ImageView) v.findViewById(R.id.iv_169)).setSelected(true);
                break;
                case R.id.btn_23:
                ratioStyle = 6;
                ((ImageView) v.findViewById(R.id.iv_23)).setSelected(true);
                break;
                case R.id.btn_45:
                ratioStyle = 4;
                ((ImageView) v.findViewById(R.id.iv_45)).setSelected(true);
                break;
                case R.id.btn_54:
                ratioStyle = 3;
                ((ImageView) v.findViewById(R.id.iv_54)).setSelected(true);
                break;
                //social
                case R.id.btn_twitter:
                ratioStyle = 11;
                ((ImageView) v.findViewById(R.id.iv_twitter)).setSelected(true);
                break;
                case R.id.btn_fb:
                ratioStyle = 10;
                ((ImageView) v.findViewById(R.id.iv_fb)).setSelected(true);
                break;
                default:
                    break;

            }

            // Clears the selected state of the previous item's first child.
            if (selectedRatioView != null) selectedRatioView.getChildAt(0).setSelected(false);
            // Only a FrameLayout item can become the remembered selection.
            if (v instanceof FrameLayout) selectedRatioView = (FrameLayout) v;
            // The template list is not reloaded here; loadComposeInfos uses the new code only when
            // setPhotosCount runs again, and the listener gets the new code right away.
            setImageStyle(ratioStyle);
            if (clickListener != null) {
                clickListener.onRatioSelected(ratioStyle, selectedComposeInfo);
            }
        }
    };

    /**
     * Codes outside 0 to 11 leave the current icon unchanged.
     */
    private void setImageStyle(int ratio) {
        switch (ratio) {
            case 0:
                ratioIcon.setImageResource(R.mipmap.btn_11);
                break;
            case 1:
                ratioIcon.setImageResource(R.mipmap.btn_34);
                break;
            case 2:
                ratioIcon.setImageResource(R.mipmap.btn_43);
                break;
            case 5:
                ratioIcon.setImageResource(R.mipmap.btn_32);
                break;
            case 6:
                ratioIcon.setImageResource(R.mipmap.btn_23);
                break;
            case 7:
                ratioIcon.setImageResource(R.mipmap.btn_169);
                break;
            case 8:
                ratioIcon.setImageResource(R.mipmap.btn_916);
                break;
            case 3:
                ratioIcon.setImageResource(R.mipmap.btn_54);
                break;
            case 4:
                ratioIcon.setImageResource(R.mipmap.btn_45);
                break;
            case 9:
                ratioIcon.setImageResource(R.mipmap.btn_12);
                break;
            case 10:
                ratioIcon.setImageResource(R.mipmap.btn_fb);
                break;
            case 11:
                ratioIcon.setImageResource(R.mipmap.btn_twitter);
                break;
        }
    }

    public void setComposeItem(TPhotoCollageComposeInfo composeInfo) {
    }

    @Override
    public void onComposeInfoSelected(BaseResInfo composeInfo) {
        // Items of other types are ignored and send no event.
        if (composeInfo instanceof TPhotoCollageComposeInfo) {
            //save selected value
            TPhotoCollageComposeInfo item = (TPhotoCollageComposeInfo) composeInfo;
            this.selectedComposeInfo = item;
            // A masked template forces the 1:1 ratio: e.g. with ratioStyle 2, picking one sets 0,
            // marks the 1:1 icon and the ratio button's icon, and the listener below receives 0.
            // With ratioStyle already 0 the ratio selection is left alone.
            if (item.hasMaskInfo() && ratioStyle != 0) {
                ratioStyle = 0;
                ImageView ratio11 = findViewById(R.id.iv_11);
                if (ratio11 != null) {
                    ratio11.setSelected(true);
                }
                if (selectedRatioView != null) selectedRatioView.getChildAt(0).setSelected(false);
                View defaultView = findViewById(R.id.btn_11);
                selectedRatioView  = (FrameLayout) defaultView;
                //set image
                setImageStyle(this.ratioStyle);
            }

            // The listener is told on every template pick, even when the ratio did not change.
            if (clickListener != null) clickListener.onRatioSelected(this.ratioStyle, selectedComposeInfo);
        }
    }

    public void clearSelectedInfo() {
        selectedComposeInfo = null;
    }

    public void hideRatioPanel() {
        hideRatioContainer();
    }

    /**
     * True when the ratio panel is hidden; it is INVISIBLE from initRatioViews until the ratio
     * button is tapped, and again after each hide animation ends or is cancelled.
     */
    public boolean getClose() {
        return ratioContainer.getVisibility() == INVISIBLE;
    }

    /**
     * First template of the last loaded list, or null before setPhotosCount or when the list is
     * empty.
     */
    public TPhotoCollageComposeInfo getDefaultComposeInfo() {
        if (composeInfos != null && composeInfos.size() > 0) {
            return composeInfos.get(0);
        }
        return null;
    }

    /**
     * Falls back to the first listed template, so the result can still be null.
     */
    public TPhotoCollageComposeInfo getLastComposeInfo() {
        if (selectedComposeInfo == null) {
            return getDefaultComposeInfo();
        } else {
            return selectedComposeInfo;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ratio:
                showRatioContainer();
                break;

            case R.id.btn_return:
                hideRatioPanel();
                break;

            // Cancel and complete both just close the panel; the ratio was already applied and
            // reported when its item was tapped, so cancel does not restore the earlier one.
            case R.id.lsq_cancelButton:
            case R.id.lsq_completeButton:
                hideRatioContainer();
                break;
        }
    }

    public interface RatioSelectListener {
        void onRatioSelected(int ratio, TPhotoCollageComposeInfo composeInfo);
    }

    public void setOnModuleClickListener(RatioSelectListener listener) {
        this.clickListener = listener;
    }

    /**
     * The template list and the default template exist only after this is called; each call
     * reloads the list for the current ratio code.
     */
    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
        loadComposeInfos();
    }

    public ComposeModuleFramesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_collage_frame, this, true);
        initViews();
    }


    /**
     * The given ratio is set before initViews, so the icon shows it at once; the 1:1 mark is set
     * only when it is 0.
     */
    public ComposeModuleFramesView(Context context, AttributeSet attrs, int defaultRatio) {
        super(context, attrs);
        // Set before initViews, which reads it; a nonzero value leaves selectedRatioView null, so
        // the first ratio tap has no earlier mark to clear.
        this.ratioStyle = defaultRatio;
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_collage_frame, this, true);
        initViews();
    }
}
