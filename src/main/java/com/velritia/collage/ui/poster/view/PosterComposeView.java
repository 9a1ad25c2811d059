/*
 * Builds an editable poster from a TPhotoComposeInfo template: a background image view, a
 * container of PosterMaskView photo slots placed by scaled template frames, a decoration layer, a
 * text sticker view, a foreground image, and overlay views for drag-swapping photos and text help
 * targets. Callers set the compose info (and optionally the image map) before reloadContent, which
 * sets the shared static TPhotoComposeInfo.scale from canvasSize and rebuilds every layer. Mask
 * callbacks drive selectIndex, the floating photo tools panel and long-press drags, which swap
 * bitmaps between the two slots whose rectangles match. getImageResult repaints all layers onto an
 * offscreen bitmap, and the delegate is told about picks, swaps, tool clicks and decoration
 * clicks.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.custom.text.TextStickerLayoutInfo;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.ui.poster.model.TDecorateInfo;
import com.velritia.collage.ui.poster.model.TDecorateLayoutInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TPhotoMaskInfo;
import com.velritia.collage.ui.smudge.BitmapBlurHelper;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.ScreenSizeHelper;
import com.velritia.collage.view.ImagesMovingView;
import com.velritia.collagemaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PosterComposeView extends FrameLayout
    implements TDecorateInfosLayerView.TextClickListener, ImagesMovingView.MovingViewListener,
    PosterMaskView.MaskTapListener {
  private static final String TAG = "PosterComposeView";
  private LinearLayout toolsLayout;
  private FrameLayout maskContainer, decorateContainer;
  private TextStickerComposeView textStickerView;
  private TDecorateInfosLayerView decorateLayer;
  private TDecorateInfosLayerTextHelpView textHelpView;
  private ImageView imageBackground;
  private ImageView imageForeground;

  private ImagesMovingView movingView = null;
  private float offsetX, offsetY;

  /**
   * On-screen poster width in pixels; reloadContent divides it by the template width to get the
   * shared scale, and getImageResult divides the output width by it. Holds 640 until setCanvasSize
   * is called.
   */
  private float canvasSize = 640.0F;
  /**
   * Rebuilt by reloadContent in template order, so a mask's list position equals its tag and its
   * index in photoMaskInfoArray.
   */
  private ArrayList<PosterMaskView> maskViews = new ArrayList<>();
    /**
     * Holds only the non-text decorations; text decorations go to textStickerView instead.
     */
    private ArrayList<TDecorateLayoutInfo> layoutInfos = new ArrayList<>();
    private ArrayList<TextStickerLayoutInfo> textStickerInfos = new ArrayList<>();
    private TPhotoComposeInfo composeInfo;
  /**
   * Bitmaps keyed by mask index. Entries outlive reloadContent and are pushed into the newly built
   * mask views there.
   */
  private HashMap<Integer, Bitmap> imageMap = new HashMap<>();

  /**
   * Index into maskViews of the selected mask, or -1 when none is selected.
   */
  private int selectIndex = -1;

  public interface PosterComposeDelegate {
    void onDecorateClick(DecorateRender paramDecorateRender);

    void onMaskPicked(PosterMaskView paramPosterMaskView);

    /**
     * Receives the tags (mask indices) of the dragged slot and the drop slot, after their bitmaps
     * have been exchanged.
     */
    void onMaskSwapped(int paramInt1, int paramInt2);

    void onMaskMoved(PosterMaskView paramPosterMaskView1, PosterMaskView paramPosterMaskView2);

    /**
     * Receives 0 for delete, 1 for replace, and 2 for any other tool button, which is the edit
     * button.
     */
    void onPhotoToolClick(int paramInt);
  }

  private PosterComposeDelegate delegate;
  /**
   * Passed to each PosterMaskView only when it is created in reloadContent, so a change takes
   * effect at the next reload.
   */
  private boolean needDrawAddPhoto = true;
  /**
   * Blurred copy of one of the loaded photos, built on a worker thread and reused until a forced
   * reload.
   */
  private Bitmap pipBitmap;

  public PosterComposeView(Context context) {
    super(context);
    initView(context);
  }

  public PosterComposeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public PosterComposeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * Runs on the worker thread started by updatePipBackground. It blurs whichever bitmap the
   * HashMap iterator yields first, which need not be key 0, then posts applyBlurBitmap so the view
   * is touched on the UI thread. With an empty map nothing is posted and pipBitmap keeps its old
   * value; exceptions are printed and swallowed.
   */
  private void prepareBlurBackground() {
    try {
      if (imageMap != null && imageMap.size() > 0) {
        Bitmap bitmap = (Bitmap) imageMap.values().iterator().next();
        pipBitmap = BitmapBlurHelper.blur(bitmap, 35);
        this.imageBackground.post(this::applyBlurBitmap);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A null on either side counts as not equal; otherwise all four edges must match exactly.
   */
  private boolean rectsEqual(Rect a, Rect b) {
    if (a == null || b == null) {
      return false;
    }
    return (a.left == b.left && a.top == b.top && a.bottom == b.bottom && a.right == b.right);
  }

  /**
   * Asks every mask view to write its current image matrix back into its mask info.
   */
  private void saveAllMaskMatrices() {
    LogUtil.log("saveAllMaskImageViewMatrix");
    for (int i = 0; i < this.maskViews.size(); i++) {
      PosterMaskView maskView = this.maskViews.get(i);
      maskView.saveMatrixToInfo();
    }
  }

  /**
   * Collects a target rectangle, rotated by the matching decoration's rotation, for each editable
   * text entry and hands the list to textHelpView. An empty list is sent as null, so the help view
   * never receives an empty list. layoutInfos[i] is paired with composeInfo.decorateInfoArray[i]
   * by position.
   */
  private void updateTextHelpTargets() {
    try {
      if (this.layoutInfos != null && this.layoutInfos.size() > 0) {
        List<TDecorateInfosLayerTextHelpView.TargetRect> rects = new ArrayList<>(this.layoutInfos.size());
        for (int i = 0; i < this.layoutInfos.size(); ++i) {
          TDecorateLayoutInfo layoutInfo = this.layoutInfos.get(i);
          TDecorateInfo decorateInfo = this.composeInfo.decorateInfoArray.get(i);
          TDecorateInfosLayerTextHelpView.TargetRect rect = null;

          if (layoutInfo.isText && layoutInfo.editable) {
            Rect rect2 = new Rect();
            layoutInfo.contentRect.round(rect2);
            rect = this.textHelpView.createTargetRect(false, rect2, decorateInfo.rotation);
            rects.add(rect);
          }
        }
        if (this.textHelpView != null) {
          if (rects.size() > 0) {
            this.textHelpView.setTargetRects(rects);
          } else {
            this.textHelpView.setTargetRects(null);
          }
        }
      } else if (this.textHelpView != null) {
        this.textHelpView.setTargetRects(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void onPostLoad() {}

  /**
   * Margins are relative to this FrameLayout. requestLayout is needed because changing the
   * LayoutParams fields alone does not move the panel.
   */
  private void showToolsAt(int top, int left) {
    LayoutParams params = (LayoutParams) this.toolsLayout.getLayoutParams();
    params.topMargin = top;
    params.leftMargin = left;
    this.toolsLayout.requestLayout();
    this.toolsLayout.setVisibility(VISIBLE);
  }

  private Rect tempRect = new Rect();

  /**
   * Finishes a long-press drag. The start and target rectangles are mapped back to mask views by
   * exact match on layout margins and size. When both resolve to different slots, the bitmaps are
   * exchanged and the delegate gets both tags. In every case the moving view is then hidden, its
   * image is cleared and isMoving is reset, so later offsets are ignored.
   */
  private void swapSelectedImages() {
    if (this.movingView == null) {
      return;
    }
    Rect startRect = this.movingView.getStartRect();
    Rect targetRect = this.movingView.getTargetRect();
    if (!rectsEqual(startRect, targetRect) && startRect != null && targetRect != null) {
      PosterMaskView dragView = findMaskAtRect(startRect);
      PosterMaskView targetView = findMaskAtRect(targetRect);
      if (dragView != null && targetView != null) {
        int id1 = ((Integer) dragView.getTag()).intValue();
        int id2 = ((Integer) targetView.getTag()).intValue();
        Bitmap bitmap = dragView.getImage();
        dragView.setImage(targetView.getImage());
        targetView.setImage(bitmap);
        if (this.delegate != null) {
          this.delegate.onMaskSwapped(id1, id2);
        }
      }
    }
    this.movingView.setVisibility(INVISIBLE);
    this.movingView.setMovingImage(null, null);
    this.movingView.isMoving = false;
  }

  /**
   * Drops alpha and pads each channel to two hex digits; %S uppercases them. Example:
   * Color.rgb(10, 200, 255) gives "a" padded to "0a", "c8" and "ff", which yields "#0AC8FF".
   */
  private String colorToHex(int color) {
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    String redStr = Integer.toHexString(r);
    String greenStr = Integer.toHexString(g);
    String blueStr = Integer.toHexString(b);
    String rs = (r < 16) ? ("0" + redStr) : redStr;
    String gs = (g < 16) ? ("0" + greenStr) : greenStr;
    String bs = (b < 16) ? ("0" + blueStr) : blueStr;
    String str = "#%S%S%S";
    return String.format(str, rs, gs, bs);
  }

  /**
   * Precedence: a pip template uses the blurred photo. Otherwise a background image path loads the
   * bitmap, falling back to the color and then to white. With no path, the color is used, and with
   * neither, white. A malformed color string makes Color.parseColor throw; the exception is
   * printed and the current background stays.
   */
  private void applyBackground() {
    try {
      if (this.composeInfo.isPip) {
        updatePipBackground(false);
      } else if (!TextUtils.isEmpty(this.composeInfo.backgroundImagePath)) {
        Bitmap bitmap = this.composeInfo.getBackgroundBitmap();
        if (bitmap != null) {
          this.imageBackground.setImageBitmap(bitmap);
        } else {
          this.imageBackground.setImageBitmap(null);
          if (!TextUtils.isEmpty(this.composeInfo.backgroundColor)) {
            this.imageBackground.setBackgroundColor(Color.parseColor(this.composeInfo.backgroundColor));
          } else {
            this.imageBackground.setBackgroundColor(Color.WHITE);
          }
        }
      } else if (!TextUtils.isEmpty(this.composeInfo.backgroundColor)) {
        this.imageBackground.setImageBitmap(null);
        this.imageBackground.setBackgroundColor(Color.parseColor(this.composeInfo.backgroundColor));
      } else {
        this.imageBackground.setBackgroundColor(Color.WHITE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing unless the template is pip. The cached blur is reused unless forceReload is set
   * or no blur exists yet.
   */
  private void updatePipBackground(boolean forceReload) {
    if (this.composeInfo.isPip) {
      if (this.pipBitmap != null && !forceReload) {
        this.imageBackground.setImageBitmap(this.pipBitmap);
      } else {
        // the blurred background is built off the main thread
        (new Thread(this::prepareBlurBackground)).start();
      }
    }
  }

  /**
   * Matches against LayoutParams margins and size, not the view's laid-out position, so the
   * rectangle must be built from the same params. onMaskLongPress and reloadContent build it that
   * way. The first match wins, and null is returned when nothing matches.
   */
  private PosterMaskView findMaskAtRect(Rect rect) {
    if (this.maskViews == null || this.maskViews.size() == 0) {
      return null;
    }
    for (int i = 0; i < this.maskViews.size(); i++) {
      PosterMaskView maskView = this.maskViews.get(i);
      LayoutParams params = (LayoutParams) maskView.getLayoutParams();
      int maskLeft = params.leftMargin;
      int maskTop = params.topMargin;
      int maskWidth = params.width;
      int maskHeight = params.height;
      if (rect.left == maskLeft && rect.top == maskTop && rect.width() == maskWidth && rect
              .height() == maskHeight) {
        return maskView;
      }
    }
    return null;
  }

  /**
   * Returns null for a negative or out-of-range index, so passing selectIndex while it is -1 is
   * allowed.
   */
  private PosterMaskView getMaskView(int index) {
    PosterMaskView view = null;
    if (index >= 0 &&
      this.maskViews != null && this.maskViews.size() > index) {
      view = this.maskViews.get(index);
    }

    return view;
  }

  private int indexOfMask(PosterMaskView maskView) {
    int index = -1;
    if (maskView != null &&
      this.maskViews != null) {
      index = this.maskViews.indexOf(maskView);
    }

    return index;
  }

  private void setAllMaskViewScrollable(boolean enabled) {
    for (int i = 0; i < this.maskViews.size(); i++) {
      PosterMaskView maskView = this.maskViews.get(i);
      maskView.setMaskViewScrollable(enabled);
    }
  }

  private void hideToolsPanel() {
    if (this.toolsLayout != null &&
      this.toolsLayout.getVisibility() == View.VISIBLE) {
      this.toolsLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Converts a template decoration into view-pixel layout data. Without a frame the content rect
   * is the unit rect. Otherwise the frame is scaled with the shared scale and rounded to whole
   * pixels, e.g. (10.4, 20.6, 110.4, 70.6) becomes (10, 21, 110, 71), which is 100 by 50. A
   * rotation of 0.005 degrees or less in magnitude counts as none. Otherwise it pivots on the
   * centre of the local bounds, (50, 25) in that example, not on the rect's position in the
   * poster.
   */
  private TDecorateLayoutInfo toLayoutInfo(TDecorateInfo decorateInfo) {
    if (decorateInfo == null) {
      return null;
    }
    TDecorateLayoutInfo layoutInfo = new TDecorateLayoutInfo();
    Matrix matrix = new Matrix();
    float rotation = decorateInfo.rotation;
    RectF rect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
    if (decorateInfo.frame != null) {
      RectF rect2 = TPhotoComposeInfo.getScaledRect(decorateInfo.frame);
      Rect rect3 = new Rect();
      rect2.round(rect3);
      rect = new RectF(rect3);
    }
    if (Math.abs(rotation) > 0.005F) {
      matrix.postRotate(rotation, rect.width() / 2.0F, rect.height() / 2.0F);
    }
    layoutInfo.lastRotateTransform = matrix;
    if (decorateInfo.imagePath != null && decorateInfo.imagePath.length() > 0) {
      layoutInfo.image = decorateInfo.getBitmapByPath(decorateInfo.imagePath);
    }
    layoutInfo.contentRect = rect;
    layoutInfo.bounds = new RectF(0.0F, 0.0F, rect.width(), rect.height());
    layoutInfo.borderColor = 17170445;
    layoutInfo.borderWidth = 0.0F;
    layoutInfo.roundRadius = 0.0F;
    layoutInfo.backgroundAlpha = decorateInfo.backgroundAlpha;
    if (decorateInfo.backgroundColor != null && !TextUtils.isEmpty(decorateInfo.backgroundColor)) {
      layoutInfo.backgroundColor = Color.parseColor(decorateInfo.backgroundColor);
    }
    layoutInfo.backgroundImage = null;
    layoutInfo.isText = decorateInfo.isText();
    layoutInfo.type = decorateInfo.type;
    layoutInfo.isBold = decorateInfo.isBold;
    layoutInfo.fontSize = decorateInfo.fontSize;
    layoutInfo.fontMaxCount = decorateInfo.fontMaxCount;
    layoutInfo.text = decorateInfo.text;
    layoutInfo.fontFamily = decorateInfo.fontFamily;
    layoutInfo.textColor = decorateInfo.textColor;
    layoutInfo.isShadow = decorateInfo.isShadow;
    layoutInfo.textAlignment = decorateInfo.textAlignment;
    layoutInfo.isOutline = decorateInfo.isOutline;
    layoutInfo.isItalic = decorateInfo.isItalic;
    layoutInfo.lines = decorateInfo.lines;
    layoutInfo.letterSpace = decorateInfo.letterSpace;
    layoutInfo.lineSpace = decorateInfo.lineSpacing;
    layoutInfo.movable = decorateInfo.movable;
    layoutInfo.editable = decorateInfo.editable;
    // The larger of the character limit and the current text length. For example, a limit of 8
    // with the 14-character text "Happy Birthday" gives 14.
    layoutInfo.lastMaxInputCount = Math.max(decorateInfo.fontMaxCount, (decorateInfo.text != null) ? decorateInfo.text
            .length() : 0);
    layoutInfo.textPreImgPath = decorateInfo.textPreImgPath;
    return layoutInfo;
  }

  /**
   * Inflates the layout, then adds the moving view and the text help view after the inflated
   * children, so both draw above the masks and decorations. Both start invisible; -1 in
   * LayoutParams is MATCH_PARENT.
   */
  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_poster_compose, this, true);
    this.imageBackground = findViewById(R.id.view_background);
    this.imageBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
    this.imageForeground = findViewById(R.id.view_foreground);
    this.maskContainer = findViewById(R.id.mask_container);
    // The listener runs when no child mask view takes the touch. On ACTION_DOWN (0) it clears the
    // selection and reports a null pick. It returns false so the event is not consumed.
    this.maskContainer.setOnTouchListener(new OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == 0) {
              PosterComposeView.this.clearSelection();
              if (PosterComposeView.this.delegate != null) {
                PosterComposeView.this.delegate.onMaskPicked(null);
              }
            }
            return false;
          }
        });
    this.decorateContainer = findViewById(R.id.decorate_container);
    this.textStickerView = findViewById(R.id.text_stickerView);
    this.decorateLayer = new TDecorateInfosLayerView(getContext());
    LayoutParams params = new LayoutParams(-1, -1);
    this.decorateContainer.addView(this.decorateLayer, params);
    this.decorateLayer.setTextClickListener(this);
    this.movingView = new ImagesMovingView(getContext());
    this.movingView.setVisibility(INVISIBLE);
    addView(this.movingView, new LayoutParams(-1, -1));
    this.textHelpView = new TDecorateInfosLayerTextHelpView(getContext());
    this.textHelpView.setVisibility(INVISIBLE);
    addView(this.textHelpView, new LayoutParams(-1, -1));
    this.toolsLayout = findViewById(R.id.ly_photo_tools);
    this.toolsLayout.setVisibility(GONE);
    findViewById(R.id.btn_photo_edit).setOnClickListener(this.toolClickListener);
    findViewById(R.id.btn_photo_replace).setOnClickListener(this.toolClickListener);
    findViewById(R.id.btn_photo_delete).setOnClickListener(this.toolClickListener);
  }

  /**
   * Hides the panel before notifying the delegate, so the panel is closed even when no delegate is
   * set.
   */
  private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PosterComposeView.this.toolsLayout.setVisibility(View.GONE);
          if (PosterComposeView.this.delegate != null) {
            int index = (view.getId() == R.id.btn_photo_delete) ? 0 : ((view.getId() == R.id.btn_photo_replace) ? 1 : 2);
            PosterComposeView.this.delegate.onPhotoToolClick(index);
          }
        }
      };

  /**
   * Runs on the UI thread via post from prepareBlurBackground; falls back to a white background
   * when no blur was produced.
   */
  private void applyBlurBitmap() {
    if (this.pipBitmap != null) {
      this.imageBackground.setImageBitmap(this.pipBitmap);
    } else {
      this.imageBackground.setBackgroundColor(Color.WHITE);
    }
  }

  /**
   * Looks up the original template by resId and restores its background color and image path, then
   * clears the custom-background flag and reapplies. The template must be found, because its
   * fields are read without a null check.
   */
  public void resetBackgroundToTemplate() {
    TPhotoComposeInfo templateInfo = PosterInfoManager.getInstance().findPosterById(this.composeInfo.resId);
    this.composeInfo.backgroundColor = templateInfo.backgroundColor;
    this.composeInfo.backgroundImagePath = templateInfo.backgroundImagePath;
    this.composeInfo.isCustomBg = false;
    applyBackground();
  }

  /**
   * With no selection (selectIndex -1) it acts on mask 0. It gives that mask its current bitmap
   * again through setImage, and does nothing when there are no masks.
   */
  public void fitSelectedMask() {
    int index = getSelectIndex();
    if (index < 0) {
      index = 0;
    }
    PosterMaskView maskView = getMaskView(index);
    if (maskView != null) {
      maskView.setImage(maskView.getImage());
    }
  }

  public boolean hasDecorateSelection() {
    return this.decorateLayer.hasSelectedDecorate();
  }

  /**
   * Rebuilds the drag drop targets from the masks' current LayoutParams, using the same
   * margin-based rectangles that findMaskAtRect compares against. Only the rectangles are
   * refreshed; the target paths set in reloadContent stay unchanged.
   */
  public void updateMaskTargetRects() {
    if (this.maskViews != null && this.maskViews.size() > 0) {
      int count = this.maskViews.size();
      List<Rect> rects = new ArrayList<>(count);
      for (int i = 0; i < count; i++) {
        Rect rect = new Rect();
        PosterMaskView maskView = this.maskViews.get(i);
        LayoutParams params = (LayoutParams) maskView.getLayoutParams();
        int left = params.leftMargin;
        int top = params.topMargin;
        int width = params.width;
        int height = params.height;
        rect.left = left;
        rect.right = left + width;
        rect.top = top;
        rect.bottom = top + height;
        rects.add(rect);
      }
      this.movingView.setTargetRects(rects);
    }
  }

  /**
   * Only the width is stored; the height is not used. The new value takes effect at the next
   * reloadContent and getImageResult.
   */
  public void setCanvasSize(float width, float height) {
    this.canvasSize = width;
  }

  /**
   * Ids at or beyond the mask count are ignored and not stored in imageMap. Unlike
   * setMaskImageAndRefresh, a null bitmap is stored as a null entry and the pip background is not
   * refreshed.
   */
  public void setMaskImage(int maskId, Bitmap bitmap) {
    if (this.maskViews != null && this.maskViews.size() > maskId) {
      this.imageMap.put(Integer.valueOf(maskId), bitmap);
      PosterMaskView maskView = this.maskViews.get(maskId);
      maskView.setImage(bitmap);
    }
  }

  /**
   * A null bitmap removes the map entry instead of storing null. Id 0 forces the pip blur to be
   * rebuilt even when that id is out of range. The blur is still taken from whichever map entry
   * iterates first.
   */
  public void setMaskImageAndRefresh(int maskId, Bitmap bitmap) {
    if (this.maskViews != null && this.maskViews.size() > maskId) {
      if (bitmap == null) {
        this.imageMap.remove(Integer.valueOf(maskId));
      } else {
        this.imageMap.put(Integer.valueOf(maskId), bitmap);
      }
      PosterMaskView maskView = this.maskViews.get(maskId);
      maskView.setImage(bitmap);
    }
    if (maskId == 0) {
      updatePipBackground(true);
    }
  }

  /**
   * Replaces the whole map and then gives each mask i the bitmap stored under key i. A missing key
   * gives that mask null. A null argument leaves maps and masks untouched but still refreshes the
   * pip background from its cache.
   */
  public void replaceImageMapWithFade(HashMap<Integer, Bitmap> newImageMap) {
    if (newImageMap != null) {
      this.imageMap.clear();
      this.imageMap.putAll(newImageMap);
      if (this.maskViews != null) {
        for (int i = 0; i < this.maskViews.size(); i++) {
          PosterMaskView maskView = this.maskViews.get(i);
          maskView.setImage(this.imageMap.get(Integer.valueOf(i)));
        }
      }
    }
    updatePipBackground(false);
  }

  /**
   * Same steps as replaceImageMapWithFade: the map is swapped wholesale, masks are reassigned by
   * index, and the cached pip blur is reapplied.
   */
  public void replaceImageMap(HashMap<Integer, Bitmap> newImageMap) {
    if (newImageMap != null) {
      this.imageMap.clear();
      this.imageMap.putAll(newImageMap);
      if (this.maskViews != null) {
        for (int i = 0; i < this.maskViews.size(); i++) {
          PosterMaskView maskView = this.maskViews.get(i);
          maskView.setImage(this.imageMap.get(Integer.valueOf(i)));
        }
      }
    }
    updatePipBackground(false);
  }

  /**
   * Acts on the selected mask, or on mask 0 when none is selected, by triggering that mask's
   * single-tap handling.
   */
  public void editSelectedMask() {
    int index = getSelectIndex();
    if (index < 0) {
      index = 0;
    }
    PosterMaskView maskView = getMaskView(index);
    if (maskView != null) {
      maskView.onSingleTap();
    }
  }

  /**
   * Masking with 0xFF strips the pointer index bits, so 1 is ACTION_UP. Only then, and only for a
   * MaskImageView, is the image matrix of its PosterMaskView parent saved. Any drag in progress is
   * then completed by swapSelectedImages.
   */
  @Override
  public void onMaskTouchUp(MotionEvent event, View v) {
    int action = event.getAction();
    if ((action & 0xFF) == 1 &&
            v instanceof MaskImageView) {
      ((PosterMaskView) v.getParent()).saveMatrixToInfo();
    }
    if (this.movingView.isMoving) swapSelectedImages();
  }

  /**
   * v is the inner image view; its PosterMaskView parent supplies both the bitmap and the start
   * rectangle. The rectangle is built from the parent's margins and size so that
   * swapSelectedImages can find it again with findMaskAtRect.
   */
  @Override
  public void onMaskLongPress(View v) {
    LayoutParams params = (LayoutParams) ((View) v.getParent()).getLayoutParams();
    this.movingView.setMovingImage(((PosterMaskView) v.getParent()).getImage(), new Rect(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height));
    this.movingView.isMoving = true;
    this.movingView.setVisibility(VISIBLE);
  }

  /**
   * A non-null decoration clears the mask selection and the tools panel before being marked
   * selected. The delegate is notified even for null.
   */
  @Override
  public void onDecorateClicked(DecorateRender decorate) {
    LogUtil.log("PosterComposeView onDecorateClicked");

    if (decorate != null) {
      clearSelection();
      this.toolsLayout.setVisibility(GONE);
      decorate.setSelectedState(true);
    }
    if (this.delegate != null) {
      this.delegate.onDecorateClick(decorate);
    }
  }

  /**
   * Offsets are ignored unless a long-press drag is active.
   */
  @Override
  public void onMovingOffset(int deltaX, int deltaY) {
    if (this.movingView.isMoving) this.movingView.setOffset(deltaX, deltaY);
  }

  /**
   * Example: tapping mask 2 while mask 0 is selected deselects 0, sets selectIndex to 2 and, if
   * mask 2 holds a photo, shows the tools and marks it selected. Tapping mask 2 again while the
   * panel shows only hides the panel; the mask stays selected. An empty mask, or one not in
   * maskViews (index -1), hides the panel. The delegate is told in every case.
   */
  @Override
  public void onMaskTapped(PosterMaskView maskView) {
    int index = indexOfMask(maskView);
    boolean samePosition = (index == this.selectIndex);
    if (index != this.selectIndex) {
      PosterMaskView maskView2 = getMaskView(this.selectIndex);
      if (maskView2 != null) {
        maskView2.setSelected(false);
      }
    }
    this.selectIndex = index;
    if (maskView == null || maskView.isImageEmpty()) {

      hideToolsPanel();
    } else if (samePosition && this.toolsLayout.getVisibility() == View.VISIBLE) {

      hideToolsPanel();
    } else {
      TPhotoMaskInfo maskInfo = maskView.getMaskInfo();
      if (maskInfo != null) {
        // innerFrame is in template units, so it is scaled with the shared scale and offset from
        // the mask's laid-out top-left.
        int top = maskView.getTop() + TPhotoComposeInfo.getScaledValue(maskInfo.innerFrame.top);
        int left = maskView.getLeft() + TPhotoComposeInfo.getScaledValue(maskInfo.innerFrame.left);
        showToolsAt(top, left);
        maskView.setSelected(true);
      }
    }
    if (this.delegate != null) {
      this.delegate.onMaskPicked(maskView);
    }
  }

  /**
   * The output width comes from ScreenSizeHelper and the height keeps the template's aspect ratio.
   * For example, a base of 1080 with a 600 by 900 template gives 1080 by 1620. The background is
   * redrawn from composeInfo's path and color with the same fallbacks as applyBackground, but it
   * is not copied from the image view.
   */
  public Bitmap getImageResult() {
    int resultWidth = ScreenSizeHelper.getBaseSize();
    int resultHeight = resultWidth;
    if (this.composeInfo != null) {
      resultHeight = (int) (resultWidth * this.composeInfo.height / this.composeInfo.width);
    }
    Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    try {
      if (!TextUtils.isEmpty(this.composeInfo.backgroundImagePath)) {
        Bitmap bgBitmap = this.composeInfo.getBackgroundBitmap();
        if (bgBitmap != null) {
          this.tempRect.set(0, 0, resultWidth, resultHeight);
          canvas.drawBitmap(bgBitmap, null, this.tempRect, null);
        } else if (!TextUtils.isEmpty(this.composeInfo.backgroundColor)) {
          canvas.drawColor(Color.parseColor(this.composeInfo.backgroundColor));
        } else {
          canvas.drawColor(Color.WHITE);
        }
      } else if (!TextUtils.isEmpty(this.composeInfo.backgroundColor)) {
        canvas.drawColor(Color.parseColor(this.composeInfo.backgroundColor));
      } else {
        canvas.drawColor(Color.WHITE);
      }
    } catch (Exception e) {
      // Any failure in the background step, such as a malformed color string, leaves a white
      // background.
      canvas.drawColor(Color.WHITE);
    }
    // Masks and decorations are laid out in view pixels based on canvasSize, so the canvas is
    // scaled up to the output. For example, 1080 / 720 gives 1.5. Layers are then painted in their
    // on-screen stacking order: masks, decorations, text stickers and foreground.
    float scale = resultWidth / this.canvasSize;
    canvas.scale(scale, scale);
    for (int i = 0; i < this.maskViews.size(); i++) {
      this.maskViews.get(i).drawLayers(canvas);
    }
    this.decorateLayer.drawDecorates(canvas);
    this.textStickerView.drawStickers(canvas, resultWidth * 1.0f / this.textStickerView.getWidth(), new Paint());
    this.imageForeground.draw(canvas);
    return bitmap;
  }

  public int getSelectIndex() {
    return this.selectIndex;
  }

  public DecorateRender getSelectedDecorate() {
    return this.decorateLayer.getSelectedDecorate();
  }

  public TextStickerComposeView getTextStickerComposeView() {
    return textStickerView;
  }

  public void clearSelection() {

    if (this.maskViews != null) {
      for (PosterMaskView maskView : this.maskViews) {
        maskView.setSelected(false);
      }
    }
    this.selectIndex = -1;
    hideToolsPanel();
  }

  /**
   * Like clearSelection, but it also drops the decoration layer's selection.
   */
  public void reset() {
    clearSelection();
    this.decorateLayer.clearSelectedDecorate();
    this.toolsLayout.setVisibility(View.GONE);
  }

  /**
   * Waits one second, then fades the view out over one second. fillAfter is false, so the alpha
   * snaps back when the animation ends. The listener then sets the view invisible so it stays
   * hidden.
   */
  public void fadeOutView(final View target) {
    Animation animation = new AlphaAnimation(1.0F, 0.0F);
    animation.setStartOffset(1000L);
    animation.setDuration(1000L);
    AnimationSet animSet = new AnimationSet(true);
    animSet.addAnimation(animation);
    animSet.setRepeatCount(0);
    animSet.setFillEnabled(true);
    animSet.setFillAfter(false);
    animSet.setAnimationListener(new Animation.AnimationListener() {
          public void onAnimationStart(Animation animation) {}

          public void onAnimationEnd(Animation animation) {
            target.setVisibility(View.INVISIBLE);
          }

          public void onAnimationRepeat(Animation animation) {}
        });
    target.startAnimation(animSet);
  }

  /**
   * Does nothing until setComposeInfo has been called. The static scale must be set first because
   * every getScaledValue and getScaledRect call below reads it. For example, canvasSize 720 and
   * template width 1200 give 0.6. Masks, decorations and the foreground each sit in their own try
   * block, so a failure in one still lets the others load.
   */
  public void reloadContent() {
    if (this.composeInfo == null) {
      return;
    }
    TPhotoComposeInfo.scale = this.canvasSize / this.composeInfo.width;

    applyBackground();

    try {
      this.maskContainer.removeAllViews();
      this.maskViews.clear();
      List<Rect> rects = new ArrayList<>();
      List<Path> paths = new ArrayList<>();
      for (int i = 0; i < this.composeInfo.photoMaskInfoArray.size(); i++) {
        TPhotoMaskInfo maskInfo = this.composeInfo.photoMaskInfoArray.get(i);
        // Each mask's background frame is converted to view pixels. It is placed by margins,
        // tagged with its index, and registered as a drag target both as a rectangle and as a
        // four-corner path.
        Rect rect = new Rect(TPhotoComposeInfo.getScaledValue(maskInfo.backgroundFrame.left), TPhotoComposeInfo
                .getScaledValue(maskInfo.backgroundFrame.top), TPhotoComposeInfo.getScaledValue(maskInfo.backgroundFrame.right), TPhotoComposeInfo
                .getScaledValue(maskInfo.backgroundFrame.bottom));
        rects.add(rect);
        Path path = new Path();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        paths.add(path);
        PosterMaskView maskView = new PosterMaskView(getContext(), maskInfo, this.needDrawAddPhoto);
        LayoutParams params = new LayoutParams(rect.width(), rect.height());
        params.topMargin = rect.top;
        params.leftMargin = rect.left;
        maskView.setTag(Integer.valueOf(i));
        maskView.setMovingViewDelegate(this);
        maskView.setSingleTapListener(this);
        // Photos already in imageMap are carried into the rebuilt mask views by index.
        if (this.imageMap != null && this.imageMap.get(Integer.valueOf(i)) != null) {
          maskView.setImage(this.imageMap.get(Integer.valueOf(i)));
        }
        this.maskContainer.addView(maskView, params);
        this.maskViews.add(maskView);
      }
      this.movingView.setTargetRects(rects);
      this.movingView.setTargetPaths(paths);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      this.layoutInfos.clear();
      if (this.composeInfo.decorateInfoArray != null) {
        for (int i = 0; i < this.composeInfo.decorateInfoArray.size(); i++) {
          TDecorateInfo decorateInfo = this.composeInfo.decorateInfoArray.get(i);
          // Text decorations become text stickers; all other decorations are converted with
          // toLayoutInfo and handed to the decoration layer together.
          if (decorateInfo.isText()) {
            TextStickerLayoutInfo textStickerLayoutInfo = TextStickerLayoutInfo
                    .textStickerLayoutInfoFromDecorate(decorateInfo);
            this.textStickerView.addText(textStickerLayoutInfo);
          } else {
            TDecorateLayoutInfo layoutInfo = toLayoutInfo(decorateInfo);
            this.layoutInfos.add(layoutInfo);
          }
        }
      }
      this.decorateLayer.setDecorateLayoutInfos(this.layoutInfos);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (!TextUtils.isEmpty(this.composeInfo.foregroundImagePath)) {
        this.imageForeground.setImageBitmap(this.composeInfo.getForegroundBitmap());
      } else {
        this.imageForeground.setImageBitmap(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    onPostLoad();
  }

  /**
   * Shows the pattern immediately and records it as a custom background; its URL is stored as
   * backgroundImagePath, which applyBackground and getImageResult read.
   */
  public void setBackgroundBitmap(PatternInfo patternInfo) {
    this.imageBackground.setImageBitmap(patternInfo.getImageBitmap());
    this.composeInfo.isCustomBg = true;
    this.composeInfo.customBgResType = patternInfo.getResType();
    this.composeInfo.backgroundImagePath = patternInfo.getPatternURL();
  }

  /**
   * Overrides the view's own background color to paint the background image view instead. It also
   * records the color as hex and clears the image path, so applyBackground and getImageResult
   * later use the color.
   */
  @Override
  public void setBackgroundColor(int color) {
    this.imageBackground.setImageBitmap(null);
    this.imageBackground.setBackgroundColor(color);
    this.composeInfo.backgroundImagePath = "";
    this.composeInfo.backgroundColor = colorToHex(color);
  }

  public void setComposeInfo(TPhotoComposeInfo composeInfo) {
    this.composeInfo = composeInfo;
  }

  /**
   * Enables or disables the decoration and mask containers together.
   */
  public void setEnableScroll(boolean enable) {
    this.decorateContainer.setEnabled(enable);
    this.maskContainer.setEnabled(enable);
  }

  /**
   * Only fills the map; mask views receive the bitmaps at the next reloadContent.
   */
  public void setImageMap(HashMap<Integer, Bitmap> imageMap) {
    if (imageMap != null) {
      this.imageMap.clear();
      this.imageMap.putAll(imageMap);
    }
  }

  public void setNeedDrawAddPhoto(boolean needDraw) {
    this.needDrawAddPhoto = needDraw;
  }

  /**
   * Stores the filter id as a string on the selected mask's info; it does nothing when no mask is
   * selected.
   */
  public void setPhotoFilter(int filterId) {
    if (this.selectIndex >= 0 && this.selectIndex < this.composeInfo.photoMaskInfoArray.size()) {
      this.composeInfo.photoMaskInfoArray.get(this.selectIndex).filterName = String.valueOf(filterId);
    }
  }

  public void setPosterComposeViewDelegate(PosterComposeDelegate delegate) {
    this.delegate = delegate;
  }

  public void setTextColor(int color) {
    this.decorateLayer.setCurSelectedDecorateTextColor(color);
  }

  public void setTextFont(Typeface typeface) {
    this.decorateLayer.setCurSelectedDecorateTypeface(typeface);
  }

  public void setTextString(String text) {
    this.decorateLayer.setCurSelectedDecorateText(text);
  }

  /**
   * position is not used; the result comes from the selected mask. It returns -1 when nothing is
   * selected or the stored name is not all digits.
   */
  public int getPhotoFilter(int position) {
    if (this.selectIndex >= 0 && this.selectIndex < this.composeInfo.photoMaskInfoArray.size() && TextUtils
            .isDigitsOnly(this.composeInfo.photoMaskInfoArray
                    .get(this.selectIndex).filterName)) {
      return Integer.parseInt(this.composeInfo.photoMaskInfoArray.get(this.selectIndex).filterName);
    }
    return -1;
  }

  /**
   * True when a mask or a text sticker is selected; the decoration layer's selection is not
   * checked here.
   */
  public boolean hasAnySelection() {
    boolean hasMaskSelected = false;
    for (PosterMaskView maskView : this.maskViews) {
      if (maskView.isSelected()) {
        hasMaskSelected = true;
        break;
      }
    }
    return (hasMaskSelected || getTextStickerComposeView().hasSelection());
  }

  /**
   * Like fitSelectedMask, it acts on the selected mask or on mask 0, giving it its current bitmap
   * again.
   */
  public void resetSelectedMask() {
    int index = getSelectIndex();
    if (index < 0) {
      index = 0;
    }
    PosterMaskView maskView = getMaskView(index);
    if (maskView != null) {
      maskView.setImage(maskView.getImage());
    }
  }
}
