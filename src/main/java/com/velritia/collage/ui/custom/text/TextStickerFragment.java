/*
 * Fragment that places text stickers over a bitmap: it shows the image scaled to fit the screen
 * and edits the selected sticker's font, text color, stroke, shadow and background through a
 * TextStickerComposeView. editMode (0 text, 1 stroke, 2 shadow) is shared state that routes both
 * color picks and seek-bar moves, while cached colors and progress values are pushed back into the
 * view whenever the mode or the selected sticker changes. The scale computed when sizing the image
 * links on-screen sticker coordinates to bitmap pixels. On completion, stickers are drawn onto a
 * full-size copy of the bitmap on a worker thread and handed to saveResult, and the listener hears
 * about the start and the finish.
 */
package com.velritia.collage.ui.custom.text;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.common.BaseFragment;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.ItemSelectListener;
import com.velritia.collage.ui.custom.text.helpr.FontLoader;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.AnimUtils;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.collagemaker.R;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as delegate for the sticker view, the font list, the pattern pages and the pattern group
 * list, so all of their callbacks land in this fragment's shared state.
 */
public class TextStickerFragment extends BaseFragment implements TextStickerComposeView.ComposeDelegate,
        TextFontScrollView.OnFontSelectedListener,
        CollageBGScrollView.PatternSelectListener,
        PatternGroupScrollView.PatternItemClickListener{



    private ImageView imageView;
    private FrameLayout imageContainer;
    private ImageView cancelButton;
    private ImageView completeButton;
    private ImageView textColorButton;
    private ImageView fontButton;
    private ImageView inputButton;
    private ImageView addButton;
    private ImageView fontColorButton;
    private ImageView strokeColorButton;
    private ImageView shadowColorButton;
    private ImageView bgColorButton;
    private FrameLayout closeButtonContainer;
    private LinearLayout subBgContainer;
    private TextStickerComposeView stickerView;
    private TextFontScrollView fontScrollView;
    private LinearLayout colorContainer;
    private FrameLayout fontContainer;
    private FrameLayout bgColorContainer;
    private ColorScrollView colorScrollView;
    private ColorScrollView colorBgScrollView;
    private CollageBGScrollView bgPageView;
    private PatternGroupScrollView bgGroupView;
    private RelativeLayout functionView;
    private TextSeekBar shadowSeekBar;
    private TextSeekBar strokeSeekBar;
    private FrameLayout bgBackButton;



    /**
     * Comes from loadBitmap in initDefaults; its size drives both the on-screen container and the
     * export canvas.
     */
    private Bitmap sourceBitmap;


    private ItemSelectListener listener;
    /**
     * 0 = text color, 1 = stroke, 2 = shadow; set only by onColorTypeSelected.
     */
    private int editMode = 0;

    private int strokeColor;
    private int shadowColor;
    private int textColor;



    /**
     * Only bgColorListener assigns this; showBgGroup reads its resId to mark the current pattern.
     */
    private PatternInfo bgPattern;




    /**
     * Seek-bar value 0..100; stroke width is progress / 5, so 20 gives 4.
     */
    private int strokeProgress;
    /**
     * Seek-bar value 0..100; shadow offset is progress / 100 * 20 - 10, so 60 gives 2.
     */
    private int shadowProgress;
    /**
     * Bitmap pixels per on-screen container pixel, set by adjustImageSize and passed to
     * drawStickers at export.
     */
    private float scale = 1.0f;

    private NativeView nativeAdView;

    public static TextStickerFragment newInstance(){
        TextStickerFragment fragment = new TextStickerFragment();
        fragment.setSaveToTemp(true);
        return fragment;
    }

    private int pendingIndex = 0;
    private int maxProgress = 100;
    /**
     * Values of 0 or less mean no font to restore.
     */
    private int selectedFontId = 0;


    static public int getLayoutId(){
        return R.layout.fragment_layout_custom_text_sticker;
    }

    /**
     * Shared by both seek bars; editMode decides which property changes, and the mode's own bar is
     * the only one visible.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if ( editMode == 2){
                // maps progress 0..100 to a shadow offset of -10..10
                int offset = (int)(progress / 100.0 * 20.0 - 10.0);
                stickerView.setTextStickerShadowOffset(offset);
                shadowProgress = progress;

                // The label shows progress - 50, so 60 reads "10" while the applied offset is 2.
                shadowSeekBar.setTextProgressString(String.valueOf(progress - 50));

            }else if ( editMode == 1){
                // Integer division maps 0..100 to widths 0..20; for example, 23 gives 4.
                int width = (int)(progress / 5);
                stickerView.setTextStickerStrokeWidth(width);
                strokeProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * One listener for every button, dispatching by view id; the last branch reads bgBackButton's
     * id, so setupBgPanel must have run.
     */
    private SingleClickListener buttonClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.lsq_cancelButton){
                onCancel();
            }else if (v.getId() == R.id.lsq_completeButton){
                onComplete();
            }else if (v.getId() == R.id.btn_text_color){
                onTextColorTab();
            }else if (v.getId() == R.id.btn_text_font){
                onFontTab();
            }else if (v.getId() == R.id.btn_text_add){
                resetStickerState();
            }else if (v.getId() == R.id.btn_text_input){
                resetStickerInput();
            }else if (v.getId() == R.id.lsq_fontColorButton){
                onColorTypeSelected(0);
            }else if (v.getId() == R.id.lsq_strokeColorButton){
                onColorTypeSelected(1);
            }else if (v.getId() == R.id.lsq_shadowColorButton){
                onColorTypeSelected(2);
            }else if (v.getId() == R.id.btn_text_bg_color){
                onBgColorTab();
            }else if (v.getId() == R.id.btn_text_close){
                toggleFunctionView();
            }else if (v.getId() == bgBackButton.getId()){
                hideBgPanel(anchorPosition);
            }
        }
    };



    /**
     * A solid color is wrapped in a fresh PatternInfo, group index 0 (the color group inserted
     * first in setupBgPanel) is marked, and any pattern selection is cleared, so only one
     * background source shows as selected.
     */
    private ColorScrollView.ColorSelectListener bgColorListener = new ColorScrollView.ColorSelectListener() {
        @Override
        public void onColorSelected(int color, int pos) {
            bgPattern = new PatternInfo();
            bgPattern.bgColor = color;

            stickerView.setTextBGColor(bgPattern);
            bgGroupView.setPositionSelected(0);
            bgPageView.clearSelection();

        }
    };

    /**
     * Applies a picked color to whichever property editMode names.
     */
    private ColorScrollView.ColorSelectListener colorListener = new ColorScrollView.ColorSelectListener() {
        @Override
        public void onColorSelected(int color, int pos) {

            // A failing analytics call is swallowed so the color is still applied.
            try {

                // The event name carries the mode, for example "Color_1" for stroke.
                Analytics.logEvent("Text_Sticker_Color", String.format("Color_%d", editMode),  String.valueOf(pos));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if ( editMode == 0){
                textColor = color;
                stickerView.setTextStickerColor(color);

            }else if ( editMode == 1){
                strokeColor = color;
                // Stroke and shadow re-send their width or offset with the color, so a sticker
                // that had none gets a visible effect.
                int width = (int)((float)strokeProgress / 5);
                stickerView.setTextStickerStrokeWidth(width);
                stickerView.setTextStickerStrokeColor(color);
            }else if ( editMode == 2){
                shadowColor = color;
                int offset = (int)(shadowProgress / 100.0 * 20.0 - 10.0);
                stickerView.setTextStickerShadowOffset(offset);
                stickerView.setTextShadowColor(color);
            }

            // Re-syncs the picker, the seek bar and the view with the cached values for the
            // current mode.
            refreshSelectedColor();
        }
    };



    @Override
    protected void onRootViewCreated(ViewGroup rootView) {
        super.onRootViewCreated(rootView);
        initDefaults();
        initViews();
    }

    @Override
    protected void onLayoutReady(ViewGroup rootView) {
        super.onLayoutReady(rootView);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setLayoutRes(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Screen position reported by the last group click; origin of the reveal and hide animations,
     * {0,0} until then.
     */
    private int[] anchorPosition = new int[]{0,0};

    @Override
    protected void onSaveFinished(EditResult result) {

        runOnUi(new Runnable() {
            @Override
            public void run() {
                if ( listener != null){
                    listener.onItemSelected(TextStickerFragment.this, result);
                }
            }
        });
    }

    @Override
    protected void onSaveStart(EditResult result) {
        if ( listener != null){
            listener.onItemSelected(TextStickerFragment.this, result);
        }
    }

    public void setItemSelectListener(ItemSelectListener listener){
        this.listener = listener;
    }
    public void setSelectedFontId(int id){
        selectedFontId = id;
    }

    /**
     * The progress defaults 60 and 20 give a shadow offset of 2 and a stroke width of 4.
     */
    private void initDefaults(){

        sourceBitmap = loadBitmap();
        shadowProgress = 60;
        strokeProgress = 20;
        strokeColor = Color.BLACK;
        shadowColor = Color.BLACK;
        textColor = Color.WHITE;
    }


    /**
     * Looks up views, wires listeners, sizes the image, and defers sticker creation until the
     * container has been laid out.
     */
    private void initViews(){
        imageView = (ImageView) findView(R.id.lsq_imageView);
        imageContainer = (FrameLayout) findView(R.id.ly_image_container);
        cancelButton = (ImageView) findView(R.id.lsq_cancelButton);
        completeButton = (ImageView) findView(R.id.lsq_completeButton);
        textColorButton = (ImageView) findView(R.id.btn_text_color);
        fontButton = (ImageView) findView(R.id.btn_text_font);
        inputButton = (ImageView) findView(R.id.btn_text_input);
        addButton = (ImageView) findView(R.id.btn_text_add);
        fontColorButton = (ImageView) findView(R.id.lsq_fontColorButton);
        strokeColorButton = (ImageView) findView(R.id.lsq_strokeColorButton);
        shadowColorButton = (ImageView) findView(R.id.lsq_shadowColorButton);
        bgColorButton = (ImageView) findView(R.id.btn_text_bg_color);
        closeButtonContainer = (FrameLayout) findView(R.id.btn_text_close);
        closeButtonContainer.setVisibility(View.VISIBLE);
        stickerView = (TextStickerComposeView) findView(R.id.lsq_text_stickerView);

        EditText textInput = (EditText) findView(R.id.edit_text_input);
        FrameLayout inputLayout = (FrameLayout) findView(R.id.ly_input);
        // The sticker view drives the text input itself and reports back through this fragment as
        // delegate.
        stickerView.setInputLayout(inputLayout);
        stickerView.setTextInput(textInput);
        stickerView.setDelegate(this);

        functionView = (RelativeLayout) findView(R.id.layout_text_function_view);
        fontContainer = (FrameLayout) findView(R.id.ly_font_container);
        colorContainer = (LinearLayout) findView(R.id.ly_color_container);

        fontScrollView = (TextFontScrollView) findView(R.id.font_scroll_view);
        fontScrollView.setItemClickedListener(this);

        setupBgPanel();

        colorScrollView = (ColorScrollView) findView(R.id.color_scroll_view);
        colorScrollView.setListener(colorListener);

        shadowSeekBar = (TextSeekBar) findView(R.id.shadow_seek_bar);
        shadowSeekBar.setProgress(shadowProgress);
        // The label starts at "10" (60 - 50), matching the seek listener's formula.
        shadowSeekBar.setTextProgressString(String.valueOf(shadowProgress - 50));
        shadowSeekBar.setOnSeekBarChangeListener(seekBarListener);
        shadowSeekBar.setVisibility(View.INVISIBLE);

        strokeSeekBar = (TextSeekBar) findView(R.id.stroke_seek_bar);
        strokeSeekBar.setProgress(strokeProgress);
        strokeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        strokeSeekBar.setVisibility(View.INVISIBLE);

        cancelButton.setOnClickListener(buttonClickListener);
        completeButton.setOnClickListener(buttonClickListener);
        inputButton.setOnClickListener(buttonClickListener);
        textColorButton.setOnClickListener(buttonClickListener);
        // The font tab and text-color type start selected, matching editMode 0 and the visible
        // font container.
        fontButton.setSelected(true);
        fontButton.setOnClickListener(buttonClickListener);
        addButton.setOnClickListener(buttonClickListener);
        fontColorButton.setSelected(true);
        fontColorButton.setOnClickListener(buttonClickListener);
        strokeColorButton.setOnClickListener(buttonClickListener);
        shadowColorButton.setOnClickListener(buttonClickListener);
        bgColorButton.setOnClickListener(buttonClickListener);
        closeButtonContainer.setOnClickListener(buttonClickListener);

        // Must precede adjustImageSize, which reads nativeAdView.hasLoaded().
        loadNativeAd();


        imageView.setImageBitmap(sourceBitmap);

        adjustImageSize();
        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed first so the body runs only once, after adjustImageSize's sizes have
                // been applied.
                imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The default sticker is added only once the container has its final size.
                resetStickerState();
                restoreFontSelection();

            }
        });

    }

    /**
     * The ad id is replaced only when one is configured; on first display the image is resized to
     * leave room and the banner is shown.
     */
    private void loadNativeAd(){

        nativeAdView = (NativeView) findView(R.id.banner_native_view);

        AdConfig adConfig = AdConfig.getInstance();
        if ( adConfig.adShow){

            if ( !TextUtils.isEmpty(adConfig.bannerAdmobId)){
                nativeAdView.setAdId("photopickbanner", adConfig.bannerAdmobId);
            }
            nativeAdView.fetchAd();
            nativeAdView.setCallback(new NativeView.CallbackAdapter(){
                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "TextSticker");
                    // Resizing now uses the larger 150 dp margin, since hasLoaded() is true.
                    adjustImageSize();
                    updateBannerVisibility();
                }

                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "TextSticker");
                }
            });

        }else {
            nativeAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Fits the bitmap into the screen width and the screen height minus a dp margin: 90 always,
     * plus 60 once the ad has loaded.
     */
    private void adjustImageSize(){
        int margin = 60 + 90;
        if ( !nativeAdView.hasLoaded()){
            margin = 0 + 90;
        }

        float maxHeight = (float) DensityUtil.getScreenHeight() - DensityUtil.dp2px(margin);
        float maxWidth =(float)DensityUtil.getScreenWidth();

        float imgWidth = sourceBitmap.getWidth();
        float imgHeight = sourceBitmap.getHeight();

        float scale;
        // A wider-than-area aspect means width limits. Example: a 2000x1000 bitmap in 1080x1800
        // has ratio 2 > 0.6, so scale ≈ 1.85 and the container is 1080x540.
        if ( imgWidth / imgHeight > maxWidth / maxHeight){
            scale = imgWidth / maxWidth;
        }else {
            scale = imgHeight / maxHeight;
        }

        // Above 1 when the bitmap is larger than its on-screen size; makeResultBitmap multiplies
        // sticker geometry back up by it.
        this.scale = scale;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
        params.width = (int)(imgWidth / scale);
        params.height = (int)(imgHeight / scale);
        // The params object was changed in place, so a layout request is needed for it to take
        // effect.
        imageContainer.requestLayout();

    }

    private void updateBannerVisibility(){

        if ( nativeAdView.hasLoaded()){

            // Already visible means the banner was shown before; returning here avoids animating
            // it again.
            if ( nativeAdView.getVisibility() == View.VISIBLE){
                return;
            }
            nativeAdView.setVisibility(View.VISIBLE);

            AdConfig adConfig = AdConfig.getInstance();
            if ( adConfig.bannerAnimate){
                AnimUtils.showWithAnimation(nativeAdView, 0);
            }


        }else {
            nativeAdView.setVisibility(View.GONE);
        }

    }
    /**
     * Mode 0 only updates the picker; modes 1 and 2 also reposition their seek bar and re-apply
     * width or offset.
     */
    private void refreshSelectedColor(){
        if ( editMode == 0){
            colorScrollView.setColorSelected(textColor);
        }else if ( editMode == 1){
            strokeSeekBar.setProgress(strokeProgress);
            colorScrollView.setColorSelected(strokeColor);
            stickerView.setTextStickerStrokeWidth(strokeProgress / 5);

        }else if ( editMode == 2){
            shadowSeekBar.setProgress(shadowProgress);
            shadowSeekBar.setTextProgressString(String.valueOf(shadowProgress - 50));
            colorScrollView.setColorSelected(shadowColor);

            int offset = (int)(shadowProgress / 100.0 * 20.0 - 10.0);
            stickerView.setTextStickerShadowOffset(offset);
        }
    }

    /**
     * Adds a new default sticker and resets the cached style without touching the controls. Stroke
     * and shadow colors become 0, which onColorTypeSelected later turns into black.
     */
    private void resetStickerState(){

        stickerView.addDefaultText();

        textColor = Color.WHITE;
        shadowColor = 0;
        strokeColor = 0;
        shadowProgress = 60;
        strokeProgress = 20;

    }

    /**
     * Clears selection before showing the input, then copies the current sticker text into the
     * field.
     */
    private void resetStickerInput(){
        stickerView.hideSelection();
        stickerView.showInput();
        stickerView.syncInputText();
    }

    private void onCancel(){
        handleBack();
    }

    /**
     * Rendering runs off the main thread; result.bitmap is null if makeResultBitmap failed.
     */
    private void onComplete(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                EditResult result = new EditResult();
                result.bitmap = makeResultBitmap();

                saveResult(result);
            }
        }).start();

    }


    /**
     * Draws the source at full resolution, then the stickers scaled by scale, returning null on an
     * exception or OutOfMemoryError after recording it to Crashlytics.
     */
    private Bitmap makeResultBitmap(){

        LogUtil.log("makeResultImage scale: " + scale + " srcImage.w:" + sourceBitmap.getWidth() + " StickerView:" + stickerView.getWidth() );

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4);

            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            // The filter enables anti-aliasing and bitmap filtering for the sticker drawing that
            // follows; the source bitmap is already drawn.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
            stickerView.drawStickers(canvas, this.scale, paint);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (OutOfMemoryError error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }

        return bitmap;

    }

    /**
     * Each tab returns early when it is already active and shows exactly one of the three
     * containers.
     */
    private void onTextColorTab(){
        if ( textColorButton.isSelected()){
            return;
        }
        textColorButton.setSelected(true);
        fontButton.setSelected(false);
        bgColorButton.setSelected(false);
        colorContainer.setVisibility(View.VISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        bgColorContainer.setVisibility(View.INVISIBLE);
        // The close button's rotation doubles as the expanded flag: 180 means the panel is slid
        // up, so switching tabs collapses it.
        if ( closeButtonContainer.getRotation() == 180f){
            closeButtonContainer.setRotation(0.0f);
            slideFunctionViewDown();
        }
    }

    private void onFontTab(){
        if ( fontButton.isSelected()){
            return;
        }
        textColorButton.setSelected(false);
        fontButton.setSelected(true);
        bgColorButton.setSelected(false);

        colorContainer.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.VISIBLE);
        bgColorContainer.setVisibility(View.INVISIBLE);
        if ( closeButtonContainer.getRotation() == 180f){
            closeButtonContainer.setRotation(0.0f);
            slideFunctionViewDown();
        }
    }

    private void onBgColorTab(){
        if ( bgColorButton.isSelected()){
            return;
        }
        textColorButton.setSelected(false);
        fontButton.setSelected(false);
        bgColorButton.setSelected(true);


        colorContainer.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        bgColorContainer.setVisibility(View.VISIBLE);
        if ( closeButtonContainer.getRotation() == 180f){
            closeButtonContainer.setRotation(0.0f);
            slideFunctionViewDown();
        }
    }

    /**
     * type matches editMode. Zero colors left by resetStickerState become black here; for example,
     * choosing stroke after a reset applies black at width 20 / 5 = 4.
     */
    private void onColorTypeSelected(int type){
        editMode = type;
        fontColorButton.setSelected(type == 0);
        shadowColorButton.setSelected(type == 2);
        strokeColorButton.setSelected(type == 1);
        shadowSeekBar.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);
        strokeSeekBar.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);

        if ( strokeColor == 0){
            strokeColor = Color.BLACK;
        }
        if ( shadowColor == 0){
            shadowColor = Color.BLACK;
        }
        // Despite its name this holds a color: the cached color for the chosen type.
        int sendType;
        if ( type == 0){
            sendType = textColor;
        }else if ( type == 1){
            sendType = strokeColor;
        }else {
            sendType = shadowColor;
        }

        colorScrollView.setColorSelected(sendType);

        if ( type == 1){
            stickerView.setTextStickerStrokeColor(strokeColor);
            int width = strokeProgress / 5;
            stickerView.setTextStickerStrokeWidth(width);
        }else if ( type == 2){

            stickerView.setTextShadowColor(shadowColor);

            int offset = (int)(shadowProgress / 100.0 * 20.0 - 10.0);
            stickerView.setTextStickerShadowOffset(offset);
        }
    }

    private void toggleFunctionView(){

        // A rotation of 0 means collapsed: flip to 180 and slide up; otherwise reverse.
        if ( closeButtonContainer.getRotation() == 0.0f){
            closeButtonContainer.setRotation(180.0f);
            slideFunctionViewUp();
        }else {
            closeButtonContainer.setRotation(0.0f);
            slideFunctionViewDown();
        }


    }
    private void slideFunctionViewUp(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) functionView.getLayoutParams();
        // Up and down use mirrored ±180 dp offsets.
        AnimUtils.animateLayoutOffset(functionView, params, DensityUtil.dp2px(180.0f));
    }
    private void slideFunctionViewDown(){

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) functionView.getLayoutParams();
        AnimUtils.animateLayoutOffset(functionView, params, -DensityUtil.dp2px(180.0f));
    }

    /**
     * Runs after the first layout; findFontByResId may return null, which onFontSelected ignores.
     */
    private void restoreFontSelection(){

        if ( selectedFontId > 0){
            fontScrollView.setSelectedId(selectedFontId);

            TextFontInfo info = FontLoader.getInstance().findFontByResId(selectedFontId);
            onFontSelected(info);
        }

    }

    /**
     * Builds the background panel: the color group goes at index 0 ahead of the merged pattern
     * groups, so the first page shows that group's items.
     */
    private void setupBgPanel(){

        bgBackButton = (FrameLayout) findView(R.id.btn_text_bg_back);
        bgBackButton.setOnClickListener(buttonClickListener);
        bgColorContainer = (FrameLayout) findView(R.id.ly_text_bg_color_view);

        // Hidden until onBgColorTab shows it.
        bgColorContainer.setVisibility(View.INVISIBLE);

        colorBgScrollView = (ColorScrollView) findView(R.id.color_text_bg_view);
        bgPageView = (CollageBGScrollView) findView(R.id.text_bg_page_view);
        bgGroupView = (PatternGroupScrollView) findView(R.id.text_bg_group_view);
        subBgContainer = (LinearLayout) findView(R.id.sub_text_bg_view_container);



        colorBgScrollView.setListener(bgColorListener);
        List<PatternInfo> patternList = new ArrayList<>();
        List<PatternGroupInfo> groupList = new ArrayList<>();

        groupList.addAll(BackgroundGridsManager.getInstance().getMergedGroups());
        PatternGroupInfo colorGroupInfo = PatternGroupInfo.colorInfo();
        groupList.add(0, colorGroupInfo);


        bgGroupView.setData(groupList);
        if ( groupList.size() > 0){
            PatternGroupInfo groupInfo = groupList.get(0);
            patternList = groupInfo.getBgInfos();
        }

        bgPageView.setData(patternList);
        bgPageView.setItemClickListener(this);
        bgGroupView.setItemClickListener(this);

    }

    /**
     * The color group shows the color picker; other groups load their patterns and mark
     * bgPattern's resId (0 when none); either way the sub-panel is revealed from anchorPosition.
     */
    private void showBgGroup(PatternGroupInfo groupInfo){

        if ( groupInfo == null){
            return;
        }


        if ( groupInfo.isColor()){
            colorBgScrollView.setVisibility(View.VISIBLE);
            bgPageView.setVisibility(View.INVISIBLE);
        }else {

            bgPageView.setData(groupInfo.getBgInfos());

            int selectedId = 0;
            if ( bgPattern == null){
                selectedId = 0;
            }else {
                selectedId = bgPattern.resId;
            }
            bgPageView.setSelectedId(selectedId);

            bgPageView.setVisibility(View.VISIBLE);
            colorBgScrollView.setVisibility(View.INVISIBLE);
        }
        revealBgPanel(anchorPosition);
    }

    /**
     * The circle is centered 25 dp right and down from the anchor and grows over 200 ms.
     */
    private void revealBgPanel(int[] position) {

        View view = subBgContainer;

        LogUtil.log( "measureWidth = " + bgPageView.getMeasuredWidth());
        try {
            view.setVisibility(View.VISIBLE);
            int x = position[0] + DensityUtil.dp2px(25.0f);
            int y = position[1] + DensityUtil.dp2px(25.0f);

            // The radius is the view's diagonal, enough to cover it from a corner.
            int finalRadius = (int) Math.hypot(view.getMeasuredWidth(), view.getHeight());
            Animator animator  = ViewAnimationUtils.createCircularReveal(view, x, y, 0, finalRadius);
            animator.setDuration(200);
            animator.start();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reverses the reveal and sets the view INVISIBLE when it ends, since the clip applies only
     * while the animation runs; a null position falls back to the origin.
     */
    private void hideBgPanel(int[] position){

        if ( position == null){
            position = new int [] {0, 0};
        }

        View view = subBgContainer;

        int x = position[0] + DensityUtil.dp2px(25.0f);
        int y = position[1] + DensityUtil.dp2px(25.0f);

        int initRadius = (int) Math.hypot(view.getMeasuredWidth(), view.getHeight());

        Animator animator  = ViewAnimationUtils.createCircularReveal(view, x, y, initRadius, 0);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    /////////////////////
    // Delegate methods//
    /////////////////////

    @Override
    public void onStickerSelected(TextStickerView view) {
        LogUtil.log("didSelectTextSticker");
        if ( view != null){
            // Converts the sticker's stored sizes back into seek-bar progress so the controls
            // match it.
            TextStickerLayoutInfo layoutInfo = view.getStickerLayoutInfo();

            if ( layoutInfo != null){

                // This inverts the offset formula: shadowSize 2 gives (2 + 10) * 5 = 60, and
                // strokeSize 4 gives 20.
                shadowProgress = (int)((layoutInfo.shadowSize + 10.0f) * 5);
                strokeProgress = (int)(layoutInfo.strokeSize * 5);

                shadowColor = layoutInfo.shadowColor;
                strokeColor = layoutInfo.strokeColor;
                textColor = layoutInfo.textColor;

                refreshSelectedColor();
            }

        }
    }

    @Override
    public void onStickerEdit(TextStickerView view) {

    }

    @Override
    public void onStickerDragStart(TextStickerView view) {

    }

    @Override
    public void onTouchFinished() {

    }

    @Override
    public void onTextCommitted(String text) {

    }

    /**
     * Called from the font list and from restoreFontSelection; the null checks cover a missing
     * font and views not yet bound.
     */
    @Override
    public void onFontSelected(TextFontInfo font) {
        if ( font == null || stickerView == null){
            return;
        }
        stickerView.setTextFontInfo(font);

        try {
            Analytics.logEvent("Text_Sticker_Font", "FontName", String.valueOf(font.displayName));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onStickerCountChanged(int count) {

    }


    /**
     * The anchor is stored first because showBgGroup's reveal, and the later hide, start from it.
     */
    @Override
    public void onItemClick(PatternGroupInfo groupInfo, int[] position) {
        this.anchorPosition = position;
        showBgGroup(groupInfo);

    }

    /**
     * Clears the solid-color selection and marks the clicked group, keeping a single selection
     * across the color and pattern pickers.
     */
    @Override
    public void onPatternSelected(PatternInfo patternInfo) {
        colorBgScrollView.clearSelection();
        bgGroupView.setPositionSelected(bgGroupView.getClickIndex());
        if ( stickerView != null){
            stickerView.setTextBGColor(patternInfo);
        }
    }

    @Override
    public void onSelectionCleared() {

    }
}
