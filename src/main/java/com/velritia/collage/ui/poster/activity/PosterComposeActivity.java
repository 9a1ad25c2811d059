/*
 * Builds and edits a multi-page poster story, then exports it. initIntentData fills storyInfo from
 * a saved story, a template id or a list of photo ids. initViews wires the panels and reads that
 * model. loadNextStoryPage then loads each page's photos, one page at a time, through
 * OrientedBitmapLoadTask into CacheManager. A worker thread applies each photo's stored filter,
 * and refreshPages then creates one PosterComposeFragment per page inside the ViewPager. Toolbar
 * actions reach the page on screen through getCurrentPosterFragment, while the mode field and
 * panel visibility track which bottom bar is open. Saving captures every page on a worker thread
 * and opens the share screen, and onPause writes the story back through StorySavedInfoManager.
 */
package com.velritia.collage.ui.poster.activity;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.litetools.ad.manager.NativeAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.App;
import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterItemListener;
import com.velritia.collage.filter.FilterJsonParser;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.global.CacheManager;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.stickers.activity.StickerLibActivity;
import com.velritia.collage.stickers.helpr.StickerCategoryParser;
import com.velritia.collage.stickers.helpr.StickerDownloader;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.stickers.view.StickerLibraryAdapter;
import com.velritia.collage.stickers.view.StickerPageDelegate;
import com.velritia.collage.stickers.view.StickerPageScrollView;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.custom.ScalePageTransformer;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.custom.text.TextFontScrollView;
import com.velritia.collage.ui.custom.text.TextFontSizeSpacingView;
import com.velritia.collage.ui.custom.text.TextFontStyleAlignView;
import com.velritia.collage.ui.custom.text.TextStickerColorView;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.custom.text.TextStickerView;
import com.velritia.collage.ui.custom.text.helpr.FontLoader;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.main.SubscriptionActivity;
import com.velritia.collage.ui.photoselector.OrientedBitmapLoadTask;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.ui.poster.StorySavedInfoManager;
import com.velritia.collage.ui.poster.fragment.PosterComposeFragment;
import com.velritia.collage.ui.poster.fragment.PosterTemplateFragment;
import com.velritia.collage.ui.poster.fragment.StoryCollectionPreviewFragment;
import com.velritia.collage.ui.poster.model.PhotoIndex;
import com.velritia.collage.ui.poster.model.StoryCollectionInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TStoryItemPage;
import com.velritia.collage.ui.poster.model.TStoryTemplateInfo;
import com.velritia.collage.ui.poster.view.DecorateRender;
import com.velritia.collage.ui.poster.view.DecorateTextRender;
import com.velritia.collage.ui.poster.view.PosterComposeView;
import com.velritia.collage.ui.poster.view.PosterMaskView;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.AnimUtils;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.util.ToastUtils;
import com.velritia.collage.util.UriUtil;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.ui.KeyboardListener;
import com.velritia.collage.util.ui.LoadingHelper;
import com.velritia.collage.util.ui.ScreenSizeHelper;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.BGBarView;
import com.velritia.collage.view.ColorCircleItemView;
import com.velritia.collage.view.ColorStrawBubbleView;
import com.velritia.collage.view.SafeViewPager;
import com.velritia.collage.view.TextButton;
import com.velritia.collagemaker.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.functions.Function;
import analytics.Analytics;
import vip.VipChecker;

/**
 * 海报编辑主页面
 */
public class PosterComposeActivity extends BaseActivity
        implements BGBarView.BGBarListener, OrientedBitmapLoadTask.LoadListener, TextFontScrollView.OnFontSelectedListener, StickerPageDelegate, StickerLibraryAdapter.StickerClickListener, FilterItemListener, FilterDetailItemView.FilterDetailListener, TextFontStyleAlignView.StyleAlignDelegate, TextFontSizeSpacingView.SizeSpacingDelegate, TextStickerColorView.TextStickerColorDelegate, PosterComposeFragment.PosterComposeListener, PosterTemplateFragment.TemplateCallback, KeyboardListener, StoryCollectionPreviewFragment.StoryPageListener {

    /**
     * Intent extra key for the template list id. startWithResIdAndListId writes it and
     * initIntentData reads it into postListId.
     */
    private static final String POST_LIST_ID_KEY = "post_list_id";
    private static final String TAG = "PosterComposeActivity";

    private FrameLayout bottomContainer;
    private LinearLayout bottomStrawAction;
    private FrameLayout strawTouchContainer;
    private FrameLayout strawGroup;
    private ColorCircleItemView flagStrawView;
    private LinearLayout strawColorContainer;
    private ColorStrawBubbleView strawBubbleView;
    private ColorCircleItemView btnSelectStrawColor;
    private FrameLayout strawBackContainer;

    /**
     * True when the eyedropper was opened from the text colour panel (onStrawClick): swatch clicks
     * recolour the selected text and exitStrawPanel returns to the text panel. False when it was
     * opened from the background bar (onEyeDropRequested): swatches set the page background and
     * exit returns to the background bar.
     */
    private boolean straw_isBackground;
    /**
     * Snapshot of the current page, taken by updateStrawColor(true). enterStrawMode centres its
     * touch mapping on this bitmap's size, and every later colour sample is read from it.
     */
    private Bitmap posterBitmap;
    /**
     * Last eyedropper position in posterBitmap pixel coordinates (x, y), written by the touch
     * handler in enterStrawMode.
     */
    private int[] touchPoint = new int[]{0, 0};
    /**
     * Colour most recently sampled from posterBitmap. The add-swatch button stores it as a new
     * swatch.
     */
    private int strawColor;

    private static final int MODE_NONE = 0;
    private static final int MODE_FILTER = 1;
    /**
     * Which bottom tool is open, one of the MODE_ constants. hideToolPanels and resetToolbarState
     * set it back to MODE_NONE.
     */
    private int mode = MODE_NONE;
    private SafeViewPager viewPager;
    private StoryPagerAdapter pagerAdapter;

    private ImageView btnBg;
    private ImageView btnSticker;
    private ImageView btnText;

    private FrameLayout btnBack;
    private FrameLayout btnSave;

    private FrameLayout btnAddPage;
    private FrameLayout btnPageDel;
    private FrameLayout deleteContainer;

    private FrameLayout loadingContainer;

    private LottieAnimationView lottieStoryLoadingView;

    private TextView tvStoryProgress;

    private FrameLayout previewContainer;

    /**
     * Only written into the saved-instance bundle under "selectIndex".
     */
    private int selectIndex = 0;
    // 海报列表id
    private int postListId = 0;
    // 单个模板的ResId
    private int postResId = 0;

    /**
     * Create-time key of a saved story to reopen. A value above 0 makes initIntentData look the
     * story up in StorySavedInfoManager.
     */
    private long savedStoryId = 0;

    // 备用模板页面
    private FrameLayout templateFragmentContainer;
    // 默认页面
    private FrameLayout lyEmpty;

    private FrameLayout lsqFilterBar;

    /**
     * Filter groups, reset from FilterManager in initIntentData. parseFilterJson replaces them
     * when the bundled asset or the remote config parses to a list.
     */
    private ArrayList<FilterGroup> filterList = new ArrayList<>();

    //辅助滤镜id
    private HashMap<Integer, Integer> filterIdMap = new HashMap<>();

    private static final int MODE_STICKER = 2;

    private FrameLayout actionContainer;

    private FrameLayout stickerBarContainer;

    private StickerPageScrollView stickerPageScrollView;

    /**
     * Model of the whole story: ordered pages, name and cover. Page i matches adapter fragment i
     * and CacheManager map pair i.
     */
    private TStoryTemplateInfo storyInfo;

    /**
     * Text tool panel last chosen, 0 font, 1 style/align, 2 size/spacing, 3 colour. onSizeChanged
     * reopens that panel when the keyboard closes.
     */
    private int toolbarIndex = 0;

    private static final int MODE_TEXT = 3;

    private ArrayList<StickerCategoryInfo> stickerCategories = new ArrayList<>();

    private static final int MODE_STRAW = 4;
    private static final int MODE_BG = 5;

    // 当前加载图片的Story Page序号
    private int storyPageIndex = 0;

    private RelativeLayout textFunctionView;
    private FrameLayout btnTextAdd;
    private FrameLayout btnTextInput;
    private boolean bannerLoaded = false;

    private FrameLayout btnTextClose;
    private FrameLayout btnTextFont;
    private FrameLayout btnTextStyleAlign;
    private FrameLayout btnTextSizeSpacing;
    private FrameLayout btnTextColor;

    private ImageView ivTextInput;
    private ImageView ivTextFont;
    private ImageView ivTextStyleAlign;
    private ImageView ivTextSizeSpacing;
    private ImageView ivTextColor;

    /**
     * Height in pixels given to the keyboard placeholder. It stays 220 until onSizeChanged reports
     * a keyboard taller than 500.
     */
    private int keyboardHeight = 220;

    private FrameLayout keyboardContainer;

    private FrameLayout fontContainer;
    private TextFontScrollView fontScrollView;

    private FrameLayout fontStyleAlignContainer;
    private TextFontStyleAlignView fontStyleAlignView;

    private FrameLayout fontSizeSpacingContainer;
    private TextFontSizeSpacingView fontSizeSpacingView;

    private FrameLayout fontColorContainer;
    private TextStickerColorView fontColorView;

    private FrameLayout filterViewContainer;

    private FrameLayout filterConfigView;

    private final int maxPages = 5;

    private FilterDetailItemView filterDetailView;

    private CVFilterScrollView filterScrollView;
    private TextSeekBar filterSeekBar;

    private TextView btnFilter;
    private TextButton btnEffect;
    private TextButton btnAdjust;
    private View indiFilter;
    private View indiEffect;
    private View indiAdjust;
    OrientedBitmapLoadTask photoSelectorTask;

    List<StoryCollectionInfo> storyCollections = new ArrayList<>();
    private FrameLayout bgBarContainer;
    private BGBarView bgBarView;
    private FrameLayout btnReset;
    private NativeView bannerNativeView;
    private PosterTemplateFragment storyTemplateFragment;
    private FrameLayout maskTouchIntercept;
    private EditText etTitle;
    private TextView tvTitle;
    //预览Fragment标识
    private final String previewFragmentTag = "preview_fragment";

    private FilterInfo currentFilter;
    boolean isEditingTitle;
    private LoadingHelper loadingHelper;

    /**
     * Requests the banner only when ads are enabled, and sets the unit id only when the configured
     * id is not empty. The banner becomes visible only after onFirstShowAd sets bannerLoaded,
     * because updateBannerVisibility also requires hasLoaded.
     */
    private void initBannerAd() {
        bannerNativeView = findViewById(R.id.banner_native_view);
        if (AdConfig.getInstance().adShow) {
            if (!TextUtils.isEmpty(AdConfig.getInstance().bannerAdmobId)) {
                bannerNativeView.setAdId("pickphotobanner", AdConfig.getInstance().bannerAdmobId);
            }

            bannerNativeView.fetchAd();

            bannerNativeView.setCallback(new NativeView.CallbackAdapter() {

                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "PosterCompose");
                }

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "PosterCompose");
                    bannerLoaded = true;
                    updateBannerVisibility();
                }
            });
        }
    }

    private void initFilterDetailView() {
        filterDetailView = findViewById(R.id.filter_detail_view);
        filterDetailView.setListener(this);
    }

    /**
     * Wires the three filter tabs and the close button to toolbarClickListener. The list starts
     * with all filters from FilterManager, and the strength bar starts at full.
     */
    private void initFilterViews() {
        indiFilter = findViewById(R.id.indi_filter);
        indiEffect = findViewById(R.id.indi_effect);
        indiAdjust = findViewById(R.id.indi_adjust);

        btnFilter = findViewById(R.id.btn_filter);
        btnEffect = findViewById(R.id.btn_effect);
        btnAdjust = findViewById(R.id.btn_adjust);

        btnFilter.setSelected(true);

        btnFilter.setOnClickListener(toolbarClickListener);
        btnEffect.setOnClickListener(toolbarClickListener);
        btnAdjust.setOnClickListener(toolbarClickListener);

        findViewById(R.id.btn_filter_close).setOnClickListener(toolbarClickListener);

        filterScrollView = findViewById(R.id.filter_scroll_view);
        filterScrollView.setListener(this);
        filterScrollView.setFilterData(FilterManager.getInstance().getFilters());

        filterSeekBar = findViewById(R.id.filter_seek_bar);
        filterSeekBar.setProgress(100);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Re-filters only when the drag ends, so the background work runs once per drag rather
            // than once per step. Progress 65 gives level 0.65. Nothing happens until
            // onFilterSelected or onPhotoMaskAction has set currentFilter.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float level = seekBar.getProgress() / 100f;

                PosterComposeFragment fragment = getCurrentPosterFragment();
                if(currentFilter != null &&  fragment != null){
                    currentFilter.setFilterLevel(level);
                    fragment.applyFilterInBackground(currentFilter);
                }
            }
        });

    }

    /**
     * Adds default text to the current page's text layer and then opens the input panel. That
     * panel calls refreshTextEditor, which finds the new text selected and shows its input.
     */
    private void addTextSticker() {
        setTextEditing(true);
        currentTextStickerView().addDefaultText();
        showTextInputPanel();
    }

    /**
     * A template id of -1 opens the template picker straight away instead of showing a template
     * page.
     */
    private void checkResetState() {
        if (postResId == -1) {
            setTemplateVisible(true);
        }
    }

    /**
     * 添加一页模板
     *
     * @param composeInfo
     */
    private void addStoryPage(TPhotoComposeInfo composeInfo) {
        // Only appends to the model. Callers create the fragment themselves: onPosterSelected
        // right away, and the initial pages later through refreshPages once photo loading ends.
        TStoryItemPage storyItemPage = new TStoryItemPage(composeInfo);
        storyInfo.addPage(storyItemPage);
    }

    private void initEmptyHook() {
    }


    /**
     * 添加颜色填充
     *
     * @param lpSize
     */
    private void addStrawColorItem(final LinearLayout.LayoutParams lpSize, int color) {

        final ColorCircleItemView itemView = new ColorCircleItemView(this);

        itemView.setLayoutParams(lpSize);
        itemView.setFillColor(color);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selColor = itemView.getFillColor();
                if (straw_isBackground) {
                    //文字颜色设置
                    onColorChanged(selColor, -1);

                } else {
                    //背景颜色设置
                    onColorChanged(selColor);

                }
                updateStrawColor(true);
                //自身选中
                clearStrawSelection();
                itemView.setSelected(true);

            }
        });

        // The row holds at most five swatches, and a new one goes to the front while the last is
        // dropped. With A B C D E shown, adding F gives F A B C D E, and removing index 5 leaves F
        // A B C D.
        if (strawColorContainer.getChildCount() >= 5) {
            strawColorContainer.addView(itemView, 0);
            strawColorContainer.removeViewAt(5);
        } else {
            strawColorContainer.addView(itemView);
        }

    }

    /**
     * refresh is posted so it runs after the root view has been laid out.
     */
    private void initLoadingHelper() {
        loadingHelper = new LoadingHelper(this);
        loadingHelper.attach(this);
        findViewById(R.id.view_activity_root).post(new Runnable() {
            @Override
            public void run() {
                loadingHelper.refresh();
            }
        });
    }

    /**
     * Refuses to add a page once the story has 10 pages. postListId is used only once: the first
     * add preselects that template list in the picker and then clears the id to 0.
     */
    private void addPage() {
        if (storyInfo.getStoryPages().size() >= 10) {
            Toast.makeText(this, getString(R.string.photo_max_tips), Toast.LENGTH_LONG).show();
            return;
        }
        int listId = postListId;
        if (listId > 0) {
            storyTemplateFragment.selectPageByResId(listId);
            postListId = 0;
        }
        setTemplateVisible(true);
    }

    /**
     * The eyedropper touch layer starts hidden. flagStrawView gets a white ring 1 dp wide and
     * starts selected.
     */
    private void initStrawViews() {

        bottomContainer = findViewById(R.id.ly_bottom);
        bottomStrawAction = findViewById(R.id.container_bottom_straw_action);
        strawTouchContainer = findViewById(R.id.container_touch_select_straw);
        strawTouchContainer.setVisibility(View.GONE);

        strawGroup = findViewById(R.id.gr_straw);

        flagStrawView = findViewById(R.id.color_flag_straw);
        flagStrawView.setGradient(new
                int[]{Color.WHITE}, new int[]{DensityUtil.dp2px(1)});
        flagStrawView.setSelected(true);

        strawBubbleView = findViewById(R.id.color_bubble_straw);

        strawColorContainer = findViewById(R.id.container_straw_color_item);

        //增加 5个默认颜色, 按照长度填充
        final int size = DensityUtil.dp2px(30);

        //计算间距：长度平分 整体6 格间隙
        final LinearLayout.LayoutParams lpSize = new LinearLayout.LayoutParams(size, size);
        lpSize.gravity = Gravity.CENTER_VERTICAL;

        // Posted because the row's width is 0 before layout. Five 30 dp swatches share the width
        // with six equal gaps. For a 1000 px row at 3x density (90 px swatches) each start margin
        // is (1000 - 450) / 6 = 91 px.
        strawColorContainer.post(new Runnable() {
            @Override
            public void run() {

                int leftMargin = (strawColorContainer.getWidth() - 5 * size) / 6;
                lpSize.setMarginStart(leftMargin);
                //五个黑色色块
                addStrawColorItem(lpSize, Color.BLACK);
                addStrawColorItem(lpSize, Color.BLACK);
                addStrawColorItem(lpSize, Color.BLACK);
                addStrawColorItem(lpSize, Color.BLACK);
                addStrawColorItem(lpSize, Color.BLACK);

            }
        });

        btnSelectStrawColor = findViewById(R.id.btn_select_straw_color);
        btnSelectStrawColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the colour under the eyedropper as a new swatch at the front of the row.
                addStrawColorItem(lpSize, strawColor);
            }
        });

        strawBackContainer = findViewById(R.id.btn_straw_color_select_back);
        strawBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitStrawPanel();
            }
        });

    }

    /**
     * Shows or hides the page delete bar. deletePage hides it again after a deletion.
     */
    private void toggleDeleteBar() {
        if (deleteContainer.getVisibility() == View.VISIBLE) {
            deleteContainer.setVisibility(View.INVISIBLE);
        } else {
            deleteContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Connects every text tool button to toolbarClickListener and the four panel views to this
     * activity as their delegate. The panel starts hidden, and the font tab starts selected.
     */
    private void initTextViews() {

        textFunctionView = findViewById(R.id.layout_text_function_view);
        textFunctionView.setVisibility(View.INVISIBLE);

        btnTextAdd = findViewById(R.id.btn_text_add);
        btnTextInput = findViewById(R.id.btn_text_input);
        btnTextClose = findViewById(R.id.btn_text_close);
        btnTextFont = findViewById(R.id.btn_text_font);
        btnTextStyleAlign = findViewById(R.id.btn_text_style_align);
        btnTextSizeSpacing = findViewById(R.id.btn_text_size_spacing);
        btnTextColor = findViewById(R.id.btn_text_color);

        ivTextInput = findViewById(R.id.iv_text_input);
        ivTextFont = findViewById(R.id.iv_text_font);
        ivTextStyleAlign = findViewById(R.id.iv_text_style_align);
        ivTextSizeSpacing = findViewById(R.id.iv_text_size_spacing);
        ivTextColor = findViewById(R.id.iv_text_color);

        keyboardContainer = findViewById(R.id.keyboard_container);

        fontContainer = findViewById(R.id.ly_font_container);
        fontScrollView = findViewById(R.id.font_scroll_view);
        fontScrollView.setItemClickedListener(this);

        fontStyleAlignContainer = findViewById(R.id.ly_font_style_align_container);
        fontStyleAlignView = findViewById(R.id.font_style_align_view);
        fontStyleAlignView.setTextFontStyleAlignDelegate(this);

        fontSizeSpacingContainer = findViewById(R.id.ly_font_size_spacing_container);
        fontSizeSpacingView = findViewById(R.id.font_size_spacing_view);
        fontSizeSpacingView.setTextFontSizeSpacingDelegate(this);

        fontColorContainer = findViewById(R.id.ly_font_color_container);
        fontColorView = findViewById(R.id.font_color_view);
        fontColorView.setTextStickerColorDelegate(this);

        btnTextAdd.setOnClickListener(toolbarClickListener);
        btnTextInput.setOnClickListener(toolbarClickListener);
        btnTextClose.setOnClickListener(toolbarClickListener);
        btnTextFont.setOnClickListener(toolbarClickListener);
        btnTextStyleAlign.setOnClickListener(toolbarClickListener);
        btnTextSizeSpacing.setOnClickListener(toolbarClickListener);
        btnTextColor.setOnClickListener(toolbarClickListener);

        //默认选中字体
        btnTextFont.setSelected(true);

    }

    private void switchToFilterBar() {
        currentTextStickerView().showSelection();
        updatePageScrollMode();
        showFilterBarView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTitleViews() {
        maskTouchIntercept = findViewById(R.id.mask_touch_intercept);
        maskTouchIntercept.setVisibility(View.INVISIBLE);

        etTitle = findViewById(R.id.et_title);
        etTitle.setVisibility(View.INVISIBLE);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(storyInfo.getStoryName());
        tvTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //显示标题编辑框
                maskTouchIntercept.setVisibility(View.VISIBLE);
                isEditingTitle = true;
                etTitle.setFocusable(true);
                etTitle.setFocusableInTouchMode(true);

                etTitle.setText(storyInfo.getStoryName());
                etTitle.setVisibility(View.VISIBLE);
                boolean b = etTitle.requestFocus();

                if (b) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etTitle, InputMethodManager.SHOW_IMPLICIT);
                }
                tvTitle.setVisibility(View.INVISIBLE);

                // Returns false so the touch is not consumed by this listener.
                return false;
            }
        });

        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes the name into the model on every edit. onPause later saves it with the
                // rest of the story.
                storyInfo.setStoryName(s.toString());
            }
        });

        etTitle.setOnKeyListener(new View.OnKeyListener() {
            //监听回车键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        etTitle.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etTitle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Both key down and key up of Enter are consumed, so no newline reaches the
                    // field. Focus and the keyboard are dropped only on key up.
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Removes the page at the same index from the bitmap cache, the model and the adapter, so all
     * three stay index-aligned. removeFragment renumbers the fragments that follow. When the last
     * page goes, the empty hint and the template picker are shown.
     */
    private void deletePage() {
        resetToolbarState();
        int selectWhich = viewPager.getCurrentItem();
        //清理图片缓存
        CacheManager.getInstance().removeMapsAt(selectWhich);
        storyInfo.getStoryPages().remove(selectWhich);
        pagerAdapter.removeFragment(selectWhich);
        pagerAdapter.notifyDataSetChanged();
        deleteContainer.setVisibility(View.INVISIBLE);
        if (pagerAdapter.getCount() == 0) {
            lyEmpty.setVisibility(View.VISIBLE);
            setTemplateVisible(true);
        }
    }

    /**
     * Sizes the page area to fit the screen at the aspect ratios below. For a 1080x2340 screen at
     * 3x density, pageHeight is 2340 - 150 - 240 = 1950 and pageWidth is 1080 - 150 = 930.
     * fitHeight is 930 * 17 / 9, about 1756, which is below 1950, so the page becomes 930x1756. A
     * taller fit would instead narrow the width to pageHeight * 9 / 16.
     */
    private void initViewPager() {
        int topMargin = DensityUtil.dp2px(50);
        int bottomMargin = DensityUtil.dp2px(80);
        int pageHeight = DensityUtil.getScreenHeight() - topMargin - bottomMargin;
        int pageWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(50);
        int fitHeight = (int) (pageWidth * 17 / 9f);

        if (fitHeight > pageHeight) {
            pageWidth = (int) (pageHeight * 9 / 16f);
        } else {
            pageHeight = fitHeight;
        }

        FrameLayout pagerContainer = findViewById(R.id.pager_container);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pagerContainer.getLayoutParams();
        layoutParams.width = pageWidth;
        layoutParams.height = pageHeight;
        pagerContainer.requestLayout();

        viewPager = findViewById(R.id.view_pager);
        // Keeps up to three pages on each side attached, so their views usually exist when
        // exportPages captures them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(0);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageScrollMode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Behavior 1 is FragmentStatePagerAdapter's resume-only-current-fragment mode. The adapter
        // starts with no fragments, which are added by refreshPages and onPosterSelected.
        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
    }

    private void hideFilterAndTextEditor() {
        hideFilterBar();
        resetEditor();
        currentTextStickerView().showSelection();
        updatePageScrollMode();
    }

    /**
     * Order matters. storyInfo must already be filled, because the empty hint, the title and the
     * pager read it. The sticker scroll view must exist before the sticker configs are parsed. The
     * bundled filter and sticker JSON is parsed first, and the remote config may replace it when
     * its callback arrives.
     */
    private void initViews() {

        btnBack = findViewById(R.id.btn_back);
        btnSave = findViewById(R.id.btn_save);

        btnAddPage = findViewById(R.id.btn_add_page);
        btnPageDel = findViewById(R.id.btn_page_del);
        deleteContainer = findViewById(R.id.delete_container);

        btnBack.setOnClickListener(mainClickListener);
        btnSave.setOnClickListener(mainClickListener);

        btnAddPage.setOnClickListener(mainClickListener);
        btnPageDel.setOnClickListener(mainClickListener);

        loadingContainer = findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.INVISIBLE);

        lottieStoryLoadingView = findViewById(R.id.lottie_story_loading_view);
        tvStoryProgress = findViewById(R.id.tv_story_progress);

        previewContainer = findViewById(R.id.container_preview);

        View btnPreview = findViewById(R.id.btn_preview);
        btnPreview.setOnClickListener(mainClickListener);
        View btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(mainClickListener);


        //备用模板Fragment
        templateFragmentContainer = findViewById(R.id.template_fragment_container);
        lyEmpty = findViewById(R.id.ly_empty);

        // The empty hint shows only when the story has no pages yet.
        if (storyInfo.getStoryPages().size() > 0) {
            lyEmpty.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.VISIBLE);
        }

        initLoadingHelper();

        initViewPager();

        actionContainer = findViewById(R.id.ly_action_container);
        actionContainer.setVisibility(View.INVISIBLE);

        initBottomButtons();

        filterViewContainer = findViewById(R.id.filter_view_container);
        filterConfigView = findViewById(R.id.filter_config_view);
        lsqFilterBar = findViewById(R.id.lsq_filter_bar);

        initFilterViews();
        initEmptyHook();

        initFilterDetailView();

        initTextViews();
        initReserved();

        initStickerViews();

        initBgBar();

        loadFilterConfig();

        loadLocalFilterConfig();
        loadLocalStickerConfig();

        loadStickerConfig();
        initStoryTemplateFragment();

        initBannerAd();

        // Prefetches the ad for the save screen so it may be ready when saving ends.
        if (AdConfig.getInstance().adShow) {
            NativeAdManager.getInstance("savewall", AdConfig.getInstance().saveWallAdmobId).fetchAd();
        }

        initStrawViews();
        initTitleViews();
    }

    private void initReserved() {
    }

    private void onBgClicked() {
        mode = MODE_BG;
        showBgBar();
    }

    /**
     * Copies the template collections from PosterInfoManager into a local list and adds the picker
     * fragment. Its container's visibility is later toggled by setTemplateVisible.
     */
    private void initStoryTemplateFragment() {
        if (storyCollections == null) {
            storyCollections = new ArrayList<>();
        }
        storyCollections.clear();
        storyCollections.addAll(PosterInfoManager.getInstance().storyCollections);
        storyTemplateFragment = PosterTemplateFragment.newInstance(storyCollections, this);
        getSupportFragmentManager().beginTransaction().add(R.id.template_fragment_container, storyTemplateFragment, "Story").commitAllowingStateLoss();
    }

    /**
     * 点击返回
     */
    private void onBackClicked() {
        // Back closes the innermost layer first: filter detail, then the template picker, then the
        // preview, and only then the activity.
        if (filterDetailView.getVisibility() == View.VISIBLE) {
            hideFilterDetail();
        } else if (templateFragmentContainer != null && templateFragmentContainer.getVisibility() == View.VISIBLE) {
            setTemplateVisible(false);
        } else if (previewContainer.getVisibility() == View.VISIBLE) {
            hidePreview();
        } else {
            finish();
        }
    }

    /**
     * Does nothing for an empty story. Each fragment saves its stickers into the model first, so
     * the preview shows current edits. commitNow makes the preview fragment exist before this
     * returns, which hidePreview's lookup by tag depends on.
     */
    private void showPreview() {
        if (storyInfo.getCount() == 0) {
            return;
        }
        previewContainer.setVisibility(View.VISIBLE);
        for (PosterComposeFragment fragment : pagerAdapter.fragments) {
            fragment.saveStickerState();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container_preview, StoryCollectionPreviewFragment.newInstance(storyInfo, viewPager.getCurrentItem(), this), previewFragmentTag).commitNowAllowingStateLoss();
    }

    private void setCurrentPage(final int index) {
        viewPager.setCurrentItem(index, false);
    }

    /**
     * Save stays disabled until shareExportedPages turns it back on, which blocks a second export
     * running at the same time. The page count is read on the UI thread before the worker starts.
     */
    private void saveStory() {
        btnSave.setEnabled(false);

        showProgress(true, 0);
        final int total = storyInfo.getStoryPages().size();
        new Thread(() -> exportPages(total)).start();

    }

    /**
     * Turns pages done into a percent. Two of five pages done gives 2 / 5 * 100 = 40%.
     */
    private void updateExportProgress(int index, int imageCount) {
        float progress = (index) * 1.0f / imageCount;
        progress *= 100;
        showProgress(true, (int) progress);
    }

    /**
     * Opens the sticker bar, clears text selection and any filter bar, and makes the current
     * page's sticker layer visible.
     */
    private void showStickerPanel() {
        showStickerBar();
        resetEditor();
        hideFilterBar();
        currentTextStickerView().showSelection();
        updatePageScrollMode();
        mode = MODE_STICKER;
        currentStickerView().setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread at the end of an export. It opens the share screen with the saved
     * files, then clears the loader and enables save again.
     */
    private void shareExportedPages(ArrayList<Uri> uris) {
        PhotoShareActivity.launchList(this, uris);
        hideLoading();
        btnSave.setEnabled(true);
    }

    /**
     * Opens the text panel, shows the text layer and immediately adds a default text for input.
     */
    private void showTextTool() {
        setTextEditing(true);
        showTextPanel();

        hideFilterBar();
        currentTextStickerView().showSelection();
        resetEditor();
        updatePageScrollMode();

        mode = MODE_TEXT;
        currentTextStickerView().setVisibility(View.VISIBLE);
        addTextSticker();
    }

    /**
     * Runs on a worker thread and captures pages from last to first. The URI list therefore holds
     * the last page first. Each capture is saved as a timestamped image and announced to the media
     * scanner so it shows in the gallery.
     */
    private void exportPages(final int total) {

        ArrayList<Uri> savedUris = new ArrayList<>();

        int index = total - 1;
        for (; index >= 0; index--) {
            // save page image
            PosterComposeFragment fragment = pagerAdapter.getFragment(index);

            // A page whose fragment or view isn't ready is paged into view on the UI thread, and
            // this thread sleeps 300 ms hoping its view gets laid out, then fetches it again.
            if (fragment == null || fragment.posterView() == null || fragment.posterView().getWidth() < 0.005) {
                final int pos = index;
                runOnUiThread(() -> setCurrentPage(pos));
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                fragment = pagerAdapter.getFragment(index);
            }

            File saveFile = PhotoStorage.saveBitmapWithTimestamp(fragment.captureResultBitmap());
            savedUris.add(Uri.fromFile(saveFile));
            PhotoStorage.notifyMediaScanner(saveFile.getAbsolutePath(), this); //保存到相册
            final int i = index;
            // Progress counts pages already done before this one. With 3 pages it shows 0%, 33%
            // and 66%, and the share step follows.
            runOnUiThread(() -> updateExportProgress(total - 1 - i, total));
        }

        runOnUiThread(() -> shareExportedPages(savedUris));
    }

    private void resetEditor() {
    }

    /**
     * Runs on the UI thread after filtering. Fragments are created only now, so each page opens
     * with its filtered bitmaps already cached.
     */
    private void finishPageFilters() {
        refreshPages();
        hideLoading();
    }

    private void clearStrawSelection() {
        for (int i = 0; i < strawColorContainer.getChildCount(); i++) {
            strawColorContainer.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Runs on a worker thread. For page i it reads unfiltered bitmaps from the secondary map and
     * writes filtered ones into the primary map under the same mask index. Photos without a usable
     * filter keep the bitmap that onTaskFinished placed in both maps.
     */
    private void applyFiltersToPages() {
        for (int i = 0; i < storyInfo.getStoryPages().size(); i++) {
            TStoryItemPage storyItemPage = storyInfo.getPage(i);
            HashMap<Integer, Bitmap> cacheImages = CacheManager.getInstance().getSecondaryMap(i);
            for (int x = 0; x < storyItemPage.imageUriList.size(); x++) {
                PhotoIndex photoUriIndex = storyItemPage.imageUriList.get(x);
                String filterIdString = storyItemPage.composeInfo.photoMaskInfoArray.get(photoUriIndex.iindex).filterName;
                float level = storyItemPage.composeInfo.photoMaskInfoArray.get(photoUriIndex.iindex).filterLevel;
                //filterIdString 不为空时，才需要处理滤镜，空就用原图
                if (!TextUtils.isEmpty(filterIdString) && TextUtils.isDigitsOnly(filterIdString)) {
                    // Names that are not all digits are skipped like empty ones, as on the page.
                    int filterId = Integer.parseInt(filterIdString);
                    FilterInfo filterInfo = FilterManager.getInstance().findFilterById(filterId);
                    // The group is the id divided by 100, so filter 10903 belongs to group 109.
                    // Groups 109 and 110 take the second call, which passes the level through
                    // getGlitchProgram. All other groups pass the common filter info and level to
                    // the first call.
                    int groupId = filterId / 100;
                    Bitmap bitmap = cacheImages.get(photoUriIndex.iindex);
                    Bitmap resultBitmap;
                    if (groupId != 110 && groupId != 109) {
                        resultBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2.b(PosterComposeActivity.this, bitmap, filterInfo.getCommonFilterInfo(), level);
                    } else {
                        resultBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2.e(PosterComposeActivity.this, bitmap, filterInfo.getGlitchProgram(level), 1);
                    }
                    CacheManager.getInstance().getPrimaryMap(i).put(photoUriIndex.iindex, resultBitmap);
                }
            }
        }
        // Returns to the UI thread to build the pages and hide the loader.
        runOnUiThread(() -> finishPageFilters());
    }

    /**
     * Hides the preview container and removes the preview fragment at once if one is attached.
     */
    private void hidePreview() {
        previewContainer.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(previewFragmentTag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * 检查图片路径是否有效
     *
     * @param page
     * @param photoUriIndex
     * @return
     * @throws Exception
     */
    private boolean checkPhotoExists(TStoryItemPage page, PhotoIndex photoUriIndex) throws Exception {
        boolean exists = false;
        try {
            if (!photoUriIndex.imageUrl.startsWith("content")) {
                exists = new File(photoUriIndex.imageUrl).exists();
            } else {
                String path = UriUtil.getPathFromUri(PosterComposeActivity.this, Uri.parse(photoUriIndex.imageUrl));
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    exists = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!exists) {
            page.imageUriList.remove(photoUriIndex);
            ToastUtils.showToast(PosterComposeActivity.this, getString(R.string.photo_not_found), Toast.LENGTH_SHORT);
        }

        return exists;
    }

    /**
     * Mapping step of the Rx chain in loadNextStoryPage. It turns a surviving PhotoIndex into its
     * URL string.
     */
    private static String getImageUrl(PhotoIndex photoIndex) throws Exception {
        return photoIndex.imageUrl;
    }

    /**
     * showCloseButton lets the sticker page close itself. Closing arrives through onPanelClosed.
     */
    private void initStickerViews() {
        stickerBarContainer = findViewById(R.id.lsq_sticker_bar);
        stickerPageScrollView = findViewById(R.id.sticker_page_scroll_view);
        stickerPageScrollView.setDelegate(this);
        stickerPageScrollView.showCloseButton();
    }

    /**
     * Called with the URLs of the page's photos that still exist. When none are left, an empty map
     * pair is added so CacheManager's page indexes stay aligned with storyInfo before the loader
     * moves to the next page.
     */
    private void onPhotoPathsLoaded(List<String> paths) throws Exception {
        if (paths != null && paths.size() > 0) {
            startPhotoSelector(paths);
        } else {
            storyPageIndex++;
            CacheManager.getInstance().addBitmapMaps(new HashMap<>(), new HashMap<>());
            loadNextStoryPage();
        }
    }

    @SuppressLint("CheckResult")
    private void loadNextStoryPage() {
        if (storyInfo == null || storyInfo.getStoryPages() == null) {
            return;
        }
        if (storyPageIndex < storyInfo.getStoryPages().size()) {
            final TStoryItemPage page = storyInfo.getStoryPages().get(storyPageIndex);
            List<PhotoIndex> list = page.imageUriList;
            if (list == null || list.size() <= 0) {
                storyPageIndex++;
                CacheManager.getInstance().addBitmapMaps(new HashMap<>(), new HashMap<>());
                loadNextStoryPage();
            } else {
                // Iterates over a copy because checkPhotoExists removes entries from
                // page.imageUriList during the scan.
                Observable.fromIterable(new ArrayList<>(page.imageUriList))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .filter(photoUriIndex -> checkPhotoExists(page, photoUriIndex))
                        .map(photoUriIndex -> getImageUrl(photoUriIndex))
                        .toList()
                        .subscribe(this::onPhotoPathsLoaded);
            }
        } else {
            startApplyFilters();
        }
    }

    /**
     * Closes every bottom panel, clears text and sticker selections, re-evaluates page swiping and
     * sets mode back to none.
     */
    private void resetToolbarState() {
        hideToolPanels();
        resetEditor();
        currentTextStickerView().showSelection();
        currentStickerView().clearStickerSelection();
        updatePageScrollMode();
        mode = MODE_NONE;
    }

    /**
     * Sources in priority order. A saved story id above 0 restores that story, otherwise a new
     * empty story is used. Then "post_resid" above 0 picks a template, or else "CollageIds" picks
     * a random template whose mask count is "post_imagecount", which defaults to the number of
     * ids. A template found this way is appended as a page, even to a restored story.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("post_resid")) {
                postResId = intent.getIntExtra("post_resid", 0);
            }
            if (intent.hasExtra("saved_story_id")) {
                savedStoryId = intent.getLongExtra("saved_story_id", 0);
                if (savedStoryId > 0) {
                    storyInfo = StorySavedInfoManager.getInstance().findStoryByCreateTime(savedStoryId);
                }
            }

            if (intent.hasExtra(POST_LIST_ID_KEY)) {
                postListId = intent.getIntExtra(POST_LIST_ID_KEY, 0);
            }
        }
        if (storyInfo == null) {
            storyInfo = TStoryTemplateInfo.getNewInfo();
        }

        ArrayList<String> collageIds = intent == null ? null : intent.getStringArrayListExtra("CollageIds");
        TPhotoComposeInfo composeInfo = null;
        if (postResId > 0) {
            composeInfo = PosterInfoManager.getInstance().findPosterById(postResId);
        } else if (collageIds != null) {
            composeInfo = PosterInfoManager.getInstance().randomPosterByMaskCount(intent.getIntExtra("post_imagecount", collageIds.size()));
        }
        if (composeInfo != null) {
            addStoryPage(composeInfo);
            // Photo ids are assigned to masks by position, up to the smaller of the two counts.
            // With 4 ids and a 3-mask template, ids 0 to 2 are placed and the fourth is dropped.
            for (int i = 0; collageIds != null && i < collageIds.size() && i < composeInfo.photoMaskInfoArray.size(); i++) {
                storyInfo.getPage(storyInfo.getCount() - 1).addPhotoIndex(i, collageIds.get(i));
            }
        }

        filterList = new ArrayList<>();
        filterList.addAll(FilterManager.getInstance().getGroups());
        // Seeds key 0 so applyFilterAt has a fallback entry when no mask is selected.
        filterIdMap.put(0, 0);
    }

    private void startApplyFilters() {
        new Thread(() -> applyFiltersToPages()).start();
    }

    /**
     * Empty text or invalid JSON is ignored and the current list is kept. filterList is replaced
     * only when the parser returns a list.
     */
    private void parseFilterJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        JSONObject root = null;
        try {
            root = new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (root == null) {
            return;
        }

        ArrayList<FilterGroup> filterGroups = FilterJsonParser.parseFilterGroupList(root);

        if (filterGroups != null) {
            filterList.clear();
            filterList.addAll(filterGroups);
        }
    }

    /**
     * Shows the loader without a percentage and downloads the sticker. On a valid result the
     * sticker is saved locally, added to the current page and the sticker list is refreshed. Every
     * end path hides the loader.
     */
    private void downloadAndUseSticker(StickerInfo info) {
        if (info == null) {
            LogUtil.log("info selected is null");
            return;
        }

        showProgress(false, 0);

        StickerDownloader.getInstance().download(info, new StickerDownloader.DownloadCallback() {
            @Override
            public void onDownloadStart(StickerInfo info) {
                LogUtil.log("downloadStart rid = " + info.resId);
            }

            @Override
            public void onDownloadProgress(StickerInfo info, float progress) {

            }

            @Override
            public void onDownloadFinished(StickerInfo info) {
                LogUtil.log("downloadFinished ");
                // The download can finish after the activity is gone, so no views are touched in
                // that case.
                if (isDestroyed()) {
                    LogUtil.log("PosterComposeActivity Destoryed");
                    return;
                }
                // A result counts as usable only when it has an icon, a source and a non-zero
                // resource id.
                boolean valid = (info != null) && (info.icon != null) && (info.src != null) && (info.resId != 0);
                if (valid) {
                    LogUtil.log("downloadFinished rid = " + info.resId);
                    StickerHelper.getInstance().saveStickerInfo(info);
                    if (currentStickerView() != null) {
                        currentStickerView().addSticker(info, true);
                    }
                    hideLoading();
                    stickerPageScrollView.refreshStickers();

                } else {
                    LogUtil.log("downinfo is null");
                    hideLoading();
                }
            }

            @Override
            public void onDownloadFailed(StickerInfo info) {
                LogUtil.log("downloadFailed rid = " + info.resId);
                hideLoading();
            }
        });
    }

    /**
     * Clears the old categories before parsing. If one entry throws, the categories read so far
     * stay in the list but the scroll view is not updated with them.
     */
    private void parseStickerCategoryJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(content);
            stickerCategories.clear();

            for (int i = 0; i < array.length(); i++) {
                StickerCategoryInfo info = StickerCategoryParser.parseCategory(array.getJSONObject(i));
                stickerCategories.add(info);
            }
            stickerPageScrollView.setCategoryListInfo(stickerCategories);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the main bottom bar and shows the eyedropper controls and touch layer. It also hides
     * the panel that opened the eyedropper (text or background) so it does not cover the page.
     */
    private void showStrawPanel() {
        //底部加载
        bottomContainer.setVisibility(View.INVISIBLE);
        bottomStrawAction.setVisibility(View.VISIBLE);
        strawTouchContainer.setVisibility(View.VISIBLE);

        if (straw_isBackground) {
            hideTextBar();
        } else {
            hideBgBar();
        }

    }

    /**
     * Asks ConfigManager for the remote filter config and parses it only when the request
     * succeeds. Remote groups then replace the bundled ones.
     */
    private void loadFilterConfig() {
        ConfigManager.getInstance().requestConfig("json_filters_config_instory", new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult result) throws Exception {
                if (result.success) {
                    parseFilterJson(result.content);
                }
                return null;
            }
        });
    }

    /**
     * Returns to the panel that started the eyedropper, then restores the main bottom bar.
     */
    private void exitStrawPanel() {

        if (straw_isBackground) {
            //退回到文字模式
            showTextPanel();
        } else {
            //回到背景模式
            showBgBar();
        }

        strawTouchContainer.setVisibility(View.GONE);
        bottomStrawAction.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same flow as the filter config, for the recommended sticker categories.
     */
    private void loadStickerConfig() {
        ConfigManager.getInstance().requestConfig("json_recommend_stickers_array_instory", new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult result) throws Exception {
                if (result.success) {
                    parseStickerCategoryJson(result.content);
                }
                return null;
            }
        });
    }

    /**
     * Returns null while the adapter has no fragments. mainClickListener checks the page count
     * before save, sticker, text, edit and background actions.
     */
    private PosterComposeFragment getCurrentPosterFragment() {
        return pagerAdapter.getFragment(viewPager.getCurrentItem());
    }

    /**
     * Moves the pager up by the offset the text layer needs to stay above the keyboard. An offset
     * of 120 lowers topMargin by 120 and raises bottomMargin by 120. Each call adds the offset
     * again, and onSizeChanged sets both margins back to 0 when the keyboard closes.
     */
    private void adjustKeyboardMargin() {
        int top = currentTextStickerView().computeKeyboardOffset(keyboardHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.topMargin -= top;
        layoutParams.bottomMargin += top;
        viewPager.requestLayout();
    }

    /**
     * 加载本地滤镜
     */
    private void loadLocalFilterConfig() {

        try {
            String json = AssetUtil.readAssetText(this, "json_filters_config.json");
            if (!TextUtils.isEmpty(json)) {
                parseFilterJson(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTextEditing(boolean textEditing) {
    }

    /**
     * Bundled sticker categories are shown first, and the remote list replaces them when
     * loadStickerConfig succeeds.
     */
    private void loadLocalStickerConfig() {
        try {
            String content = AssetUtil.readAssetText(this, "sticker_recommend.json");
            parseStickerCategoryJson(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the action container in with the background bar, but only when neither is already
     * visible.
     */
    private void showBgBar() {
        if (actionContainer.getVisibility() != View.VISIBLE && bgBarContainer.getVisibility() != View.VISIBLE) {
            AnimUtils.toggleWithChild(actionContainer, View.VISIBLE, bgBarContainer);
        }
    }

    private PosterComposeView getCurrentPosterView() {
        return getCurrentPosterFragment().posterView();
    }

    /**
     * Shows the banner only when both the first-show callback and the view report a loaded ad,
     * fading it in when animation is configured. In every other case it is GONE.
     */
    private void updateBannerVisibility() {
        if (bannerLoaded && bannerNativeView.hasLoaded()) {
            if (bannerNativeView.getVisibility() != View.VISIBLE) {
                bannerNativeView.setVisibility(View.VISIBLE);
                if (AdConfig.getInstance().bannerAnimate) {
                    AnimUtils.fadeVisibility(bannerNativeView, View.VISIBLE);
                }
            }

        } else {
            bannerNativeView.setVisibility(View.GONE);
        }
    }

    private StickerComposeView currentStickerView() {
        return getCurrentPosterFragment().stickerView();
    }

    private void showFilterGroup(FilterGroup group) {

        filterDetailView.setGroupInfo(group);
        AnimUtils.slideVisibility(filterDetailView, View.VISIBLE);

    }

    private TextStickerComposeView currentTextStickerView() {
        return getCurrentPosterFragment().textStickerView();
    }

    /**
     * mode is set before the early returns, so it reads MODE_FILTER even when the bar was already
     * open.
     */
    private void showFilterBarView() {
        mode = MODE_FILTER;

        if (filterViewContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        filterViewContainer.setVisibility(View.VISIBLE);

        if (lsqFilterBar.getVisibility() == View.VISIBLE) {
            return;
        }

        AnimUtils.scaleVisibility(lsqFilterBar, View.VISIBLE);
    }

    /**
     * 处理返回，关闭当前打开的编辑状态
     */
    private boolean handleBackState() {

        if (currentTextStickerView().getVisibility() == View.VISIBLE) {
            currentTextStickerView().showSelection();
            updatePageScrollMode();
        }

        if (currentStickerView().getVisibility() == View.VISIBLE) {
            currentStickerView().clearStickerSelection();
        }

        if (mode == MODE_NONE) {
            return false;
        }

        if (filterDetailView.getVisibility() == View.VISIBLE) {
            hideFilterDetail();
        }

        return true;
    }

    /**
     * Hides the text selection frame and lifts the page for the keyboard first. A selected text
     * sticker gets its own input. Otherwise, if the poster's selected decoration is text, that
     * text is loaded into the fragment's input field with all of it selected, ready to be
     * replaced.
     */
    private void refreshTextEditor() {
        if (currentTextStickerView() != null) {
            adjustKeyboardMargin();
            currentTextStickerView().hideSelection();
            DecorateRender selectDecorate = getCurrentPosterView().getSelectedDecorate();
            if (currentTextStickerView().hasSelection()) {
                currentTextStickerView().showInput();

            } else if (selectDecorate instanceof DecorateTextRender) {
                final EditText editText = getCurrentPosterFragment().getTextInput();
                editText.setText(((DecorateTextRender) selectDecorate).getText());
                editText.setSelection(editText.getText().length());
                editText.selectAll();
            }
        }
    }

    /**
     * 使用贴纸
     *
     * @param info
     */
    private void useSticker(StickerInfo info) {
        if (info == null) {
            return;
        }

        Analytics.logEvent("Sticker_Use", "stickerId", String.valueOf(info.resId));
        //本地是否存在
        if (StickerHelper.getInstance().isStickerExists(info.resId)) {
            StickerInfo newInfo = StickerHelper.getInstance().findStickerByResId(info.resId);
            if (currentStickerView() != null) {
                currentStickerView().addSticker(newInfo, true);
            }
        } else {
            downloadAndUseSticker(info);
        }
    }

    /**
     * Creates one fragment for every page, using the page index as its position, then refreshes
     * the pager.
     */
    private void refreshPages() {
        if (storyInfo.getStoryPages() != null) {
            for (int i = 0; i < storyInfo.getStoryPages().size(); i++) {
                TStoryItemPage storyItemPage = storyInfo.getPage(i);
                if (storyItemPage != null) {
                    if (pagerAdapter != null) {
                        PosterComposeFragment composeFragment =
                                PosterComposeFragment.newInstance(storyItemPage, i);
                        pagerAdapter.addFragment(composeFragment);
                    }
                }
            }
        }

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选中滤镜分组
     *
     * @param index
     */
    private void applyFilterAt(int index) {

        try {
            if (getCurrentPosterView() != null) {
                int maskIndex = getCurrentPosterView().getSelectIndex();
                if (maskIndex >= 0) {
                    filterScrollView.setSelectInfoId(filterIdMap.get(maskIndex));
                } else {
                    filterScrollView.setSelectInfoId(filterIdMap.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FilterGroup filterGroup = FilterManager.getInstance().findGroupById(index);
        filterScrollView.setFilterData(filterGroup.filterInfos);

    }

    /**
     * 显示贴纸底栏
     */
    private void showStickerBar() {
        if (actionContainer.getVisibility() == View.VISIBLE || stickerBarContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        mode = MODE_STICKER;
        AnimUtils.toggleWithChild(actionContainer, View.VISIBLE, stickerBarContainer);
    }

    /**
     * Commits typed text and hides its input before switching tabs. toolbarIndex 3 lets
     * onSizeChanged reopen the colour panel after the keyboard closes. showTextFontPanel,
     * showTextSizePanel and showTextStylePanel follow the same pattern with indexes 0, 2 and 1.
     */
    private void showTextColorPanel() {
        if (currentTextStickerView() != null) {
           if (currentTextStickerView().hasSelection()) {
               currentTextStickerView().commitInputText();
               currentTextStickerView().hideInput();
           }
        }
        ivTextFont.setSelected(false);
        ivTextStyleAlign.setSelected(false);
        ivTextSizeSpacing.setSelected(false);
        ivTextColor.setSelected(true);

        fontContainer.setVisibility(View.INVISIBLE);
        fontStyleAlignContainer.setVisibility(View.INVISIBLE);
        fontSizeSpacingContainer.setVisibility(View.INVISIBLE);
        fontColorContainer.setVisibility(View.VISIBLE);
        keyboardContainer.setVisibility(View.GONE);

        toolbarIndex = 3;
    }

    /**
     * The picker's container is animated in or out. The fragment stays attached.
     */
    private void setTemplateVisible(boolean templateVisible) {
        AnimUtils.scaleVisibility(templateFragmentContainer, templateVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showTextFontPanel() {

        if (currentTextStickerView() != null) {
            if (currentTextStickerView().hasSelection()) {
                currentTextStickerView().commitInputText();
                currentTextStickerView().hideInput();
            }
        }
        ivTextFont.setSelected(true);
        ivTextStyleAlign.setSelected(false);
        ivTextSizeSpacing.setSelected(false);
        ivTextColor.setSelected(false);

        fontContainer.setVisibility(View.VISIBLE);
        fontStyleAlignContainer.setVisibility(View.INVISIBLE);
        fontSizeSpacingContainer.setVisibility(View.INVISIBLE);
        fontColorContainer.setVisibility(View.GONE);
        keyboardContainer.setVisibility(View.GONE);

        toolbarIndex = 0;
    }

    /**
     * With the action container already open on another bar, the sticker and background bars are
     * hidden and the text panel is swapped in. With the container closed, it is animated in with
     * the text panel. Nothing changes when the text panel is already visible.
     */
    private void showTextPanel() {

        if (actionContainer.getVisibility() == View.VISIBLE && textFunctionView.getVisibility() != View.VISIBLE) {
            mode = MODE_TEXT;
            stickerBarContainer.setVisibility(View.INVISIBLE);
            bgBarContainer.setVisibility(View.GONE);
            AnimUtils.toggleWithChild(actionContainer, View.VISIBLE, textFunctionView);
        }

        if (actionContainer.getVisibility() != View.VISIBLE && textFunctionView.getVisibility() != View.VISIBLE) {
            mode = MODE_TEXT;
            AnimUtils.toggleWithChild(actionContainer, View.VISIBLE, textFunctionView);
        }
    }

    /**
     * Unlike the other tabs, this keeps the typed text. It reserves space for the keyboard at
     * keyboardHeight so the layout is ready before the real keyboard opens.
     */
    private void showTextInputPanel() {
        ivTextInput.setSelected(true);
        ivTextFont.setSelected(false);
        ivTextStyleAlign.setSelected(false);
        ivTextSizeSpacing.setSelected(false);
        ivTextColor.setSelected(false);

        fontContainer.setVisibility(View.INVISIBLE);
        fontStyleAlignContainer.setVisibility(View.INVISIBLE);
        fontSizeSpacingContainer.setVisibility(View.INVISIBLE);
        fontColorContainer.setVisibility(View.GONE);
        refreshTextEditor();
        showKeyboardArea();
    }

    /**
     * Sends a tap made of a down and an up event 10 ms apart at one point, then recycles both
     * events. enterStrawMode uses it to place the picker at the centre and take a first sample.
     */
    private void simulateTouch(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();

        MotionEvent motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent motionEvent2 = MotionEvent.obtain(downTime + 10, downTime + 10, MotionEvent.ACTION_UP, x, y, 0);

        // Dispatch touch event to view
        view.dispatchTouchEvent(motionEvent);
        view.dispatchTouchEvent(motionEvent2);
        motionEvent.recycle();
        motionEvent2.recycle();
    }

    private void showTextSizePanel() {
        if (currentTextStickerView() != null) {
            if (currentTextStickerView().hasSelection()) {
                currentTextStickerView().commitInputText();
                currentTextStickerView().hideInput();
            }
        }

        ivTextFont.setSelected(false);
        ivTextStyleAlign.setSelected(false);
        ivTextSizeSpacing.setSelected(true);
        ivTextColor.setSelected(false);

        fontContainer.setVisibility(View.INVISIBLE);
        fontStyleAlignContainer.setVisibility(View.INVISIBLE);
        fontSizeSpacingContainer.setVisibility(View.VISIBLE);
        fontColorContainer.setVisibility(View.GONE);
        keyboardContainer.setVisibility(View.GONE);

        toolbarIndex = 2;
    }

    /**
     * Opens the editor with a single template. Ids above 0 choose that template, and -1 opens the
     * template picker.
     */
    public static void startWithResId(Activity activity, int postResId) {
        Intent intent = new Intent(activity, PosterComposeActivity.class);
        intent.putExtra("post_resid", postResId);
        activity.startActivity(intent);
    }

    private void showTextStylePanel() {
        if (currentTextStickerView() != null) {
            if (currentTextStickerView().hasSelection()) {
                currentTextStickerView().commitInputText();
                currentTextStickerView().hideInput();
            }
        }
        ivTextFont.setSelected(false);
        ivTextStyleAlign.setSelected(true);
        ivTextSizeSpacing.setSelected(false);
        ivTextColor.setSelected(false);

        fontContainer.setVisibility(View.INVISIBLE);
        fontStyleAlignContainer.setVisibility(View.VISIBLE);
        fontSizeSpacingContainer.setVisibility(View.INVISIBLE);
        fontColorContainer.setVisibility(View.GONE);
        keyboardContainer.setVisibility(View.GONE);

        toolbarIndex = 1;
    }

    /**
     * Also passes a template list id, which addPage preselects in the picker the first time a page
     * is added.
     */
    public static void startWithResIdAndListId(Activity activity, int postResId, int postListIndex) {
        Intent intent = new Intent(activity, PosterComposeActivity.class);
        intent.putExtra("post_resid", postResId);
        intent.putExtra(POST_LIST_ID_KEY, postListIndex);
        activity.startActivity(intent);
    }

    /**
     * Used only when both the action container and the background bar are visible. The container
     * animates to GONE with that bar.
     */
    private void hideBgBar() {
        if (actionContainer.getVisibility() == View.VISIBLE && bgBarContainer.getVisibility() == View.VISIBLE) {
            AnimUtils.toggleWithChild(actionContainer, View.GONE, bgBarContainer);
        }
    }

    /**
     * Reopens a saved story by its create-time id.
     */
    public static void startWithSavedStoryId(Activity activity, long storyId) {
        Intent intent = new Intent(activity, PosterComposeActivity.class);
        intent.putExtra("saved_story_id", storyId);
        activity.startActivity(intent);
    }

    private void onFilterBarClosed() {
    }

    /**
     * Starts from photo ids only. initIntentData picks a random template with one mask per id.
     */
    public static void startWithCollageIds(Activity activity, ArrayList<String> collageIds) {
        Intent intent = new Intent(activity, PosterComposeActivity.class);
        intent.putStringArrayListExtra("CollageIds", collageIds);
        activity.startActivity(intent);
    }

    private void hideFilterDetail() {
        AnimUtils.slideVisibility(filterDetailView, View.INVISIBLE);
    }

    /**
     * Turns each URL string into a Uri, covering both content URIs and file paths. The bitmaps are
     * loaded at size level 4 with this activity as listener, and the result arrives in
     * onTaskFinished. Errors are only logged, which leaves the chain for this page stopped.
     */
    private void startPhotoSelector(final List<String> paths) {
        try {

            showProgress(false, 0);

            ArrayList<Uri> savedUris = new ArrayList<>();

            for (int i = 0; i < paths.size(); i++) {
                Uri url = Uri.parse(paths.get(i));
                savedUris.add(url);
            }

            photoSelectorTask = new OrientedBitmapLoadTask();
            photoSelectorTask.setListener(this);
            photoSelectorTask.setUris(savedUris);
            photoSelectorTask.setTargetSize(ScreenSizeHelper.getSizeForLevel(4));
            photoSelectorTask.execute(new ArrayList[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the filter bar with its container only while the bar is visible.
     */
    private void hideFilterBar() {
        if (lsqFilterBar.getVisibility() != View.VISIBLE) {
            return;
        }

        AnimUtils.toggleWithChild(lsqFilterBar, View.INVISIBLE, filterViewContainer);
        onFilterBarClosed();
    }

    /**
     * Passes true only when neither the sticker layer nor the poster has a selection. Failures
     * such as a missing fragment are only logged.
     */
    private void updatePageScrollMode() {

        PosterComposeFragment composeFragment = getCurrentPosterFragment();

        try {
            boolean pageScroll = !composeFragment.stickerView().hasSelection() && !composeFragment.posterView().hasAnySelection();
            viewPager.setOnlyPageScroll(pageScroll);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background bar closes through hideBgBar. Otherwise the visible child is closed, the
     * sticker bar if shown or else the text panel.
     */
    private void hideToolPanels() {
        if (actionContainer.getVisibility() == View.VISIBLE) {
            if (bgBarContainer.getVisibility() == View.VISIBLE) {
                hideBgBar();
            } else {
                ViewGroup group = stickerBarContainer.getVisibility() == View.VISIBLE ? stickerBarContainer : textFunctionView;
                AnimUtils.toggleWithChild(actionContainer, View.INVISIBLE, group);
            }
        }
        mode = MODE_NONE;
    }

    /**
     * Captures a new snapshot when called with true. The sample is taken only when touchPoint is
     * inside the bitmap, and the picked colour is copied to the flag, the bubble and the
     * add-swatch button.
     */
    private void updateStrawColor(boolean isFirstPoint) {
        if (isFirstPoint) {
            //取当前页面图像
            posterBitmap = getCurrentPosterFragment().captureComposeView();
        }
        if (touchPoint[0] < posterBitmap.getWidth() && touchPoint[1] < posterBitmap.getHeight()) {
            strawColor = posterBitmap.getPixel(touchPoint[0], touchPoint[1]);
            flagStrawView.setFillColor(strawColor);
            flagStrawView.invalidate();

            strawBubbleView.setFillColor(strawColor);
            strawBubbleView.invalidate();

            btnSelectStrawColor.setFillColor(strawColor);
            btnSelectStrawColor.invalidate();
        }
    }

    private void hideStickerBar() {
        if (actionContainer.getVisibility() != View.VISIBLE || stickerBarContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        AnimUtils.toggleWithChild(actionContainer, View.INVISIBLE, stickerBarContainer);
    }

    /**
     * Commits and hides any open text input even when the panel itself is already closed.
     */
    private void hideTextBar() {
        if (currentTextStickerView() != null && currentTextStickerView().isInputShowing()) {
            currentTextStickerView().commitInputText();
            currentTextStickerView().hideInput();
        }
        if (actionContainer.getVisibility() != View.VISIBLE || textFunctionView.getVisibility() != View.VISIBLE) {
            return;
        }
        AnimUtils.toggleWithChild(actionContainer, View.INVISIBLE, textFunctionView);
    }

    /**
     * The three main tool buttons share mainClickListener, which dispatches by view id.
     */
    private void initBottomButtons() {
        btnBg = findViewById(R.id.btn_bg);
        btnSticker = findViewById(R.id.btn_sticker);
        btnText = findViewById(R.id.btn_text);

        btnBg.setOnClickListener(mainClickListener);
        btnSticker.setOnClickListener(mainClickListener);
        btnText.setOnClickListener(mainClickListener);
    }

    /**
     * The reset button restores the template's own background through toolbarClickListener.
     */
    private void initBgBar() {
        bgBarContainer = findViewById(R.id.lsq_bg_bar);
        bgBarView = findViewById(R.id.view_bg_bar);
        bgBarView.setBGSelectListener(this);

        btnReset = findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(toolbarClickListener);
    }

    /************************************************  相关接口 *****************************************************************/

    @Override
    public void onStickerSelected(StickerInfo info) {
        useSticker(info);
    }

    @Override
    public void onTaskStarted(int amount) {
        LogUtil.log("PosterComposeActivity StartProcessing");
    }

    @Override
    public void onColorChanged(int color) {
        if (isDestroyed()) {
            return;
        }
        PosterComposeFragment composeFragment = getCurrentPosterFragment();
        if (composeFragment.posterView() != null) {
            composeFragment.posterView().setBackgroundColor(color);
        }
    }

    @Override
    public void onCloseClicked() {
        setTemplateVisible(false);
    }

    @Override
    public void onBgBarCloseRequested() {
        hideBgBar();
    }

    @Override
    public void onPosterSelected(TPhotoComposeInfo composeInfo) {
        if (composeInfo != null) {
            //防止重复点击
            if (clickLocked) {
                return;
            }
            clickLocked = true;
            uiHandler.postDelayed(unlockRunnable, 500);
            setTemplateVisible(false);
            lyEmpty.setVisibility(View.GONE);
            addStoryPage(composeInfo);
            TStoryItemPage lastPage = storyInfo.getLastPage();
            if (lastPage == null) {
                return;
            }
            PosterComposeFragment composeFragment = PosterComposeFragment.newInstance(lastPage,
                    storyInfo.getStoryPages().size() - 1);
            pagerAdapter.addFragment(composeFragment);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(storyInfo.getStoryPages().size() - 1, true);
        }
    }

    @Override
    public void onDecorateEdit(DecorateRender didSelectedDecorate) {
        //显示文本面板
        LogUtil.log("didTextDecorateSelected");
        if (didSelectedDecorate instanceof DecorateTextRender) {
            showTextPanel();
            setTextEditing(false);
            showTextFontPanel();
            String filename = ((DecorateTextRender) didSelectedDecorate).getFontFamily();
            TextFontInfo info = FontLoader.getInstance().findFontByFileName(filename);
            if (info != null) {
                fontScrollView.setSelectedByFileName(info.fontFileName);
            }
            currentTextStickerView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextureChosen(PatternInfo info) {
        if (info.isVip && !VipChecker.isVip(this)) {
            SubscriptionActivity.start(this);
            return;
        }
        PosterComposeFragment composeFragment = getCurrentPosterFragment();
        if (composeFragment.posterView() != null){
            composeFragment.posterView().setBackgroundBitmap(info);
        }
    }

    @Override
    public void onTextStickerChosen(TextStickerView selectedView) {
        LogUtil.log("didTextStickerSelected");
        //同步文字样式到工具栏
        if (selectedView != null) {
            fontScrollView.setSelectedByFileName(selectedView.getFontInfo().fontFileName);
            fontStyleAlignView.setTextAlign(selectedView.getTextAlign());
            fontSizeSpacingView.setFontSize(selectedView.getTextSize());
            fontSizeSpacingView.setLetterSpacing(selectedView.getLetterSpacing());
            fontSizeSpacingView.setLineSpacing((int) selectedView.getLineSpacingAdd());
            fontColorView.updateSelection(selectedView.getTextColor(), selectedView.getCurColorFrom());
        }

        updatePageScrollMode();
    }

    @Override
    public void onDownloadResult(boolean checked, int index) {

    }

    @Override
    public void onLetterSpacingChanged(float adjustment) {
        if (currentTextStickerView().hasSelection()) {
            currentTextStickerView().setTextLetterSpacing(adjustment);
        }
    }

    @Override
    public void onStrawClick() {
        straw_isBackground = true;
        enterStrawMode();
    }

    @Override
    public void onTaskProgress(int progress) {

    }

    /**
     * Page chosen in the preview. The pager jumps to it and the preview closes.
     */
    @Override
    public void onPageSelected2(int index) {
        viewPager.setCurrentItem(index);
        hidePreview();
    }

    @Override
    public void onLineSpacingChanged(float adjustment) {
        if (currentTextStickerView().hasSelection()) {
            currentTextStickerView().setTextLineSpacing(adjustment);
        }
    }

    @Override
    public void onEyeDropRequested() {
        straw_isBackground = false;
        enterStrawMode();
    }

    /*************************************************************************************************************/
    @SuppressLint("ClickableViewAccessibility")
    public void enterStrawMode() {
        //首次取色
        updateStrawColor(true);
        //清理选中颜色
        clearStrawSelection();

        showStrawPanel();
        strawTouchContainer.post(new Runnable() {
            @Override
            public void run() {
                //计算偏移量
                int originX = (strawTouchContainer.getWidth() - posterBitmap.getWidth()) / 2;
                int originY = (strawTouchContainer.getHeight() - posterBitmap.getHeight()) / 2;
                final int maxX = posterBitmap.getWidth() + originX - 1;
                final int maxY = posterBitmap.getHeight() + originY - 1;

                strawTouchContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        //边界处理
                        if (x < originX) {
                            x = originX;
                        }
                        if (x > maxX) {
                            x = maxX;
                        }
                        if (y < originY) {
                            y = originY;
                        }
                        if (y > maxY) {
                            y = maxY;
                        }
                        touchPoint[0] = x - originX;
                        touchPoint[1] = y - originY;
                        updateStrawColor(false);
                        // The picker is drawn 30 dp left of and 81 dp above the touch, so it does
                        // not sit under the finger.
                        x = x - DensityUtil.dp2px(30);
                        y = y - DensityUtil.dp2px(81);

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) strawGroup.getLayoutParams();
                        layoutParams.setMargins(x, y, 0, 0);
                        strawGroup.setLayoutParams(layoutParams);
                        strawGroup.requestLayout();
                        return true;
                    }
                });
                //自触摸处理
                simulateTouch(strawTouchContainer, strawTouchContainer.getWidth() / 2f, strawTouchContainer.getHeight() / 2f);
            }
        });

    }

    @Override
    public void onSizeChanged(final int w, int h) {
        if (pagerAdapter == null) {
            return;
        }
        if (getCurrentPosterFragment() == null && !isEditingTitle) {
            return;
        }
        if (w > 500) { //键盘弹出
            if (isEditingTitle) {
                return;
            }
            // Remembers the real height, for example 800, so later placeholders match the
            // keyboard.
            keyboardHeight = w;
            adjustKeyboardMargin();
            showKeyboardArea();
            currentTextStickerView().showInput();
        } else {
            if (isEditingTitle) {
                etTitle.setFocusable(false);
                etTitle.setFocusableInTouchMode(false);
                etTitle.setVisibility(View.INVISIBLE);
                tvTitle.setText(storyInfo.getStoryName());
                tvTitle.setVisibility(View.VISIBLE);
                isEditingTitle = false;
                maskTouchIntercept.setVisibility(View.INVISIBLE);
                return;
            }
            keyboardContainer.setVisibility(View.GONE);
            ivTextInput.setSelected(false);
            switch (toolbarIndex) {
                case 0:
                    ivTextFont.setSelected(true);
                    fontContainer.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ivTextStyleAlign.setSelected(true);
                    fontStyleAlignContainer.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ivTextSizeSpacing.setSelected(true);
                    fontSizeSpacingContainer.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ivTextColor.setSelected(true);
                    fontColorContainer.setVisibility(View.VISIBLE);
                    break;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            viewPager.requestLayout();
            if (currentTextStickerView() != null) {
                if (currentTextStickerView().hasSelection()) {
                    currentTextStickerView().commitInputText();
                    currentTextStickerView().hideInput();
                }
            }
        }
    }


    /**
     * Stops the animation and hides the loader. It returns early only when the animation view was
     * never found.
     */
    public void hideLoading() {
        if (lottieStoryLoadingView != null) {
            lottieStoryLoadingView.cancelAnimation();
            loadingContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onColorChanged(int newColor, int from) {
        if (currentTextStickerView().hasSelection()) {
            currentTextStickerView().applyTextColor(newColor, from);
        }
    }

    @Override
    public void onFilterClicked(int index, boolean used) {
        if (used) {
            hideFilterDetail();
            applyFilterAt(index);
        }
    }

    @Override
    public void onFilterUsed(int index) {
        hideFilterDetail();
    }

    @Override
    public void onRefresh() {
        StickerLibActivity.launch(this);
    }

    @Override
    public void onFilterSelected(FilterInfo filterInfo, int filterMode) {
        PosterComposeFragment fragment = getCurrentPosterFragment();
        if(filterMode == 0){
            fragment.setFilter(filterInfo);
            filterSeekBar.setEnable(false);
            return ;
        }

        filterSeekBar.setEnable(true);


        if(filterInfo != null){
            if(fragment.getCurrentFilter() != filterInfo){
                float level = filterInfo.getFilterLevel();
                filterSeekBar.setProgress((int)(level * 100));
                currentFilter = filterInfo;
                fragment.applyFilterInBackground(currentFilter);
            }
        }

    }

    @Override
    public void onTaskFinished(ArrayList<Bitmap> processedBitmaps, int amount) {
        HashMap<Integer, Bitmap> filterImages = new HashMap<>();
        HashMap<Integer, Bitmap> sourceImages = new HashMap<>();
        for (int i = 0; i < processedBitmaps.size(); i++) {
            int uriPos = storyInfo.getPage(storyPageIndex).imageUriList.get(i).iindex;
            filterImages.put(uriPos, processedBitmaps.get(i));
            sourceImages.put(uriPos, processedBitmaps.get(i));
        }

        //添加到缓存
        CacheManager.getInstance().addBitmapMaps(filterImages, sourceImages);
        // After the last page, filtering starts. Otherwise loading moves on to the next page.
        if (storyPageIndex >= storyInfo.getStoryPages().size() - 1) {
            startApplyFilters();
        } else {
            storyPageIndex++;
            loadNextStoryPage();
        }
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        if (currentTextStickerView().hasSelection()) {
            currentTextStickerView().setTextSize(fontSize);
        }
    }

    /**
     * Sizes the placeholder that stands in for the keyboard and shows it.
     */
    public void showKeyboardArea() {
        keyboardContainer.getLayoutParams().height = keyboardHeight;
        keyboardContainer.requestLayout();
        keyboardContainer.setVisibility(View.VISIBLE);
    }

    /**
     * isSave shows the percentage text used while exporting. Downloads and photo loading show only
     * the animation.
     */
    public void showProgress(boolean isSave, int progress) {
        try {
            loadingContainer.setVisibility(View.VISIBLE);
            if (!lottieStoryLoadingView.isAnimating()) {
                lottieStoryLoadingView.playAnimation();
            }
            tvStoryProgress.setVisibility(isSave ? View.VISIBLE : View.GONE);
            tvStoryProgress.setText(progress + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭文字底部工具栏
     */
    @Override
    public void onCloseRequested() {
        hideTextBar();

    }

    @Override
    public void onPhotoMaskAction(int mask) {


        LogUtil.log("didPhotoEditClicked");
        Analytics.logEvent("compose_filter_clicked");
        try {
            PosterComposeFragment composeFragment = getCurrentPosterFragment();
            if (composeFragment != null && composeFragment.getFilterIds() != null) {
                Integer filterIndex = composeFragment.getFilterIds().get(mask);
                if(filterIndex != null ){
                    filterScrollView.setSelectInfoId(filterIndex);
                    currentFilter = FilterManager.getInstance().findFilterById(filterIndex);
                }

                filterScrollView.setFilterThumbData(composeFragment.getSelectedBitmap());
                float level = composeFragment.getFilterLevel();
                filterSeekBar.setProgress((int)(level * 100));
                filterSeekBar.setEnable(currentFilter != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            filterScrollView.setSelectInfoId(0);
        }

        showFilterBarView();
    }


    @Override
    public void onStickerActive(boolean isNone) {
        LogUtil.log("didStickerSelected");
        updatePageScrollMode();
        hideTextBar();

        hideFilterBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("onActivityResult resutltCode = " + resultCode);
        if (resultCode != RESULT_OK) {
            return;
        }
        //转发给当前页面Fragment
        try {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.log("onActivityResult");
    }

    @Override
    public void onBackPressed() {
        if (previewContainer.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            hidePreview();//关闭预览
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_compose);

        initIntentData();
        initViews();
        checkResetState();
        loadNextStoryPage();
        if (savedInstanceState != null) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingHelper.release();

        if (photoSelectorTask != null) {
            photoSelectorTask.setListener(null);
        }

        CacheManager.getInstance().clearAll();
        if (pagerAdapter != null) {
            pagerAdapter.clearFragments();
            pagerAdapter = null;
        }

        if (viewPager != null) {
            viewPager = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClicked();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        loadingHelper.attach(null);

        //保存当前story
        if (storyInfo == null || storyInfo.getStoryPages().size() == 0) {
            return;
        }

        List<TStoryItemPage> emptyList = new ArrayList<>();
        for (int k = 0; k < storyInfo.getStoryPages().size(); k++) {
            TStoryItemPage storyItemPage = storyInfo.getStoryPages().get(k);
            if (storyItemPage.composeInfo == null) {
                emptyList.add(storyInfo.getStoryPages().get(k));
            }
        }

        //移除空值
        if (emptyList.size() > 0) {
            storyInfo.getStoryPages().removeAll(emptyList);
        }

        if (storyInfo.getStoryPages().size() <= 0) {
            return;
        }
        //取第一张可用图片作为封面
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            PosterComposeFragment composeFragment = pagerAdapter.fragments.get(i);
            String filePath = composeFragment.getTempImagePath();
            if (!TextUtils.isEmpty(filePath)) {
                storyInfo.setStoryCover(filePath);
                break;
            }
        }

        StorySavedInfoManager.getInstance().saveStory(storyInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadingHelper.attach(this);
        if (stickerPageScrollView != null) {
            stickerPageScrollView.refreshStickers();
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectIndex", selectIndex);
    }

    @Override
    public void onCategorySelected(StickerCategoryInfo categoryInfo) {
        showStickerBar();
    }

    @Override
    public void onPanelClosed() {
        resetToolbarState();
    }

    @Override
    public void onTextStickerEdit(TextStickerView selectedView) {
        if (selectedView != null) {
            mode = MODE_TEXT;
            setTextEditing(true);
            showTextPanel();
        }
    }

    @Override
    public void onStickerClick(StickerInfo info) {
        if (info.isVip && !VipChecker.isVip(this)) {
            SubscriptionActivity.start(this);
            return;
        }
        useSticker(info);
    }


    /**************************  Event Listener ********************************************************************/

    /**
     * 字体选择时回调
     *
     * @param fontInfo
     */
    @Override
    public void onFontSelected(final TextFontInfo fontInfo) {
        if (fontInfo != null && fontInfo.isVip && !VipChecker.isVip(App.getAppContext())) {
            SubscriptionActivity.start(this);
            return;
        }

        if (fontInfo != null && currentTextStickerView() != null) {
            if (currentTextStickerView().hasSelection()) {
                currentTextStickerView().setTextFontInfo(fontInfo);
            }

            //上传日志
            try {
                Analytics.logEvent("Text_Sticker_Font",
                        "FontName",
                        String.valueOf(fontInfo.displayName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 文字对齐变化回调
     *
     * @param itemId 变化
     */
    @Override
    public void onStyleChanged(int itemId) {
        // Item 22 gives normal alignment, 23 gives opposite alignment, and any other id gives
        // centre.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        switch (itemId) {
            case 22:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 23:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        if (currentTextStickerView().hasSelection()) {
            currentTextStickerView().setTextAlign(alignment);
        }
    }

    /********************* Listener ******************************/
    private SingleClickListener toolbarClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == btnTextClose.getId()) {
                if (currentTextStickerView() != null) {
                    currentTextStickerView().commitInputText();
                    currentTextStickerView().hideInput();
                }
                //底部工具栏相关状态更新
                resetToolbarState();
            } else if (v.getId() == btnTextFont.getId()) {
                showTextFontPanel();
            } else if (v.getId() == btnTextStyleAlign.getId()) {
                showTextStylePanel();
            } else if (v.getId() == btnTextSizeSpacing.getId()) {
                showTextSizePanel();
            } else if (v.getId() == btnTextColor.getId()) {
                showTextColorPanel();
            } else if (v.getId() == btnTextAdd.getId()) {
                addTextSticker();
            } else if (v.getId() == btnTextInput.getId()) {
                showTextInputPanel();
            } else if (v.getId() == R.id.btn_filter_close) {
                getCurrentPosterFragment().posterView().clearSelection();
                updatePageScrollMode();
                hideFilterBar();
            } else if (v.getId() == R.id.btn_filter) {
                //显示第1个view
                btnFilter.setSelected(true);
                btnEffect.setSelected(false);
                btnAdjust.setSelected(false);
                indiFilter.setVisibility(View.VISIBLE);
                indiEffect.setVisibility(View.INVISIBLE);
                indiAdjust.setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.btn_effect) {
                //显示第2个view
                btnFilter.setSelected(false);
                btnEffect.setSelected(true);
                btnAdjust.setSelected(false);

                indiFilter.setVisibility(View.INVISIBLE);
                indiEffect.setVisibility(View.VISIBLE);
                indiAdjust.setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.btn_adjust) {
                //显示第3个view
                btnFilter.setSelected(false);
                btnEffect.setSelected(false);
                btnAdjust.setSelected(true);

                indiFilter.setVisibility(View.INVISIBLE);
                indiEffect.setVisibility(View.INVISIBLE);
                indiAdjust.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.btn_reset) {
                getCurrentPosterView().resetBackgroundToTemplate();
            }
        }
    };

    @Override
    public void onPosterTouchStart() {
        hideFilterDetail();
        getCurrentPosterFragment().posterView().clearSelection();
    }

    @Override
    public void onMaskSelected(PosterMaskView mask) {
        updatePageScrollMode();
    }

    /**
     * Main button click dispatcher
     */
    private SingleClickListener mainClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackClicked();
                    break;
                case R.id.btn_save:
                    if (pagerAdapter.getCount() == 0){
                        return;
                    }
                    saveStory();
                    Analytics.logEvent("compose_save_clicked");
                    break;
                case R.id.btn_preview:
                    showPreview();
                    break;
                case R.id.btn_sticker:

                    if (pagerAdapter.getCount() == 0){
                        return;
                    }

                    showStickerPanel();
                    Analytics.logEvent("compose_sticker_clicked");
                    break;
                case R.id.btn_text:

                    if (pagerAdapter.getCount() == 0){
                        return;
                    }
                    showTextTool();
                    Analytics.logEvent("compose_text_clicked");
                    break;
                case R.id.btn_edit:
                    if (pagerAdapter.getCount() == 0){
                        return;
                    }
                    toggleDeleteBar();
                    Analytics.logEvent("compose_edit_clicked");
                    break;
                case R.id.btn_add_page:
                    addPage();
                    Analytics.logEvent("compose_add_page_clicked");
                    break;
                case R.id.btn_bg:
                    if (pagerAdapter.getCount() == 0){
                        return;
                    }
                    onBgClicked();
                    Analytics.logEvent("compose_bg_clicked");
                    break;

                case R.id.btn_page_del:
                    deletePage();
                    Analytics.logEvent("compose_del_page_clicked");
                    break;
            }
        }
    };

    /**
     * Debounce flag for onPosterSelected. unlockRunnable clears it through uiHandler 500 ms after
     * a page is accepted.
     */
    private boolean clickLocked = false;
    private Handler uiHandler = new Handler();
    private Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            clickLocked = false;
        }
    };

    /**
     * Keeps fragments in an explicit list that is index-aligned with storyInfo's pages.
     * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged rebuilds every page and
     * inserts and removals show in the right order.
     */
    public static class StoryPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<PosterComposeFragment> fragments;

        public StoryPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(PosterComposeFragment fragment) {
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
            fragments.add(fragment);
        }

        @Override
        public int getItemPosition(@NotNull Object object) {
            return PagerAdapter.POSITION_NONE; // sort of refresh
        }

        public void clearFragments() {
            if (fragments != null) {
                fragments.clear();
            }
        }

        /**
         * Returns null only when the list is empty. Any other index outside the list throws.
         */
        public PosterComposeFragment getFragment(int pos) {
            if (fragments == null || fragments.size() == 0) {
                return null;
            }
            return fragments.get(pos);
        }

        /**
         * Out-of-range positions are ignored. Later fragments get their page index decreased by
         * one, so after removing index 1 of four, the old indexes 2 and 3 become 1 and 2.
         */
        public void removeFragment(int position) {
            if (fragments == null || fragments.size() <= position) {
                return;
            }
            fragments.remove(position);
            for (int i = position; i < fragments.size(); i++) {
                fragments.get(i).setPageIndex(i);
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
