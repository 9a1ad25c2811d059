/*
 * Hosts a free-form collage: a ComposeFreeView holding the photos, with an ImageView drawn behind
 * it as the background. newInstance stores the photos and canvas size. onCreateView then picks the
 * first free layout for the photo count and gives the view its canvas size, bitmaps, layout and
 * delegate, then restores the saved background. captureBitmap renders the background and the
 * photos into one bitmap scaled to a base width. Editing calls go to the free view, and most are
 * skipped while it does not exist.
 */
package com.velritia.collage.ui.compose;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.model.TPhotoFreeFrameLayoutInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.service.material.FreeLayoutManager;
import com.velritia.collage.util.FitPrefs;
import com.velritia.collage.view.ComposeFreeView;
import com.velritia.collage.util.ui.ScreenSizeHelper;
import com.velritia.collagemaker.R;

import java.util.List;

public class ComposeFreeFragment extends Fragment {

    private static final String TAG = "ComposeFreeFragment";
    private PatternInfo patternInfo;
    private ComposeFreeView freeView;
    private ImageView backgroundView;
    private List<Bitmap> images;

    private ComposeFreeView.FreeCollageDelegate delegate;
    /**
     * Canvas size in the free view's coordinates; it is 960 by 960 unless newInstance or
     * setCanvasSize sets it.
     */
    private int canvasWidth = 960;
    private int canvasHeight = 960;

    public ComposeFreeFragment() {
        super();
    }

    /**
     * A negative stored value is an opaque ARGB color, since alpha 0xFF sets the sign bit, and is
     * applied directly. Zero or positive means the saved pattern name is looked up, and nothing
     * changes if no pattern matches. Errors are only printed.
     */
    private void initBackground() {
        try {
            int index = FitPrefs.getFreeCollageBgColor();
            if(index < 0) {
                backgroundView.setBackgroundColor(index);
            } else {
                String colorName = FitPrefs.getFreeCollageBg();
                PatternInfo patternInfo = BackgroundGridsManager.getInstance().getPatternByName(colorName);
                if(patternInfo != null) {
                    setBackground(patternInfo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With null images the layout info stays null. Otherwise the first layout for that photo count
     * is used, which needs the manager to return a non-empty list. backgroundView is found before
     * initBackground, which uses it.
     */
    private void initViews(View rootView) {
        TPhotoFreeFrameLayoutInfo layoutInfo = null;
        if(images != null) {
            List<TPhotoFreeFrameLayoutInfo> layouts = FreeLayoutManager.getInstance().getLayoutsByCount(images.size());
            layoutInfo = layouts.get(0);
        }
        freeView = rootView.findViewById(R.id.view_free_compose);
        freeView.setCanvasSize(canvasWidth, canvasHeight);
        freeView.setBitmaps(images);
        freeView.setComposeInfo(layoutInfo);
        freeView.setFreeCollageDelegate(delegate);
        backgroundView = rootView.findViewById(R.id.iv_background);
        initBackground();
    }

    public static ComposeFreeFragment newInstance(List<Bitmap> images, int canvasWidth, int canvasHeight) {
        ComposeFreeFragment fragment = new ComposeFreeFragment();
        fragment.images = images;
        fragment.canvasWidth = canvasWidth;
        fragment.canvasHeight = canvasHeight;
        return fragment;
    }

    /**
     * Adds the bitmap to the free view rather than replacing the selection, and requires the view
     * to exist.
     */
    public void setSelectedBitmap(Bitmap bm) {
        freeView.addBitmap(bm);
    }

    public void resetSelection() {
        if(freeView != null) {
            freeView.clearSelection();
        }
    }

    public void setBorderWidth(int i) {
        if(freeView != null) {
            freeView.setBorderWidth2(i);
        }
    }

    public void flipHorizontal() {
        if(freeView != null) {
            freeView.flipSelectedHorizontal();
        }
    }

    public void flipVertical() {
        if(freeView != null) {
            freeView.flipSelectedVertical();
        }
    }

    /**
     * The output width is the base size, and the height keeps the canvas aspect ratio. With base
     * 1080 and a 960 × 1280 canvas, dstHeight = 1080 / 0.75 = 1440, and both axes scale by 1.125.
     * The background is drawn first so the photos sit on top.
     */
    public Bitmap captureBitmap() {
        int dstWidth = ScreenSizeHelper.getBaseSize();
        int dstHeight = (int) (dstWidth / (canvasWidth * 1.0f / canvasHeight));
        Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        float scaleX = dstWidth * 1.0f / canvasWidth;

        canvas.scale(scaleX, scaleX);
        backgroundView.draw(canvas);

        if(freeView != null) {
            freeView.draw(canvas);
        }

        canvas.scale(1.0f, 1.0f);

        return output;
    }

    /**
     * Returns -1 when the view does not exist yet.
     */
    public int getSelectedIndex() {
        if(freeView != null) {
            return freeView.getSelectIndex();
        }
        return -1;
    }

    /**
     * Unlike most setters here, this method and the two replace methods below do not check for a
     * missing view.
     */
    public void setImages(List<Bitmap> images) {
        this.images = images;
        freeView.replaceBitmaps(images);
    }

    public void replaceImage(Bitmap image, int position) {
        freeView.replaceBitmapAt(position, image);
    }

    public void replaceImageSilently(Bitmap replaceImage, int position) {
        freeView.replaceBitmapAndFit(position, replaceImage);
    }

    /**
     * With no image, the background is a plain color. A tiled image becomes a repeating
     * BitmapDrawable set as the background. Any other image is shown over a black background. Each
     * branch clears the image first, so a previous pattern does not stay on screen.
     */
    public void setBackground(PatternInfo pattern) {
        patternInfo = pattern;

        try {
            Bitmap bm = patternInfo.getImageBitmap();
            if (bm == null) {
                backgroundView.setImageBitmap(null);
                backgroundView.setBackgroundColor(patternInfo.getBgColor());
            } else {
                if (patternInfo.isTiledImage) {
                    backgroundView.setImageBitmap(null);
                    BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bm);
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                    backgroundView.setBackground(drawable);
                } else {
                    backgroundView.setImageBitmap(null);
                    backgroundView.setBackgroundColor(Color.BLACK);
                    backgroundView.setImageBitmap(bm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored so initViews can use it later, and passed straight to the view if it already exists.
     */
    public void setCanvasSize(int w, int h) {
        canvasWidth = w;
        canvasHeight = h;

        if(freeView != null) {
            freeView.setCanvasSize(w, h);
        }
    }

    /**
     * Stored for initViews and also applied at once when the view exists, so the order against
     * onCreateView does not matter.
     */
    public void setDelegate(ComposeFreeView.FreeCollageDelegate delegate) {
        this.delegate = delegate;
        if(freeView != null) {
            freeView.setFreeCollageDelegate(delegate);
        }
    }

    public void applyLayout() {
        if(freeView != null) {
            freeView.resetAllImages();
        }
    }

    public void layoutImages() {
        if(freeView != null) {
            freeView.layoutImages();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compose_free, container, false);

        initViews(view);

        return view;
    }
}
