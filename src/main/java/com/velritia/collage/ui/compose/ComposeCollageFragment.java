/*
 * Hosts an ImageCollageView that lays out photos in a template grid, and forwards editing commands
 * to it. Most setters store their value or forward it only when the view exists, so they can be
 * called before onCreateView. On view creation the fragment takes its bitmaps, falling back to the
 * activity's list. If no compose info was applied, it picks one for the activity's ratio type and
 * photo count. It then sizes the view from the aspect ratio and restores the saved background. It
 * passes the view's touch and swap callbacks on to a second CollageListener, after first updating
 * its own image list on a swap.
 */
package com.velritia.collage.ui.compose;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.util.FitPrefs;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.view.ImageCollageView;
import com.velritia.collage.view.compose.ComposeInfoUtil;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ComposeCollageFragment extends Fragment implements ImageCollageView.CollageListener {
    ImageCollageView collageView;
    /**
     * The canvas sizes come from setCanvasSize or the activity. The view sizes are the last result
     * of adjustCollageSize and are passed to the collage view with each compose info.
     */
    int canvasWidth, canvasHeight, viewWidth, viewHeight;
    TPhotoCollageComposeInfo composeInfo;
    PatternInfo background;
    int photoCount;
    boolean transformEnabled;
    private List<Bitmap> images;
    private ImageCollageView.CollageListener collageListener;

    /**
     * A stored color of 0 means no color was saved, so the saved pattern name is used instead;
     * with no name the background is plain white. Whatever getPatternByName returns for the name
     * is passed on as it is. Failures are printed and leave the background unchanged.
     */
    private void initBackground() {
        try {
            PatternInfo info = new PatternInfo();
            int bg = FitPrefs.getCollageBgColor();
            if (bg == 0) {
                String name = FitPrefs.getCollageBg();
                if (TextUtils.isEmpty(name)) {
                    info.setBgColor(Color.WHITE);
                } else {
                    info = BackgroundGridsManager.getInstance().getPatternByName(name);
                }
            } else {
                info.setBgColor(bg);
            }
            setCollageBackground(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * typeWH is used as height over width (h = base * typeWH). Example with a 1080 px screen and
     * canvasWidth 1200, so curWH ≈ 1.11: typeWH 1.5 is larger, giving w = 1200 / 1.5 = 800 and h =
     * 1200. typeWH 1.0 is not larger, giving w = 1080 and h = 1080. The layout params change only
     * when autoChange is true, but viewWidth and viewHeight are updated in every case.
     */
    private void adjustCollageSize(float typeWH, boolean autoChange) {
        // 根据比例计算拼图视图的宽高
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        float base = screenWidth;
        float curWH = canvasWidth / base;

        int w = screenWidth, h = canvasWidth;
        if(typeWH > curWH) {
            w = (int) (canvasWidth / typeWH);
        } else {
            h = (int) (base * typeWH);
        }

        LogUtil.log("current type wh:" + typeWH +" w:" + w + " h:" + h);

        if(autoChange && collageView != null) {
            ViewGroup.LayoutParams lp = collageView.getLayoutParams();
            lp.height = h;
            lp.width = w;
            collageView.requestLayout();
        }

        viewWidth = w;
        viewHeight = h;
    }

    public void clearSelection() {
        if (collageView != null) {
            collageView.clearSelection();
        }
    }

    /**
     * Changes only the stored compose info; the view is not laid out again until applyComposeInfo
     * runs.
     */
    public void setAspectRatioType(int aspectRatioType) {
        if(composeInfo != null) {
            composeInfo.setAspectRatio(aspectRatioType);
        }
    }

    public void setCollageBorderColor(int color) {
        if (collageView != null) {
            collageView.setBorderColor(color);
        }
    }

    public void setCollageBorderWidth(int width) {
        if (collageView != null) {
            collageView.setBorderWidth(width);
        }
    }


    public void doNothing() {
    }

    public void rotateImage() {
        if (collageView == null) {
            return;
        }
        collageView.rotateImage();
    }

    public void flipImage() {
        if (collageView == null) {
            return;
        }
        collageView.flipImage();
    }

    /**
     * Needs the view to exist, because collageView is not null-checked here. The same holds for
     * getCollageRadius, getOutputBitmap, getSelectedBitmap and getSelectedIndex.
     */
    public float getCollageEdge() {
        return collageView.getEdge();
    }

    /**
     * Requires the host activity to be a ComposePhotoesActivity; otherwise the cast throws.
     */
    protected ComposePhotoesActivity getComposeActivity() {
        return (ComposePhotoesActivity) getActivity();
    }

    public float getCollageRadius() {
        return collageView.getRadius();
    }

    public Bitmap getOutputBitmap() {
        return collageView.getOutputImage();
    }

    public Bitmap getSelectedBitmap() {
        return collageView.getSelectBitmap();
    }

    public int getSelectedIndex() {
        return collageView.getSelectIndex();
    }

    public void reloadCollage() {
        if (collageView != null) {
            collageView.reloadCollage();
        }
    }

    /**
     * A null list does not replace the stored one but is still passed to the view.
     */
    public void setImages(List<Bitmap> images) {
        if (images != null) {
            this.images = images;
        }
        if (collageView != null) {
            collageView.setImages(images);
        }
    }

    /**
     * Requires a non-null list. An index past its end leaves the list untouched but is still
     * forwarded to the view.
     */
    public void replaceImage(Bitmap bm, int index) {
        if(index < images.size()) {
            images.set(index, bm);
        }
        if (collageView != null) {
            collageView.replaceImage(index, bm);
        }
    }

    @Override
    public void onTouchStateChanged(boolean isPressed, int nowSelectIndex) {
        if (collageListener != null) {
            collageListener.onTouchStateChanged(isPressed, nowSelectIndex);
        }
    }

    public void setCollageEdge(float edge) {
        if (collageView != null) {
            collageView.setEdge(edge);
        }
    }

    public void setCollageRadius(float radius) {
        if (collageView != null) {
            collageView.setRadius(radius);
        }
    }

    /**
     * The pattern is stored even when the view does not exist yet.
     */
    public void setCollageBackground(PatternInfo pattern) {
        if (collageView != null) {
            this.collageView.setCollageBackgroud(pattern);
        }
        background = pattern;
    }

    /**
     * Unlike setImages, a null list does replace the stored one. The view receives the images with
     * the flag set to false.
     */
    public void setImagesSilently(List<Bitmap> images) {
        this.images = images;
        if (collageView != null) {
            collageView.setImagesSilently(images, false);
        }
    }

    /**
     * A null info is ignored. With a view present, the size is recomputed and the layout params
     * resized first, so the view receives the matching height and width.
     */
    public void applyComposeInfo(TPhotoCollageComposeInfo composeInfo) {
        if (composeInfo == null) {
            return;
        }
        if (collageView != null) {
            adjustCollageSize(composeInfo.getAspectRatio(), true);
            this.collageView.applyComposeInfo(composeInfo, viewHeight, viewWidth);
        }
        this.composeInfo = composeInfo;
    }

    public void setCanvasSize(int h, int w) {
        canvasWidth = w;
        canvasHeight = h;
    }

    public void setCollageListener(ImageCollageView.CollageListener collageListener) {
        this.collageListener = collageListener;
    }

    @Override
    public void onItemSwap(View startView, View swapView) {
        // Both view tags hold image indices. The higher index is removed first so the lower one
        // still points at the right element, then the bitmaps are inserted in swapped positions.
        // Example with start 1 and target 3: remove 3, remove 1, insert bm_2 at 1, insert bm_1 at
        // 3. With a null list nothing happens, not even the forwarded callback.
        int start = 0, target = 0;

        start = (int) startView.getTag();
        target = (int) swapView.getTag();
        if (images != null) {
            Bitmap bm_1 = images.get(start);
            Bitmap bm_2 = images.get(target);
            if (target < start) {
                images.remove(start);
                images.remove(target);
                images.add(target, bm_1);
                images.add(start, bm_2);
            } else {
                images.remove(target);
                images.remove(start);
                images.add(start, bm_2);
                images.add(target, bm_1);
            }
            if (this.collageView != null) {
                this.collageView.setCollageWithReplacedImages(images);
            }
            if (collageListener != null) {
                collageListener.onItemSwap(startView, swapView);
            }
        }
    }

    public void setTransform(boolean transform) {
        transformEnabled = transform;
        if (collageView != null) {
            collageView.setIsTransForm(transform);
        }
    }

    /**
     * Uses the same bounds rule as replaceImage, but the view replaces its selected slot rather
     * than a slot by index.
     */
    public void replaceSelectedImage(Bitmap image, int position) {
        if(position < images.size()) {
            images.set(position, image);
        }
        if(this.collageView != null) {
            this.collageView.setSelectBitmap(image);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_collage, container, false);
        this.collageView = view.findViewById(R.id.imageCollageView);
        collageView.setItemOnClickListener(this);

        // A missing or empty list falls back to the activity's bitmaps, and the fragment then
        // shares that same list object.
        if(images == null || images.size() == 0) {
            images = getComposeActivity().bitmaps;
        }

        setImagesSilently(images);

        if (images.size() != 0) {
            if (composeInfo != null) {
                adjustCollageSize(composeInfo.getAspectRatio(), true);
                applyComposeInfo(this.composeInfo);
            } else {
                // With no applied info, the first compose info for the activity's ratio type and
                // photo count is used. The activity's collageWidth goes into canvasHeight, and
                // collageHeight into canvasWidth.
                this.composeInfo = ComposeInfoUtil.
                        queryFirstComposeInfo(getComposeActivity().ratioType, images.size());
                canvasHeight = getComposeActivity().collageWidth;
                canvasWidth = getComposeActivity().collageHeight;
                adjustCollageSize(composeInfo.getAspectRatio(), true);
                applyComposeInfo(this.composeInfo);
            }
        }
        // Runs after collageView is set, so the saved background reaches the view.
        initBackground();
        return view;
    }

    /**
     * images may be the activity's own list (see onCreateView), in which case clear() empties that
     * list too. The view is released last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        images.clear();
        images = null;
        collageView.release(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
