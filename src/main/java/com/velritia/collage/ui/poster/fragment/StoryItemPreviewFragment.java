/*
 * Renders one story page and turns touches on an overlay view into swipe or tap callbacks for a
 * SwipeListener. onCreateView runs three steps in order: prepareData takes the page from
 * newInstance or the saved Bundle, initViews sizes the compose area to the screen, adds scaled
 * stickers and shows cached bitmaps for pageIndex, and setupTouchListener wires the overlay.
 * fitComposeToScreen sets the scale that renderStickers then applies, so their order matters. One
 * VelocityTracker serves all touches of the fragment, obtained on first touch and recycled in
 * onPause.
 */
package com.velritia.collage.ui.poster.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.global.CacheManager;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.custom.text.TextStickerLayoutInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TStickerLayoutInfo;
import com.velritia.collage.ui.poster.model.TStoryItemPage;
import com.velritia.collage.ui.poster.view.PosterComposeView;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collagemaker.R;

import java.util.HashMap;

/**
 * 描述：Story预览项目
 */

public class StoryItemPreviewFragment extends BaseFragment2{

    /**
     * direction is -1 for horizontal and 1 for vertical; orientation is 1 when the finger moved up
     * or left and -1 otherwise; offset is the down point minus the current point on the swipe
     * axis.
     */
    public interface SwipeListener {
        void onSwipeFinished(int direction, int orientation, boolean gotoNext);
        void onSwipeMoved(int direction, float offset);
        void onSwipeNext();
    }


    private final String TAG = "PosterComposePreviewItemFragment";
    private final String restoreKey = "RESTORE_KEY_STORY_INFO";
    private TStoryItemPage storyItemPage;
    private TPhotoComposeInfo composeInfo;

    private PosterComposeView posterView;
    private StickerComposeView stickerView;
    private TextStickerComposeView textStickerView;

    private FrameLayout composeContainer;
    private FrameLayout shadowContainer;

    private FrameLayout loadingContainer;
    private SwipeListener listener;

    private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    private int pageIndex = 0;
    /**
     * Ratio from template units to screen pixels, set by fitComposeToScreen and used by
     * renderStickers; stays 1 when there is no composeInfo.
     */
    private float scale = 1.f;


    public static StoryItemPreviewFragment newInstance(TStoryItemPage storyItem, int pageIndex, SwipeListener listener) {
        StoryItemPreviewFragment fragment = new StoryItemPreviewFragment();
        fragment.storyItemPage = storyItem;
        fragment.pageIndex = pageIndex;
        fragment.listener = listener;

        return fragment;
    }

    private void fitComposeToScreen() {

        if(composeInfo == null) {
            return;
        }

        int topPadding = DensityUtil.dp2px(0);
        int bottomPadding = DensityUtil.dp2px(0);

        // Both paddings are zero, so the full screen is available.
        int viewHeight = DensityUtil.getScreenHeight()  - topPadding - bottomPadding;

        float viewWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(0);

        // Fits the template's aspect ratio to the screen width, or to the screen height if that is
        // too tall. On a 1080x1920 screen a 1080x2400 template would need 2400 px, so it becomes
        // 864x1920.
        float height = viewWidth * composeInfo.height / composeInfo.width;

        if(height > viewHeight) {

            height = viewHeight;

            viewWidth = composeInfo.width * (float) viewHeight / composeInfo.height;

        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) composeContainer.getLayoutParams();
        lp.gravity = 1;

        lp.width = (int)viewWidth;
        lp.height = (int)height;

        composeContainer.requestLayout();

        // The static TPhotoComposeInfo.scale is read before the poster view calls and written back
        // afterwards, so whatever they leave there is replaced by the earlier value. The local
        // scale divides it out: with a static scale of 1 and a width of 864 for a 1080 template,
        // scale is 0.8.
        float keepScale = TPhotoComposeInfo.scale;

        this.scale = viewWidth / composeInfo.width / keepScale;

        posterView.setComposeInfo(composeInfo);
        posterView.setCanvasSize(viewWidth, height);
        posterView.setNeedDrawAddPhoto(false);
        posterView.reloadContent();

        TPhotoComposeInfo.scale = keepScale;



    }

    private void renderStickers() {

        if (storyItemPage.textStickers != null) {
            for (int i = 0; i < storyItemPage.textStickers.size(); i++) {
                TextStickerLayoutInfo textStickerLayoutInfo = storyItemPage.textStickers.get(i);
                float scaleFact = textStickerLayoutInfo.scaleFact;
                float centerX = textStickerLayoutInfo.centerX;
                float centerY = textStickerLayoutInfo.centerY;
                int transX = textStickerLayoutInfo.transX;
                int transY = textStickerLayoutInfo.transY;
                int textLayoutPaddingH = textStickerLayoutInfo.textLayoutPaddingH;
                int textLayoutPaddingV = textStickerLayoutInfo.textLayoutPaddingV;
                int fontSize = textStickerLayoutInfo.fontSize;
                float lineSpacing = textStickerLayoutInfo.lineSpacing;

                // Geometry and type sizes are scaled into screen pixels only while the sticker is
                // added, then the saved values are written back so the page model keeps its
                // template units and a later render does not scale twice. Int fields are
                // truncated, so fontSize 30 at scale 0.8 gives 24.
                textStickerLayoutInfo.scaleFact = scaleFact * scale;
                textStickerLayoutInfo.centerX = centerX * scale;
                textStickerLayoutInfo.centerY = centerY * scale;
                textStickerLayoutInfo.transX = (int)(transX * scale);
                textStickerLayoutInfo.transY = (int)(transY * scale);
                textStickerLayoutInfo.textLayoutPaddingH = (int)(textLayoutPaddingH * scale);
                textStickerLayoutInfo.textLayoutPaddingV = (int)(textLayoutPaddingV * scale);
                textStickerLayoutInfo.fontSize = (int)(fontSize * scale);
                textStickerLayoutInfo.lineSpacing = lineSpacing * scale;

                getTextStickerView().addText(textStickerLayoutInfo);

                textStickerLayoutInfo.scaleFact = scaleFact;
                textStickerLayoutInfo.centerX = centerX;
                textStickerLayoutInfo.centerY = centerY;
                textStickerLayoutInfo.transX = transX;
                textStickerLayoutInfo.transY = transY;
                textStickerLayoutInfo.textLayoutPaddingH = textLayoutPaddingH;
                textStickerLayoutInfo.textLayoutPaddingV = textLayoutPaddingV;
                textStickerLayoutInfo.fontSize = fontSize;
                textStickerLayoutInfo.lineSpacing = lineSpacing;

                getTextStickerView().setVisibility(View.VISIBLE);
            }
        }
        if (storyItemPage.stickers != null) {

            for (int i = 0; i < storyItemPage.stickers.size(); i++) {
                TStickerLayoutInfo tStickerLayoutInfo = storyItemPage.stickers.get(i);
                float scaleFact = tStickerLayoutInfo.scaleFact;
                float centerX = tStickerLayoutInfo.centerX;
                float centerY = tStickerLayoutInfo.centerY;
                float transX = tStickerLayoutInfo.transX;
                float transY = tStickerLayoutInfo.transY;

                // Same scale-then-restore as for text stickers, but these fields are floats, so
                // nothing is truncated.
                tStickerLayoutInfo.scaleFact = scaleFact * scale;
                tStickerLayoutInfo.centerX = centerX * scale;
                tStickerLayoutInfo.centerY = centerY * scale;
                tStickerLayoutInfo.transX = transX * scale;
                tStickerLayoutInfo.transY = transY * scale;


                getStickerView().addSticker(tStickerLayoutInfo);

                tStickerLayoutInfo.scaleFact = scaleFact;
                tStickerLayoutInfo.centerX = centerX;
                tStickerLayoutInfo.centerY = centerY;
                tStickerLayoutInfo.transX = transX;
                tStickerLayoutInfo.transY = transY;

                getStickerView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Obtained lazily on the first touch and released in onPause, after which the next touch
     * obtains a new one.
     */
    private VelocityTracker velocityTracker;

    private void setupTouchListener(View rootView) {

        View touchInterceptor = rootView.findViewById(R.id.touch_view);
        touchInterceptor.setVisibility(View.VISIBLE);
        touchInterceptor.setOnTouchListener(new View.OnTouchListener() {

            private boolean isMoved;
            private float downX;
            private float downY;
            // 0 undecided, -1 horizontal, 1 vertical
            private int direction = 0;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float xPos = event.getRawX();
                float yPos = event.getRawY();
                if(velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        downX = xPos;
                        downY = yPos;
                        isMoved = false;
                        direction = 0;
                        touchInterceptor.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        LogUtil.log("action down");
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves within 20 px of the down point on both axes are ignored, so a
                        // gesture that never leaves that square ends as a tap on ACTION_UP.
                        if(Math.abs(downX - xPos) < 20 && Math.abs(downY - yPos) < 20) {
                            break;
                        }
                        // The axis is fixed once per gesture by whichever distance is larger at
                        // the first move past the slop. Vertical drags stop the grandparent from
                        // intercepting, so the pager does not claim them; ACTION_DOWN lifts that
                        // again.
                        if(direction == 0) {
                            if(Math.abs(downX - xPos) > Math.abs(downY - yPos)) {
                                direction = -1;
                            } else {
                                direction = 1;
                                touchInterceptor.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        if(listener != null) {
                            listener.onSwipeMoved(direction,direction == 1 ? downY - yPos : downX - xPos);
                        }
                        isMoved = true;
                        LogUtil.log("action move");
                        break;

                    case MotionEvent.ACTION_UP:
                        if(listener != null) {
                            if(isMoved) {
                                int orientation = 0;
                                boolean gotoNext = false;
                                // A unit of 1 gives velocity in pixels per millisecond. A swipe
                                // completes when it covers more than half the screen along its
                                // axis, or is faster than 0.3 px/ms vertically or 0.2 px/ms
                                // horizontally; a 1000 px drag on a 1920 px high screen passes 960
                                // and completes.
                                velocityTracker.computeCurrentVelocity(1);
                                if(direction == 1) {
                                    LogUtil.log("YVelocity --- " + velocityTracker.getYVelocity());
                                    gotoNext = Math.abs(downY - yPos) > DensityUtil.getScreenHeight() / 2.f
                                            || Math.abs(velocityTracker.getYVelocity()) > 0.3f;
                                    orientation = downY > yPos ? 1: -1;
                                } else if(direction == -1) {
                                    LogUtil.log("XVelocity --- " + velocityTracker.getXVelocity());
                                    gotoNext = Math.abs(downX - xPos) > DensityUtil.getScreenWidth() / 2.f
                                            || Math.abs(velocityTracker.getXVelocity()) > 0.2f;
                                    orientation = downX > xPos ? 1: -1;
                                }
                                listener.onSwipeFinished(direction, orientation, gotoNext);
                            } else {
                                // No move past the slop counts as a tap.
                                listener.onSwipeNext();
                            }
                        }
                        LogUtil.log("action up");
                        break;

                    default:
                        break;
                }
                // Every event is consumed; ACTION_CANCEL falls to default and sends no callback,
                // so a cancelled drag is not reported as finished.
                return true;
            }
        });
    }

    private void initViews(View rootView) {
        composeContainer = rootView.findViewById(R.id.compose_container);
        shadowContainer = rootView.findViewById(R.id.compose_shadow_container);
        shadowContainer.setBackgroundColor(Color.TRANSPARENT);
        shadowContainer.setPadding(0,0,0,0);


        posterView = rootView.findViewById(R.id.view_poster);
        textStickerView = posterView.getTextStickerComposeView();
        stickerView = rootView.findViewById(R.id.view_stickerview);

        // Without composeInfo the compose area keeps its layout size and no stickers are added,
        // but cached bitmaps are still looked up.
        if (composeInfo != null) {
            fitComposeToScreen();
            renderStickers();
        }

        // The cache is keyed by pageIndex, so setPageIndex only changes which images are shown if
        // called before this runs.
        bitmapCache = CacheManager.getInstance().getPrimaryMap(pageIndex);
        if(bitmapCache.size() > 0) {
            loadBitmaps();
        }

        loadingContainer = rootView.findViewById(R.id.loading_container);
        // INVISIBLE rather than GONE keeps the loading view's space in the layout.
        loadingContainer.setVisibility(View.INVISIBLE);
    }

    private void prepareData(Bundle saveInstanceState) {

        LogUtil.log("PosterComposePreviewItemFragment prepareData");
        // The saved page is used only when none was set through newInstance; storyItemPage must be
        // non-null by the next line.
        if (saveInstanceState != null && storyItemPage == null) {
            storyItemPage = saveInstanceState.getParcelable(restoreKey);
        }
        composeInfo = storyItemPage.composeInfo;
    }

    private void loadBitmaps() {
        try {
            // An exception while swapping in the images is printed and dropped, leaving the page
            // without them instead of failing view creation.
            posterView.replaceImageMapWithFade(bitmapCache);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public StickerComposeView getStickerView() {
        return stickerView;
    }

    public TextStickerComposeView getTextStickerView() {
        return textStickerView;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("onCreate saveInstanceState = ");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.log("onViewStateRestored");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poster_compose, container, false);

        // Must run before initViews, which reads composeInfo to size and scale the page.
        prepareData(savedInstanceState);

        initViews(rootView);

        setupTouchListener(rootView);

        LogUtil.log("PosterComposePreviewItemFragment onCreateView index = " + pageIndex);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.log("onSaveInstanceState");
        // Saved under the key prepareData reads, so a recreated fragment can get its page back.
        outState.putParcelable(restoreKey, storyItemPage);
    }
}
