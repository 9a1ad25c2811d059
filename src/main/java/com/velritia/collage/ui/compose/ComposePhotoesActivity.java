/*
 * Runs the collage editor. The photo URIs passed in the "CollageIds" extra are decoded on a
 * background load task, then laid into a ComposeCollageFragment sized for a chosen aspect ratio,
 * and the user switches between layout, edge, background, filter, text and sticker panels. The int
 * mode and the actionHidden flag together decide which panel is up; resetPanels and handleBack
 * bring the screen back to MODE_NONE. Two parallel bitmap lists are kept: unfiltered sources and
 * the displayed copies. Filters run on one worker thread and their results are posted back to the
 * UI thread. Saving draws text and image stickers onto the fragment's output bitmap on a new
 * thread, writes the file and opens the share screen.
 */
package com.velritia.collage.ui.compose;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.litetools.ad.view.NativeView;
import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterItemListener;
import com.velritia.collage.filter.FilterJsonParser;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.stickers.activity.StickerLibActivity;
import com.velritia.collage.stickers.helpr.StickerCategoryParser;
import com.velritia.collage.stickers.helpr.StickerDownloader;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.stickers.view.StickerPageDelegate;
import com.velritia.collage.stickers.view.StickerPageScrollView;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.filter.view.CVFilterFolderScrollView;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.custom.text.TextFontScrollView;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.custom.text.TextStickerView;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.OrientedBitmapLoadTask;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.AnimUtils;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.FitPrefs;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.ui.ProgressUtil;
import com.velritia.collage.util.ui.ScreenSizeHelper;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.ImageCollageView;
import com.velritia.collage.view.TextButton;
import com.velritia.collage.view.compose.ComposeInfoUtil;
import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collage.view.compose.ComposeModuleCornerView;
import com.velritia.collage.view.compose.ComposeModuleFramesView;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;
import com.wang.avi.AVLoadingIndicatorView;

import analytics.Analytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;

/**
 * The activity is the listener for the collage fragment, handle view, filter, text, sticker and
 * pattern views. Most UI events therefore arrive as the overridden callbacks below and end up
 * changing the shared mode field and the panel visibility.
 */
public class ComposePhotoesActivity extends BaseActivity implements
        ComposeModuleFramesView.RatioSelectListener,
        ComposeModuleCornerView.CornorChangeListener,
        ComposeModuleBgView.BgChangeListener,
        OrientedBitmapLoadTask.LoadListener,
        FilterItemListener,
        ImageCollageView.CollageListener,
        TextStickerComposeView.ComposeDelegate,
        TextFontScrollView.OnFontSelectedListener,
        StickerPageDelegate,
        CVFilterFolderScrollView.FilterFolderListener,
        FilterDetailItemView.FilterDetailListener,
        CollageHandleView.OnHandleActionListener,
        CollageBGScrollView.PatternSelectListener,
        PatternGroupScrollView.PatternItemClickListener
{
    static final String TAG = "ComposePhotoesActivity";
    /**
     * Values for the mode field. One panel mode is active at a time. MODE_NONE means no panel is
     * open, and only then does touching a photo show the floating tool bar (see
     * onTouchStateChanged).
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_FILTER = 1;
    private static final int MODE_STICKER = 2;
    private static final int MODE_TEXT = 3;
    private static final int MODE_LAYOUT = 4;
    private static final int MODE_EDGE = 5;
    private static final int MODE_BACKGROUND = 6;

    private AVLoadingIndicatorView loadingIndicator;
    private RelativeLayout textFunctionView;
    private TextStickerComposeView textStickerView;
    private ColorScrollView textColorScrollView;
    /**
     * The current text style is cached here rather than read back from the sticker view, and
     * selectTextColorType and refreshTextControls restore the controls from it. strokeWidth holds
     * raw seek bar progress and is divided by 5 before it reaches the sticker. shadowProgress runs
     * 0..100 and becomes an offset of -10..10.
     */
    private int textColor;
    private int strokeWidth;
    private int strokeColor;
    private int shadowColor;
    private int shadowProgress;
    private FrameLayout btnTextClose, btnTextInput, btnTextColor, btnTextFont, btnTextAdd;
    private ImageView fontColorButton, strokeColorButton, shadowColorButton;
    private TextSeekBar shadowSeekBar, strokeSeekBar;
    private TextFontScrollView fontScrollView;
    private FrameLayout fontContainer;
    private LinearLayout colorContainer;

    private ImageView btnTextBgColor;
    private FrameLayout textBgColorView;
    private FrameLayout textBgBackButton;
    private ColorScrollView textBgColorScrollView;
    private CollageBGScrollView textBgPageView;
    private PatternGroupScrollView textBgGroupView;
    private LinearLayout textBgContainer;

    /**
     * Screen position of the last pattern-group click. It is reused as the centre of the circular
     * reveal when the text background panel opens and closes, and it starts at the origin.
     */
    private int[] lastClickPosition = new int[]{0,0};

    private FrameLayout filterBackButton;
    private FrameLayout subFilterContainer;
    private CVFilterScrollView filterScrollView;
    private CVFilterFolderScrollView filterGroupScrollView;
    private TextSeekBar filterSeekBar;
    private FilterDetailItemView filterDetailView;

    private StickerComposeView stickerComposeView;
    private StickerPageScrollView stickerPageScrollView;
    private FrameLayout stickerBar;

    private FrameLayout collageLayout;
    private FrameLayout stickerTextFrame;

    private FrameLayout actionContainer;
    private FrameLayout filterBar;
    private FrameLayout previousButton, nextButton;
    private FrameLayout handleViewContainer;
    private CollageHandleView collageHandleView;

    private FrameLayout floatToolBar;
    private LinearLayout bottomActionLayout;

    private FrameLayout closeButton;// closes the current panel

    private FrameLayout filterConfigView;

    private final String fragmentTag = "CollageFragment";

    private NativeView nativeAdView;

    /**
     * Pixel size of the collage canvas as set by layoutCollageSize. It is passed to the fragment
     * as the canvas size, and collageHeight is checked against the screen height in
     * updateCollageScale.
     */
    public int collageWidth;
    public int collageHeight;
    /**
     * Ratio index understood by setRatioByType (0..11). setupCollageFragment compares the incoming
     * type against it to tell whether the ratio changed.
     */
    public int ratioType = 0;
    private final int topOffset = 60;
    private final int bottomOffset = 70;
    private int sideSpace = 50;

    /**
     * Usable screen height in dp, computed once in initViews as screen height minus bottomOffset
     * and sideSpace. For example, an 800dp screen gives 800 - 70 - 50 = 680dp.
     */
    private int contentHeight = 0;

    private PatternInfo selectedBgPattern;
    private ComposeMode composeMode = ComposeMode.collageFrame;

    private int mode = MODE_NONE;

    /**
     * Displayed images, one per photo, possibly filtered. originBitmaps at the same index holds
     * the unfiltered source, and every filter run starts from it, so a second filter replaces the
     * first instead of stacking on it.
     */
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private List<Bitmap> originBitmaps = new ArrayList<Bitmap>();

    private ArrayList<String> collageIds;
    private ComposeCollageFragment collageFragment;

    /**
     * Slot being replaced when a picked photo arrives. onTaskFinished refreshes it from the
     * fragment's selection, and -1 means no slot.
     */
    private int selectIndex = -1;
    /**
     * Snapshot of the collage taken when Next is tapped. Stickers are drawn into it on the save
     * thread, and it is recycled if saving produced no file.
     */
    private Bitmap saveBitmap = null;
    /**
     * URI string of a replacement photo, held until the load finishes so that collageIds can be
     * updated at the replaced slot.
     */
    private String pendingPath;
    /**
     * Filter strength from 0 to 1, taken as seek bar progress / 100 and passed to every filter
     * run.
     */
    private float filterLevel = 1.0f;
    private TPhotoCollageComposeInfo currentComposeInfo;
    private FilterInfo currentFilter;
    private ArrayList<FilterGroup> filterGroups = new ArrayList<FilterGroup>();
    /**
     * Maps a photo index to the id of the filter last applied to it, so the filter list can
     * preselect it. Key 0 is seeded with 0 in initData, so showFilterGroup can read it before any
     * filter has run.
     */
    private HashMap<Integer, Integer> filterIdMap = new HashMap<Integer, Integer>();
    /**
     * One worker thread, so filter jobs run strictly in the order they were queued; a later
     * strength change always finishes after an earlier one. onDestroy shuts it down.
     */
    private final ExecutorService filterExecutor = Executors.newSingleThreadExecutor();
    private int textColorType = 0;// 0: text color, 1: stroke, 2: shadow
    private ArrayList<StickerCategoryInfo> stickerCategories = new ArrayList<StickerCategoryInfo>();
    /**
     * The recent-sticker category. It is put first in the recommended list, and newly downloaded
     * stickers are inserted at its front.
     */
    private StickerCategoryInfo defaultStickerCategory = null;

    com.velritia.collage.ui.photoselector.OrientedBitmapLoadTask photoLoadTask;
    com.velritia.collage.ui.photoselector.OrientedBitmapLoadTask pickLoadTask;

    /**
     * actionHidden is true while the handle view's action container is not shown. showCollageMode
     * and showActionBar each return early unless the flag is in the opposite state, so repeated
     * calls do nothing. replacingImage tells onTaskFinished whether a result is one replacement or
     * the initial set.
     */
    private boolean actionHidden = false;
    private boolean replacingImage = false;
    private boolean firstFloatBarShow = true;
    private boolean hasExtraSpace = false;

    /**
     * Paired by index with iconResIds. The index becomes the tag that bottomActionListener
     * switches on, so reordering either array changes which action a button starts.
     */
    private final int[] titleResIds = new int[]{
            R.string.collage_styles,
            R.string.collage_edge,
            R.string.lsq_edit_entry_filter,
            R.string.backgrounds,
            R.string.lsq_edit_text_title,
            R.string.lsq_edit_entry_sticker
    };

    private final int[] iconResIds = {
            R.mipmap.btn_collage,
            R.mipmap.btn_border,
            R.mipmap.lsq_style_default_edit_icon_filter,
            R.mipmap.btn_background_color,
            R.mipmap.lsq_style_default_edit_icon_text,
            R.mipmap.lsq_style_default_edit_icon_sticker
    };

    /**
     * initData must run before initViews, because initViews builds the filter folder view from
     * filterGroups and the text seek bars from shadowProgress and strokeWidth, all of which
     * initData sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);
        initData();
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                collageIds = extras.getStringArrayList("CollageIds");
            }
        }

        // With no URIs there is nothing to edit, so the screen finishes. The return also skips
        // setDataByCount below, which reads collageIds.size().
        if (collageIds != null && collageIds.size() > 0){
            loadPhotos();
        } else {
            Toast.makeText(this,"No photo to show",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The handle view is sized by the number of URIs rather than by decoded bitmaps, since
        // decoding is still running at this point.
        collageHandleView.setDataByCount(collageIds.size());
    }

    /**
     * The listeners on both load tasks are cleared so that a task finishing after destruction does
     * not call back into this activity's views. Removal uses commitAllowingStateLoss because state
     * has already been saved by this stage.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        removeComposeFragment();
        // shutdown stops new filter jobs from being accepted; a job already queued or running
        // still completes.
        filterExecutor.shutdown();

        if (pickLoadTask != null) {
            pickLoadTask.setListener(null);
        }

        if (photoLoadTask != null) {
            photoLoadTask.setListener(null);
        }


        if (bitmaps != null) {
            bitmaps.clear();
        }

        if (originBitmaps != null) {
            originBitmaps.clear();
        }
    }

    /**
     * Back first closes whatever is open (handleKeyBack). Only when that reports nothing to close
     * does the exit dialog appear. Every other key returns false so default handling continues.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleKeyBack()) {
                return true;
            }
            showExitDialog();
            return true;
        }
        return false;
    }
    /**
     * Filter groups can be downloaded on another screen, so the folder list is refreshed each time
     * the activity comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (filterGroupScrollView != null) {
            filterGroupScrollView.notifyGroupsChanged();
        }
    }



    /**
     * Stores the URIs, image count, selection and canvas size. composePhotoType is written only
     * when a collage fragment exists.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        LogUtil.log("onSaveInstanceState..");
        savedInstanceState.putStringArrayList("CollageIds", collageIds);
        savedInstanceState.putInt("imagesCounts", bitmaps.size());
        savedInstanceState.putInt("selectIndex", selectIndex);
        savedInstanceState.putInt("collageViewWidth", collageWidth);
        savedInstanceState.putInt("collageViewHeight", collageHeight);

        if (collageFragment != null) {
            savedInstanceState.putString("composePhotoType", "module");
        }
    }

    /**
     * Any non-OK result is ignored before data is touched, so each branch below can assume the
     * picker returned something.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.log("onActivityResult resutltCode:" + resultCode);

        if( resultCode != RESULT_OK) {
            return ;
        }

        LogUtil.log("onActivityResult --------------------");

        // A result carrying GroupId scrolls the folder list to that group and opens its filters.
        // The folder list is refreshed first so a group added on that screen can be found.
        if (requestCode == 1003) {
            filterGroupScrollView.notifyGroupsChanged();

            if (data.hasExtra("GroupId")) {
                int selectGroupId = data.getIntExtra("GroupId", 100);
                filterGroupScrollView.scrollToGroup(selectGroupId);
                showFilterGroup(selectGroupId);
            }
        } else if (requestCode == 1004) {
            if (data.hasExtra("RequestUriString")) {
                String pathString = data.getStringExtra("RequestUriString");
                pendingPath = pathString;
                Uri uri = Uri.parse(pathString);
                addPhotoFromUri(uri);
            }
        } else if (requestCode == 1001 && data != null) {
            int groupKeyId = data.getIntExtra("group_key", 0);
            int rid = data.getIntExtra("rid_key", 0);

            stickerPageScrollView.setSelectedListId(groupKeyId);
            stickerPageScrollView.refreshCategoryIcons();

            StickerInfo sticker = StickerHelper.getInstance().findStickerByResId(rid);
            useSticker(sticker);
        }

        LogUtil.log("onActivityResult");
    }


    /**
     * Builds every panel, starts the remote and bundled config loads and creates the bottom menu.
     * Order matters: the filter folder view and the sticker bar are created before the config
     * loads, because the parsers push their results into those views. initBannerAd runs before any
     * photo finishes loading, and layoutCollageSize depends on that because it reads nativeAdView.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        // Worked example: on a screen 800dp tall, contentHeight = 800 - 70 - 50 = 680dp, which
        // becomes the height budget for the collage.
        contentHeight = ScreenUtil.getScreenHeightDp(this) - bottomOffset - sideSpace;


        // A touch on the outer container clears the selections on photos, text and stickers and
        // hides the float bar. The handler returns false, so the touch still reaches the views
        // beneath.
        FrameLayout mainContainer = (FrameLayout) findViewById(R.id.layout_container);
        // deal with the touch event in containerView
        mainContainer.setOnTouchListener((View v, MotionEvent event) -> onContainerTouch(v,event));

        collageLayout = (FrameLayout) findViewById(R.id.collage_layout);
        stickerTextFrame = (FrameLayout)findViewById(R.id.layout_operation_area);

        nextButton = (FrameLayout) findViewById(R.id.layout_next);
        nextButton.setOnClickListener(nextClickListener);

        previousButton = (FrameLayout) findViewById(R.id.layout_pre);
        previousButton.setOnClickListener((View v) -> onPreviousClicked(v));

        closeButton = (FrameLayout) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(toolbarClickListener);

        handleViewContainer = (FrameLayout) findViewById(R.id.handleview_container);
        collageHandleView = (CollageHandleView) findViewById(R.id.collage_handle_view);
        collageHandleView.setHandleViewListener(this);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi_loading);

        actionContainer = (FrameLayout) findViewById(R.id.layout_action_container);
        // Starts invisible. showActionBar and showFilterBar make it visible, and the two share it
        // by switching which child (handle view or filter bar) is shown.
        actionContainer.setVisibility(View.INVISIBLE);

        filterConfigView = (FrameLayout) findViewById(R.id.filter_config_view);
        filterBar = (FrameLayout) findViewById(R.id.lsq_filter_bar);

        subFilterContainer = (FrameLayout) findViewById(R.id.sub_filter_container);

        initFilterViews();
        initFilterGroupView();
        initFilterDetail();
        initTextViews();
        initStickerView();
        initStickerBar();

        // Remote and bundled configs both go through the same parser, which replaces the whole
        // list, so whichever result is parsed last is what the views show.
        loadFilterConfig();
        loadLocalFilterConfig();
        loadRecommendStickers();
        loadLocalRecommendStickers();
        initFloatToolBar();

        bottomActionLayout = (LinearLayout) findViewById(R.id.ly_bottom_action);
        bottomActionLayout.bringToFront();
        bottomActionLayout.removeAllViews();
        // Button i gets titleResIds[i] and iconResIds[i] and carries i as its tag. Both arrays
        // must keep the same length.
        for (int i = 0; i < titleResIds .length; i++) {

            View v = createMenuButton(titleResIds[i],iconResIds[i]);
            v.setOnClickListener(bottomActionListener);
            v.setTag(i);
            bottomActionLayout.addView(v);
        }

        initBannerAd();

        // Restores the last chosen collage background into the handle view so its picker opens on
        // the saved choice.
        initCollageHandle();
    }
    /**
     * A non-null sticker from the compose view means a sticker became active. A null sticker
     * closes the sticker bar (see onStickerAction).
     */
    private void initStickerView() {
        stickerComposeView = (StickerComposeView) findViewById(R.id.view_stickerview);
        stickerComposeView.setStickerViewActionLisener(info -> this.onStickerAction(info));
    }
    private void onPreviousClicked(View v) {
        showExitDialog();
    }
    /**
     * Loads one photo to replace the selected slot. replacingImage is set before the task starts
     * so onTaskFinished treats the result as a replacement. The target size is taken from the
     * current photo count, the same way loadPhotos chooses it, so the new image is decoded at the
     * same level as the others.
     */
    private void addPhotoFromUri(Uri imageUri) {
        try {
            replacingImage = true;
            showLoading();
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            uriList.add(imageUri);
            pickLoadTask = new OrientedBitmapLoadTask();
            pickLoadTask.setListener(this);
            pickLoadTask.setUris(uriList);
            pickLoadTask.setTargetSize(ScreenSizeHelper.getSizeForLevel(collageIds.size()));
            pickLoadTask.execute(uriList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A stored colour of 0 means a pattern was chosen instead, because onBgInfoChanged writes 0
     * together with a pattern name. With neither a colour nor a name stored, the handle starts on
     * white.
     */
    private void initCollageHandle(){

        PatternInfo info = new PatternInfo();
        int selectColorValue = FitPrefs.getCollageBgColor();

        if (selectColorValue == 0) {
            // no color saved: use the saved pattern name, white when there is none
            String bgName = FitPrefs.getCollageBg();
            if (TextUtils.isEmpty(bgName)) {
                info.setBgColor(Color.WHITE);
            } else {
                info.setName(bgName);
            }
        } else {
            info.setBgColor(selectColorValue);
        }
        collageHandleView.setInitBgSelect(info);
    }
    private void initFilterViews() {
        filterBackButton = (FrameLayout) findViewById(R.id.btn_filter_back);
        filterBackButton.setOnClickListener(toolbarClickListener);

        subFilterContainer.setVisibility(View.INVISIBLE);
        filterScrollView = (CVFilterScrollView) findViewById(R.id.filter_scroll_view);
        filterSeekBar = (TextSeekBar) findViewById(R.id.filter_seek_bar);
        filterSeekBar.setProgress(100);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The filter is rerun only when the drag ends, so a whole drag queues one full-bitmap
            // job instead of one per progress step. For example, releasing at 75 sets filterLevel
            // to 0.75 and reapplies currentFilter; with no filter chosen, only the level is
            // stored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                filterLevel = progress / 100.0f;
                if (currentFilter != null) {
                    startFilterTask(currentFilter);
                }
            }
        });
        filterScrollView.setListener(this);
    }


    /**
     * The detail card starts hidden and appears only for a folder that FilterManager does not hold
     * yet (see onFilterClick).
     */
    private void initFilterDetail() {
        filterDetailView = (FilterDetailItemView) findViewById(R.id.filter_detail_view);
        filterDetailView.setListener(this);
        hideFilterDetail();
    }

    /**
     * In layout mode the first press only closes the handle view's open state when getClose is
     * false, and a second press resets the panels. resetPanels leaves actionHidden true, so the
     * following updateCollageScale(false) puts the collage back at full size with no offset.
     */
    private void handleBack() {

        if (mode == MODE_LAYOUT) {
            if (!collageHandleView.getClose()){
                collageHandleView.setClose(true);
                return;
            }
        }


        mode = MODE_NONE;
        resetPanels();
        updateCollageScale(!actionHidden);
        if (collageFragment != null) {
            collageFragment.clearSelection();
        }
    }

    /**
     * Hides each panel that does not belong to the current mode, then showCollageMode hides the
     * action container, and finally mode is cleared. A caller that wants a new mode must set it
     * after this call, as bottomActionListener does, or the mode is lost.
     */
    private void resetPanels() {
        if (mode != MODE_FILTER) {
            hideFilterBar();
        }
        if (mode != MODE_STICKER) {
            hideStickerBar();
        }
        if (mode != MODE_TEXT) {
            hideTextPanel();
        }
        showCollageMode();
        updateCollageScale(!actionHidden);
        if (collageFragment != null) {
            collageFragment.clearSelection();
        }
        mode = MODE_NONE;
    }

    /**
     * commitAllowingStateLoss lets this run from onDestroy after state has been saved; a plain
     * commit would throw there.
     */
    private void removeComposeFragment() {
        if (collageFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(collageFragment)
                    .commitAllowingStateLoss();

            collageFragment = null;
        }
    }

    /**
     * Called just before a new collage fragment is added, so the container ends up holding that
     * fragment alone. Each fragment is removed in its own transaction.
     */
    private void removeFragments() {
        List<Fragment> itemFrags = getSupportFragmentManager().getFragments();
        if (itemFrags != null) {
            for (int i = 0;i < itemFrags.size(); i++) {
                getSupportFragmentManager().beginTransaction()
                        .remove(itemFrags.get(i))
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Seeds the filter groups from FilterManager and sets the default text style. A strokeWidth of
     * 10 is seek bar progress and gives a drawn width of 2 after dividing by 5. shadowProgress 60
     * gives an offset of 2.
     */
    private void initData() {
        filterGroups = new ArrayList<FilterGroup>();
        filterGroups.addAll(FilterManager.getInstance().getVisibleGroups());
        filterIdMap.put(0, 0);

        shadowProgress = 60;
        strokeWidth = 10;
        strokeColor = Color.BLACK;
        shadowColor = Color.BLACK;
        textColor = Color.WHITE;

        defaultStickerCategory = StickerHelper.getInstance().getRecentCategory();
    }
    /**
     * Reads the bundled filter config. An empty asset or a read error leaves the current groups
     * untouched.
     */
    private void loadLocalFilterConfig() {
        try {
            String jsonString = AssetUtil.readAssetText(this, "json_filters_config.json");
            if (!TextUtils.isEmpty(jsonString)) {
                parseFilterConfig(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the config manager for the remote filter config. Only a successful result is parsed,
     * and the callback's return value is null.
     */
    private void loadFilterConfig() {
        ConfigManager.getInstance().requestConfig("json_filters_config_instory", new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult result) throws Exception {
                if (result.success) {
                    parseFilterConfig(result.content);
                }
                return null;
            }
        });
    }
    /**
     * A string that cannot be parsed is logged and leaves the current groups in place, as does a
     * null group list from the parser. Only a parsed list clears filterGroups, refills it and
     * pushes it to the folder view.
     */
    private void parseFilterConfig(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return ;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            ArrayList<FilterGroup> groups =  FilterJsonParser.parseFilterGroupList(jsonObject);
            if (groups != null) {
                filterGroups.clear();
                filterGroups.addAll(groups);

                filterGroupScrollView.setGroupInfos(filterGroups);
            }
        }
    }




    /**
     * Reached from the float bar. It enters filter mode without calling resetPanels, and hides the
     * float bar as the filter bar slides in.
     */
    private void onFilterButtonClick() {
        mode = MODE_FILTER;
        showFilterBar();
        hideFloatBar();
    }
    /**
     * The loading indicator is shown on the UI thread before the job is queued.
     * refreshFilterBitmap or notifyBitmapsChanged hides it again once the worker posts its result.
     */
    private void startFilterTask(FilterInfo filterInfo) {
        Analytics.logEvent("Filter_Use_Event", "resid", String.valueOf(filterInfo.getFilterId()));

        showLoading();
        filterExecutor.execute(()->applyFilterToBitmaps(filterInfo));
    }

    /**
     * Runs on the filter thread. With a photo selected, only that slot is filtered; with none,
     * every slot is filtered. Each result is computed from originBitmaps, so a new filter or
     * strength replaces the earlier effect rather than adding to it. filterIdMap records the
     * filter per index so the list can preselect it later.
     */
    private void applyFilterToBitmaps(FilterInfo info) {
        if (collageFragment != null && collageFragment.getSelectedIndex() >= 0) {
            int index = collageFragment.getSelectedIndex();
            Bitmap originBitmap = originBitmaps.get(index);

            Bitmap resultBitmap;
            filterIdMap.put(index, info.getFilterId());
            // Groups 109 and 110 take the second call, built from getGlitchProgram(filterLevel)
            // with a fixed level of 1.0. Every other group passes the common filter info together
            // with filterLevel.
            if (info.getGroupId() != 110 && info.getGroupId() != 109) {
                resultBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2.b(this, originBitmap,
                        info.getCommonFilterInfo(), filterLevel);
            } else {
                resultBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2.e(this, originBitmap,
                        info.getGlitchProgram(filterLevel), 1.0f);
            }

            // The result replaces only the displayed copy. The source in originBitmaps stays
            // untouched for the next run, and the fragment is updated on the UI thread.
            bitmaps.set(index, resultBitmap);
            runOnUiThread(()->refreshFilterBitmap(resultBitmap,index));
        } else {
            for (int i = 0; i < originBitmaps.size(); i++) {
                Bitmap originBitmap = originBitmaps.get(i);
                Bitmap resultBitmap;
                filterIdMap.put(i, info.getFilterId());
                if (info.getGroupId() != 110 && info.getGroupId() != 109) {
                    resultBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2.b(this, originBitmap,
                            info.getCommonFilterInfo(), filterLevel);
                } else {
                    resultBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2.e(this, originBitmap,
                            info.getGlitchProgram(filterLevel), 1.0f);
                }
                bitmaps.set(i, resultBitmap);
            }
            // A single UI-thread update after the loop hands the whole list to the fragment at
            // once instead of once per image.
            runOnUiThread(()->notifyBitmapsChanged());
        }
    }

    /**
     * Swaps one filtered image into the fragment at its slot, then hides the indicator that
     * startFilterTask showed.
     */
    private void refreshFilterBitmap(Bitmap resultBitmap, int index) {
        if (collageFragment != null) {
            collageFragment.replaceImage(resultBitmap,index);
        }
        hideLoading();
    }
    /**
     * pushes the filtered bitmaps to the collage and hides the loading view
     */
    private void notifyBitmapsChanged() {
        if (collageFragment != null) {
            collageFragment.setImages(bitmaps);
        }
        hideLoading();
    }



    /**
     * groupPos 0 is the entry that clears filtering: sources are restored and the strength panel
     * is hidden. Picking the same filter object again toggles the strength panel instead of
     * rerunning it. A new filter starts at its own default level; for example, 0.8 moves the seek
     * bar to 80 before the job is queued.
     */
    @Override
    public void onFilterSelected(FilterInfo info, int groupPos) {
        if (groupPos == 0) {

            restoreBitmaps();

            currentFilter = null;
            filterConfigView.setVisibility(View.INVISIBLE);
            return;
        }

        if (info != null) {
            if (currentFilter != info) {
                filterLevel = info.getFilterLevel();
                filterSeekBar.setProgress((int)(filterLevel * 100));
                currentFilter = info;
                startFilterTask(currentFilter);
            } else {
                if (filterConfigView.getVisibility() == View.VISIBLE) {
                    filterConfigView.setVisibility(View.INVISIBLE);
                } else {
                    filterConfigView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Uses the same selection rule as applyFilterToBitmaps, but runs directly on the UI thread.
     * Each displayed slot is pointed back at its source object.
     */
    private void restoreBitmaps() {
        if (collageFragment != null && collageFragment.getSelectedIndex() >= 0) {
            int index = collageFragment.getSelectedIndex();
            Bitmap originBitmap = originBitmaps.get(index);
            bitmaps.set(index, originBitmap);
            if (collageFragment != null) {
                collageFragment.replaceImage(originBitmap,index);
            }
        } else {
            for (int i = 0; i < originBitmaps.size(); i++) {
                Bitmap originBitmap = originBitmaps.get(i);
                bitmaps.set(i, originBitmap);
            }
            if (collageFragment != null) {
                collageFragment.setImages(bitmaps);
            }
        }
    }

    @Override
    public void onCloseRequested() {
        hideFilterDetail();
    }

    /**
     * Only a successful download closes the detail card and opens the new group. On failure the
     * card stays up.
     */
    @Override
    public void onDownloadResult(boolean isSuccess, int groupId) {
        if (isSuccess) {
            hideFilterDetail();
            if (filterGroupScrollView != null) {
                filterGroupScrollView.notifyGroupsChanged();
            }
            showFilterGroup(groupId);
        }
    }

    @Override
    public void onAllClick() {
        CustomFilterMaterialActivity.launch(this);
    }

    @Override
    public void onFilterUsed(int groupId) {

        hideFilterDetail();
    }


    /**
     * The card is made visible before it is given the group to show.
     */
    private void showFilterDetail(FilterGroup filterGroup) {
        filterDetailView.setVisibility(View.VISIBLE);
        filterDetailView.setGroupInfo(filterGroup);
    }
    private void hideFilterDetail() {
        filterDetailView.setVisibility(View.INVISIBLE);
    }



    /**
     * Tapping an image sticker makes sticker mode exclusive: text and photo selections are cleared
     * and the text and filter panels close. If the action bar is visible, the collage goes back to
     * full size.
     */
    private void onStickerAction(StickerInfo info){
        if (info != null) {
            mode = MODE_STICKER;
            textStickerView.clearSelection();
            if (collageFragment != null) {
                collageFragment.clearSelection();
            }
            hideTextPanel();
            hideFilterBar();
            if (!actionHidden) {
                updateCollageScale(false);
            }
        } else {
            hideStickerBar();
        }
    }

    /**
     * The filter bar shares actionContainer with the handle view. The handle container is hidden
     * and the shared container animates in with filterBar as its visible child. If the container
     * is already visible, nothing changes, which is why callers reset the panels first.
     */
    private void showFilterBar() {
        if (actionContainer.getVisibility() != View.VISIBLE) {
            handleViewContainer.setVisibility(View.INVISIBLE);
            AnimUtils.toggleWithChild(actionContainer,View.VISIBLE,filterBar);

        }
    }
    /**
     * The strength panel fades out first, if it is up, and then the shared container animates away
     * with the filter bar.
     */
    private void hideFilterBar() {

        if (actionContainer.getVisibility() == View.VISIBLE) {
            if (filterConfigView.getVisibility() == View.VISIBLE) {
                AnimUtils.fadeVisibility(filterConfigView, View.INVISIBLE);
            }
            AnimUtils.toggleWithChild(actionContainer,View.INVISIBLE,filterBar);
        }
    }

    /**
     * Back button inside the filter bar. It returns from one group's filter list to the folder
     * list and hides the strength panel, leaving the filter bar itself open.
     */
    private void hideFilterPanel() {
        hideSubFilter();
        filterConfigView.setVisibility(View.INVISIBLE);
    }
    private void showSubFilter() {
        subFilterContainer.setVisibility(View.VISIBLE);
    }
    private void hideSubFilter() {
        subFilterContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Visibility is set only when the animation ends. A failure to load the animation is logged
     * and the view keeps its current state.
     */
    private void animateVisibility(View targetView, int animId, long duration, boolean isShow) {
        if (targetView == null) {
            return ;
        }

        try {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), animId);
            anim.setDuration(duration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isShow) {
                        targetView.setVisibility(View.VISIBLE);
                    } else {
                        targetView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            targetView.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the action bar as hidden and animates the shared container out together with the
     * handle view. The flag is set even when the container was already invisible.
     */
    private void showCollageMode() {
        if(actionHidden){
            return;
        }
        actionHidden = true;
        if (actionContainer.getVisibility() == View.VISIBLE) {
            AnimUtils.toggleWithChild(actionContainer,View.INVISIBLE,handleViewContainer);
        }
    }
    /**
     * filterBar is hidden first so that only the handle view shows when the shared container
     * animates in.
     */
    private void showActionBar() {
        if(!actionHidden)
            return;
        actionHidden = false;
        if (actionContainer.getVisibility() != View.VISIBLE) {
            filterBar.setVisibility(View.INVISIBLE);
            AnimUtils.toggleWithChild(actionContainer,View.VISIBLE,handleViewContainer);
        }
    }

    /**
     * Callers pass !actionHidden, so true means the action bar is taking bottom space and the
     * collage must move up or shrink; false restores scale 1 with no offset. The collage and the
     * sticker/text frame always get the same transform, so stickers stay aligned with the photos.
     */
    private void updateCollageScale(boolean isHide) {
        if (isHide) {
            int bannerSize = 0;
            if (nativeAdView.hasLoaded()) {
                bannerSize = ScreenUtil.dpToPx(this,60);
            }
            int topSize = ScreenUtil.dpToPx(this,96);
            int bottomSize = ScreenUtil.dpToPx(this,bottomOffset);
            int sideSize = ScreenUtil.dpToPx(this,sideSpace);
            int maxHeight = ScreenUtil.getScreenHeight(this);

            // If the screen height covers the 96dp top band, the bottom and side offsets, the
            // banner and the collage, the collage keeps its size and only moves up by half the top
            // band, which is 48dp.
            if (maxHeight >= topSize + bottomSize + sideSize + collageHeight + bannerSize) {

                int y = topSize / 2;
                collageLayout.setScaleX(1.0f);
                collageLayout.setScaleY(1.0f);
                collageLayout.setTranslationY(-y);

                stickerTextFrame.setScaleX(1.0f);
                stickerTextFrame.setScaleY(1.0f);
                stickerTextFrame.setTranslationY(-y);
            } else {
                int tmp = ScreenUtil.dpToPx(this, 10);
                maxHeight = maxHeight - topSize - sideSize - bottomSize + tmp;

                int y = ((ScreenUtil.dpToPx(this,contentHeight) - maxHeight + tmp) / 2);

                float scale = maxHeight / (float)ScreenUtil.dpToPx(this,contentHeight);
                collageLayout.setScaleX(scale);
                collageLayout.setScaleY(scale);
                collageLayout.setTranslationY(-y);

                stickerTextFrame.setScaleX(scale);
                stickerTextFrame.setScaleY(scale);
                stickerTextFrame.setTranslationY(-y);
            }
        } else {
            collageLayout.setTranslationY(0);
            collageLayout.setScaleX(1.0f);
            collageLayout.setScaleY(1.0f);

            stickerTextFrame.setScaleX(1.0f);
            stickerTextFrame.setScaleY(1.0f);
            stickerTextFrame.setTranslationY(0);
        }
    }


    /**
     * All eight buttons share floatToolListener, which dispatches on view id.
     */
    private void initFloatToolBar() {

        floatToolBar = (FrameLayout) findViewById(R.id.ly_float_tool_bar);
        floatToolBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_1).setOnClickListener(floatToolListener);
        findViewById(R.id.btn_2).setOnClickListener(floatToolListener);
        findViewById(R.id.btn_3).setOnClickListener(floatToolListener);
        findViewById(R.id.btn_4).setOnClickListener(floatToolListener);
        findViewById(R.id.btn_5).setOnClickListener(floatToolListener);
        findViewById(R.id.btn_6).setOnClickListener(floatToolListener);
        findViewById(R.id.btn_7).setOnClickListener(floatToolListener);
        findViewById(R.id.btn_8).setOnClickListener(floatToolListener);
    }
    /**
     * Fits a w:h ratio into the space. maxWidth is the height budget (contentHeight less 16dp and
     * any 60dp banner), and maxHeight is the screen width less 16dp. finalWidth is written to the
     * layout height and finalHeight to the layout width, so the collage's height to width comes
     * out as w:h.
     */
    private void layoutCollageSize(float w, float h) {
        // cal the corret collageHeight
        float scale = w / h;

        int bannerSize = 0;
        if (nativeAdView.hasLoaded()) {
            bannerSize = ScreenUtil.dpToPx(this, 60);
        }
        int maxWidth = ScreenUtil.dpToPx(this, contentHeight - 16) - bannerSize;
        int maxHeight = ScreenUtil.getScreenWidth(this) - ScreenUtil.dpToPx(this, 16);
        float processScale = maxWidth / (float) maxHeight;
        int finalHeight;
        int finalWidth;
        // Worked example from the 720x1600px, density 2 case: maxWidth = 1328, maxHeight = 688,
        // processScale ≈ 1.93. For 16:9 the scale is 1.78, which is not larger, so finalHeight =
        // 688 and finalWidth = 688 * 1.78 ≈ 1223.
        if (scale > processScale) {
            finalWidth = maxWidth;
            finalHeight = (int)(finalWidth / scale);

        } else {

            finalHeight = maxHeight;
            finalWidth = (int)(finalHeight * scale);
        }

        // Extra space means more than 60dp of the height budget is still free after the collage;
        // only then is the banner shown and the collage pushed down by half the banner height. In
        // the example, 1328 - 1223 = 105px is below 120px, so the banner stays hidden.
        hasExtraSpace = maxWidth - finalWidth > DensityUtil.dp2px(60);

        // update the collage view frame
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) collageLayout.getLayoutParams();
        layoutParams.height = finalWidth;
        layoutParams.width = finalHeight;
        layoutParams.topMargin = hasExtraSpace ? (bannerSize /2) : 0;
        layoutParams.gravity = Gravity.CENTER;
        collageLayout.requestLayout();

        // update container frame
        FrameLayout.LayoutParams containerLayoutParam = (FrameLayout.LayoutParams) stickerTextFrame.getLayoutParams();
        containerLayoutParam.height = finalWidth;
        containerLayoutParam.width = finalHeight;
        containerLayoutParam.topMargin = hasExtraSpace ? (bannerSize /2) : 0;
        containerLayoutParam.gravity = Gravity.CENTER;
        stickerTextFrame.requestLayout();

        collageWidth = finalHeight;
        collageHeight = finalWidth;

        // Must follow the hasExtraSpace update above, because banner visibility is derived from
        // it.
        updateBannerVisibility();
    }

    /**
     * Maps a ratio index to w and h, lays out the collage, and returns w/h for the compose info.
     * Indexes 7 and 8 appear out of numeric order. An index outside 0..11 lays nothing out and
     * returns 1.
     */
    private float setRatioByType(int type) {
        float w = 1, h = 1;
        if (type == 0) {
            w = 1;
            h = 1;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_11");
        } else if (type == 1) {
            w = 4;
            h = 3;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_43");
        } else if (type == 2) {
            w = 3;
            h = 4;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_34");
        } else if (type == 3) {
            w = 4;
            h = 5;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_45");
        } else if (type == 4) {
            w = 5;
            h = 4;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_54");
        } else if (type == 5) {
            w = 2;
            h = 3;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_23");
        } else if (type == 6) {
            w = 3;
            h = 2;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_32");
        } else if (type == 8) {
            w = 16;
            h = 9;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_169");
        } else if (type == 7) {
            w = 9;
            h = 16;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_916");
        }else if (type == 9) {
            w = 2;
            h = 1;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_916");
        }else if (type == 10) {
            w = 1;
            h = 2.7f;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_FB");
        }else if (type == 11) {
            w = 1;
            h = 2.f;
            layoutCollageSize(w, h);
            LogUtil.log("current type = COMPOSE_TWITTER");
        }

        return  w / h;
    }

    /**
     * On a ratio change the collage is first put back at full size, then laid out again, then
     * rescaled, so updateCollageScale sees the new collageHeight. The first call creates and adds
     * the fragment with images, listener, layout and background. Later calls only resize it and
     * apply the new layout, and patternInfo is not used.
     */
    public void setupCollageFragment(int type, TPhotoCollageComposeInfo composeInfo, PatternInfo patternInfo) {
        boolean typeChanged = false;
        if (ratioType != type) {
            updateCollageScale(false);
            typeChanged = true;
        }
        ratioType = type;

        float ratio = setRatioByType(type);
        composeInfo.setAspectRatio(ratio);

        if (collageFragment == null) {
            collageFragment = new ComposeCollageFragment();
            collageFragment.setCanvasSize(collageWidth,collageHeight);
            collageFragment.setImages(bitmaps);
            collageFragment.setCollageListener(this);
            collageFragment.applyComposeInfo(composeInfo);
            collageFragment.setCollageBackground(patternInfo);

            // Any fragments already held are removed before the new one is added, so the collage
            // container holds a single collage.
            removeFragments();
            getSupportFragmentManager().beginTransaction().add(R.id.collage_layout, collageFragment, fragmentTag).commitAllowingStateLoss();
        } else {
            collageFragment.setCanvasSize(collageWidth,collageHeight);
            collageFragment.applyComposeInfo(composeInfo);
        }

        if (typeChanged) {
            updateCollageScale(true);
        }
    }
    /**
     * Edge and radius carry over when the layout with the same name is picked again, for example
     * when only the ratio changed. A different layout resets them to its own defaults. Both values
     * are then written to the handle view and the fragment so the sliders match the picture.
     */
    @Override
    public void onRatioSelected(int type, TPhotoCollageComposeInfo composeInfo) {
        if (collageFragment == null) {
            return;
        }

        float edge = collageFragment.getCollageEdge();
        float radius = collageFragment.getCollageRadius();

        if (currentComposeInfo == null || !currentComposeInfo.name.equals(composeInfo.name)) {
            edge = composeInfo.getDefaultGap();
            radius = composeInfo.getRoundRadius();

            currentComposeInfo = composeInfo;
        }

        setupCollageFragment(type, composeInfo, null);
        collageHandleView.setRadius(radius);
        collageHandleView.setEdge(edge);
        collageFragment.setCollageRadius((int)radius);
        collageFragment.setCollageEdge((int)edge);

        try {
            Analytics.logEvent("Collage_Layout_Style", "style", String.valueOf(composeInfo.name));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colour and pattern are stored as alternatives: a colour clears the stored name, and a
     * pattern stores colour 0. initCollageHandle reads colour 0 as "use the name", so a colour
     * whose int value is 0 reloads as no colour.
     */
    @Override
    public void onBgInfoChanged(BaseResInfo info) {
        if (info instanceof PatternInfo) {
            PatternInfo pattern = (PatternInfo) info;

            if (pattern.isColor()) {
                FitPrefs.setCollageBgColor(pattern.getBgColor());
                FitPrefs.setCollageBg("");
            } else {
                FitPrefs.setCollageBgColor(0);
                FitPrefs.setCollageBg(pattern.getName());
            }

            if (collageFragment != null) {
                collageFragment.setCollageBackground(pattern);
            }
        }
    }

    public void finishEditing() {
        removeComposeFragment();
        finish();
    }
    /**
     * Progress reports only log, and any report sets replacingImage back to false.
     */
    @Override
    public void onTaskStarted(int count) {
        LogUtil.log(TAG + " StartProcessing");
    }

    @Override
    public void onTaskProgress(int progress) {
        LogUtil.log(TAG + " ProcessFailed");
        replacingImage = false;
    }

    /**
     * Receives both the initial batch and a single replacement; replacingImage tells them apart.
     * The indicator is hidden first on both paths.
     */
    @Override
    public void onTaskFinished(ArrayList<Bitmap> bitmapList, int count) {
        hideLoading();

        if (!replacingImage) {
            // An empty initial result shows a localized crop-failure toast and logs an event. The
            // screen is then left with no collage fragment.
            if (bitmapList == null || bitmapList.size() <= 0) {
                Toast.makeText(ComposePhotoesActivity.this,
                        ScreenUtil.isChinese() ? "裁图失败！" : "Crop failed" ,Toast.LENGTH_SHORT).show();

                Analytics.logEvent("CropImageNull", "key", "null");
                return;
            }
            // originBitmaps gets the task's references while bitmaps becomes the task's own list,
            // so the two are separate lists holding the same Bitmap objects until a filter
            // replaces entries in bitmaps.
            originBitmaps.addAll(bitmapList);
            bitmaps = bitmapList;

            try {
                int composeType = ComposeInfoUtil.getDefaultRatioIndex();
                TPhotoCollageComposeInfo firstComposeInfo = ComposeInfoUtil.queryFirstComposeInfo(composeType, bitmaps.size());

                setupCollageFragment(composeType,firstComposeInfo,ComposeInfoUtil.getDefaultPattern());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                actionHidden = true;
                mode = MODE_LAYOUT;
                collageHandleView.selectTab(0);
                showActionBar();
                updateCollageScale(true);
            }
        } else {

            // The replacement goes into the fragment's current selection. An index outside the
            // list drops the new image.
            if (bitmapList.size() > 0) {
                if (collageFragment != null) {
                    selectIndex = collageFragment.getSelectedIndex();
                }

                boolean needRefresh = false;
                if (selectIndex >= 0 && selectIndex < bitmaps.size()) {
                    collageIds.set(selectIndex, pendingPath);
                    needRefresh = true;
                    // The displayed bitmap at that slot, which may be a filtered copy or the
                    // source itself, is recycled only after both lists point at the new image.
                    Bitmap originBitmap = bitmaps.get(selectIndex);
                    originBitmaps.set(selectIndex, bitmapList.get(0));
                    bitmaps.set(selectIndex, bitmapList.get(0));
                    if (originBitmap != null) {
                        if (!originBitmap.isRecycled()) {
                            originBitmap.recycle();
                        }
                    }
                }
                if (needRefresh && collageFragment != null) {
                    collageFragment.replaceSelectedImage(bitmapList.get(0), selectIndex);
                }
            }
        }
    }

    /**
     * Each view carries its slot index as an Integer tag.
     */
    @Override
    public void onItemSwap(View fromView, View toView) {
        swapBitmaps((int)fromView.getTag(), (int)toView.getTag());
    }

    /**
     * Swaps the unfiltered sources so later filter runs read the right image for each slot. Both
     * indexes must be inside the list, or nothing changes.
     */
    public void swapBitmaps(int fromIndex, int toIndex) {
        if (originBitmaps.size() > fromIndex && originBitmaps.size() > toIndex) {
            Bitmap fromBitmap = originBitmaps.get(fromIndex);
            Bitmap toBitmap = originBitmaps.get(toIndex);
            originBitmaps.set(fromIndex, toBitmap);
            originBitmaps.set(toIndex, fromBitmap);
        }
    }

    /**
     * Selecting a text sticker enters text mode, hides the float bar and clears the photo
     * selection. null means deselection and closes the text panel.
     */
    @Override
    public void onStickerSelected(TextStickerView view) {
        if (view != null) {
            mode = MODE_TEXT;
            showTextPanel();

            hideFloatBar();
            collageFragment.clearSelection();
        } else {
            hideTextPanel();
        }
    }

    @Override
    public void onStickerEdit(TextStickerView view) {
    }

    @Override
    public void onStickerDragStart(TextStickerView view) {
        if (collageFragment != null) {
            collageFragment.clearSelection();
        }
    }

    @Override
    public void onTextCommitted(String text) {
    }

    /**
     * Applies the chosen font to the text layer. An analytics failure is logged and does not block
     * the change.
     */
    @Override
    public void onFontSelected(TextFontInfo fontInfo) {
        if (fontInfo != null && textStickerView != null) {
            textStickerView.setTextFontInfo(fontInfo);

            try {
                Analytics.logEvent("Text_Sticker_Font", "FontName", String.valueOf(fontInfo.displayName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTouchFinished() {
        LogUtil.log(TAG + " onTextTouchEnd");
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onCloseClicked() {
        handleBack();
    }

    /**
     * floating tool bar shown over the touched photo
     **/
    private View.OnClickListener floatToolListener = new SingleClickListener() {
        // The id switch maps each float bar button to one action. Buttons 2 to 7 act on the
        // collage fragment, and button 8 opens the picker for a replacement photo.
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.btn_1:
                    onFilterButtonClick();
                    break;
                case R.id.btn_2:
                    onButton2Click();
                    break;
                case R.id.btn_3:
                    onButton3Click();
                    break;
                case R.id.btn_4:
                    onButton4Click();
                    break;
                case R.id.btn_5:
                    onButton5Click();
                    break;
                case R.id.btn_6:
                    onButton6Click();
                    break;
                case R.id.btn_7:
                    onButton7Click();
                    break;
                case R.id.btn_8:
                    onButton8Click();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Every branch except Edge calls resetPanels before setting its mode, because resetPanels ends
     * by setting MODE_NONE. Edge keeps any open panels and only switches the handle view's tab.
     */
    private View.OnClickListener bottomActionListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            LogUtil.log("ComposePhotoesActivity onSafeClick");
            int index = (int) v.getTag();
            String name = "";
            if (index == 0) {
                resetPanels();
                mode = MODE_LAYOUT;
                collageHandleView.selectTab(0);
                showActionBar();
                name = "Layout";
            } else if (index ==1) {
                mode = MODE_EDGE;
                collageHandleView.selectTab(1);
                showActionBar();
                name = "Edge";
            } else if (index ==2) { // filter
                resetPanels();
                mode = MODE_FILTER;
                showFilterBar();
                name = "Filter";
            } else if (index ==3) {
                resetPanels();
                mode = MODE_BACKGROUND;
                collageHandleView.selectTab(2);
                showActionBar();
                name = "Background";
            } else if (index ==4) {
                resetPanels();
                mode = MODE_TEXT;
                showTextPanel();
                textStickerView.setVisibility(View.VISIBLE);
                if (textStickerView.isStickerListEmpty()) {
                    textStickerView.addDefaultText();
                }
                name = "Text";
            }else if (index ==5) { // sticker

                resetPanels();
                mode  = MODE_STICKER;
                showStickerBar();
                stickerComposeView.setVisibility(View.VISIBLE);
                name = "Sticker";
            }
            Analytics.logEvent("ComposeLayoutAction", "actions", name);

            // Selections on layers that do not belong to the new mode are cleared, so only one
            // kind of item stays selected.
            if (mode != MODE_TEXT) {
                if (textStickerView.getVisibility() == View.VISIBLE) {
                    textStickerView.clearSelection();
                }
            }
            if (mode != MODE_STICKER) {
                if (stickerComposeView.getVisibility() == View.VISIBLE) {
                    stickerComposeView.clearStickerSelection();
                }
            }
            // When the action bar is showing (Layout, Edge or Background), the collage is moved or
            // shrunk; otherwise it goes back to full size.
            updateCollageScale(!actionHidden);
        }
    };

    /**
     * Choosing a pattern for the text background deselects any colour and marks the group it was
     * picked from.
     */
    @Override
    public void onPatternSelected(PatternInfo info) {

        textBgColorScrollView.clearSelection();
        textBgGroupView.setPositionSelected(textBgGroupView.getClickIndex());

        if (textStickerView != null) {
            textStickerView.setTextBGColor(info);
        }
    }

    /**
     * clicks of the panel close buttons, the text tool buttons and the filter/background back buttons
     **/
    private SingleClickListener toolbarClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Some branches compare against R.id constants and others against the ids of stored
            // views. Checks run in order, so the close buttons take priority over everything
            // below.
            if (view.getId() == R.id.btn_close || view.getId() == btnTextClose.getId()) {
                handleBack();
            } else if (view.getId() == R.id.btn_text_color) {
                showTextColorPanel();
            } else if (view.getId() == R.id.btn_text_font) {
                showFontPanel();
            } else if (view.getId() == R.id.btn_text_add) {
                resetTextDefaults();
            } else if (view.getId() == btnTextInput.getId()) {
                confirmTextInput();
            } else if (view.getId() == R.id.lsq_fontColorButton) {
                selectTextColorType(0);
            } else if (view.getId() == R.id.lsq_strokeColorButton) {
                selectTextColorType(1);
            } else if (view.getId() == R.id.lsq_shadowColorButton) {
                selectTextColorType(2);
            } else if (view.getId() == filterBackButton.getId()) {
                hideFilterPanel();
            }
            else if (view.getId() == btnTextBgColor.getId()) {
                showBgColorPanel();
            }
            else if (view.getId() == textBgBackButton.getId()) {
                hideBgPanel(lastClickPosition);
            }
        }
    };

    /**
     * Adds a new default text and resets the cached style. The colours are set to 0, and
     * selectTextColorType turns 0 into black the next time it runs. strokeWidth 20 means a drawn
     * width of 4.
     */
    private void resetTextDefaults() {
        textStickerView.addDefaultText();
        textColor = Color.WHITE;
        shadowColor = 0;
        strokeColor = 0;
        shadowProgress = 60;
        strokeWidth = 20;
    }

    private void confirmTextInput() {
        textStickerView.hideSelection();
        textStickerView.showInput();
    }

    /**
     * Chooses which property the colour strip edits (0 text, 1 stroke, 2 shadow) and shows only
     * that property's seek bar. For stroke or shadow the cached value is applied to the sticker at
     * once; for example, shadowProgress 60 gives an offset of 60/100*20 - 10 = 2.
     */
    private void selectTextColorType(int type) {
        textColorType = type;
        fontColorButton.setSelected(type == 0);
        shadowColorButton.setSelected(type == 2);
        strokeColorButton.setSelected(type == 1);
        shadowSeekBar.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);
        strokeSeekBar.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);

        fontContainer.setVisibility(View.INVISIBLE);

        int selectedValue = 0;
        if (strokeColor == 0) {
            strokeColor = Color.BLACK;
        }
        if (shadowColor == 0) {
            shadowColor = Color.BLACK;
        }

        if (type == 0) {
            selectedValue = textColor;
        } else if (type == 1) {
            selectedValue = strokeColor;
        } else {
            selectedValue = shadowColor;
        }
        textColorScrollView.setColorSelected(selectedValue);

        if (type == 1) {
            textStickerView.setTextStickerStrokeColor(strokeColor);
            textStickerView.setTextStickerStrokeWidth(strokeWidth/5);
        } else if (type == 2) {
            textStickerView.setTextShadowColor(shadowColor);
            int shadowSize = (int)((shadowProgress / 100.0) * 20 - 10);
            textStickerView.setTextStickerShadowOffset(shadowSize);
        }
    }
    /**
     * The colour, font and background tabs exclude one another. Each tab sets its own button as
     * selected and leaves only its own container visible. The colour tab also shows the seek bar
     * for the property being edited.
     */
    private void showTextColorPanel() {
        btnTextColor.setSelected(true);
        btnTextFont.setSelected(false);
        btnTextBgColor.setSelected(false);
        colorContainer.setVisibility(View.VISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        textBgColorView.setVisibility(View.INVISIBLE);
        shadowSeekBar.setVisibility(
                textColorType == 2 ? View.VISIBLE : View.INVISIBLE);
        strokeSeekBar.setVisibility(textColorType == 1 ? View.VISIBLE : View.INVISIBLE);
    }
    private void showBgColorPanel() {
        btnTextColor.setSelected(false);
        btnTextFont.setSelected(false);
        btnTextBgColor.setSelected(true);
        colorContainer.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        textBgColorView.setVisibility(View.VISIBLE);
        shadowSeekBar.setVisibility(View.INVISIBLE);
        strokeSeekBar.setVisibility(View.INVISIBLE);
    }
    private void showFontPanel() {
        btnTextColor.setSelected(false);
        btnTextFont.setSelected(true);
        btnTextBgColor.setSelected(false);

        colorContainer.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.VISIBLE);
        textBgColorView.setVisibility(View.INVISIBLE);
        shadowSeekBar.setVisibility(View.INVISIBLE);
        strokeSeekBar.setVisibility(View.INVISIBLE);
    }
    /**
     * Brings the colour strip and seek bar in line with the cached style. The shadow label shows
     * progress minus 50, so 60 is shown as 10.
     */
    private void refreshTextControls() {
        if (textColorType == 0) {
            textColorScrollView.setColorSelected(textColor);
        } else if (textColorType == 1) {
            strokeSeekBar.setProgress(strokeWidth);
            textColorScrollView.setColorSelected(strokeColor);
        } else if (textColorType == 2) {
            shadowSeekBar.setProgress(shadowProgress);
            shadowSeekBar.setTextProgressString(String.valueOf(shadowProgress - 50));
            textColorScrollView.setColorSelected(shadowColor);
        }
    }
    /**
     * Sets text mode only when the panel actually opens.
     */
    private void showTextPanel() {
        if (textFunctionView.getVisibility() != View.VISIBLE) {
            mode = MODE_TEXT;
            AnimUtils.slideVisibility(textFunctionView,View.VISIBLE);
        }
    }

    /**
     * The slide-out runs only if the panel is visible.
     */
    private void hideTextPanel() {
        if (textFunctionView.getVisibility() == View.VISIBLE) {
            AnimUtils.slideVisibility(textFunctionView,View.INVISIBLE);
        }
    }

    /**
     * Text and sticker selections are cleared even when no panel is open. false is returned in
     * MODE_NONE so the exit dialog can appear. An open filter detail card is closed on its own
     * before any panel is reset.
     */
    private boolean handleKeyBack() {
        if (textStickerView.getVisibility() == View.VISIBLE) {
            textStickerView.clearSelection();
        }

        if (stickerComposeView.getVisibility() == View.VISIBLE) {
            stickerComposeView.clearStickerSelection();
        }

        if (mode == MODE_NONE) {
            return false;
        }

        if (filterDetailView.getVisibility() == View.VISIBLE) {
            hideFilterDetail();
            return true;
        }

        resetPanels();
        return true;
    }

    /**
     * The positive button uses the "no" string and only dismisses the dialog. The negative button,
     * with the "yes" string, leaves editing through finishEditing without saving.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.ui_save_tip));
        builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishEditing();
            }
        });
        builder.create().show();
    }


    /**
     * With ads turned off the banner view is set to GONE and no ad is fetched. A configured banner
     * ad id replaces the view's default before fetching.
     */
    private void initBannerAd() {
        nativeAdView = (NativeView)findViewById(R.id.banner_native_view);

        if (!AdConfig.getInstance().adShow) {
            nativeAdView.setVisibility(View.GONE);
            return ;
        }


        if (!TextUtils.isEmpty(AdConfig.getInstance().bannerAdmobId)) {
            nativeAdView.setAdId("photopickbanner",AdConfig.getInstance().bannerAdmobId);
        }


        nativeAdView.fetchAd();

        nativeAdView.setCallback(new NativeView.CallbackAdapter() {
            @Override
            public void onClickedAd() {
                Analytics.logEvent("BannerADClicked", "in", "Compose");
            }

            @Override
            public void onFirstShowAd() {
                Analytics.logEvent("BannerADShow", "in", "Compose");
                // When the banner first appears, the collage is laid out again for the current
                // ratio, so the banner's 60dp comes out of the height budget and the banner
                // visibility is checked again.
                setRatioByType(ratioType);
                updateBannerVisibility();
            }
        });
    }

    /**
     * The banner shows only when it has loaded and layoutCollageSize found extra space. The show
     * animation is skipped if the banner is already visible.
     */
    private void updateBannerVisibility() {
        if (hasExtraSpace && nativeAdView.hasLoaded()) {
            if (nativeAdView.getVisibility() == View.VISIBLE) {
                return;
            }
            nativeAdView.setVisibility(View.VISIBLE);
            if (AdConfig.getInstance().bannerAnimate) {
                AnimUtils.showWithAnimation(nativeAdView, 0);
            }
        } else {
            nativeAdView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onFilterClicked(int groupId, boolean hasData) {
    }

    /**
     * Groups that FilterManager already holds open their filter list. Any other group shows the
     * detail card, which can download it (see onDownloadResult).
     */
    @Override
    public void onFilterClick(FilterGroup group) {
        if (group == null) {
            return ;
        }
        if (FilterManager.getInstance().hasGroupId(group.groupId)) {
            LogUtil.log("open folder");
            showFilterGroup(group.groupId);
        } else {
            showFilterDetail(group);
        }
    }



    @Override
    public void onStyleClicked() {
        mode = MODE_LAYOUT;
    }

    /**
     * Both the fragment and the handle view are updated, so the slider and the picture stay in
     * step; with no fragment, nothing changes.
     */
    @Override
    public void onEdgeChanged(int value) {
        if (collageFragment != null) {
            collageFragment.setCollageEdge(value);
            collageHandleView.setEdge(value);
        }
    }

    @Override
    public void onRadiusChanged(int value) {
        if (collageFragment != null) {
            collageFragment.setCollageRadius(value);
            collageHandleView.setRadius(value);
            String.valueOf(value);
        }
    }

    @Override
    public void onBackgroundClicked() {
        mode = MODE_BACKGROUND;
    }

    /**
     * With no panel open, pressing on a photo shows the float bar and lifting hides it. With a
     * panel open, any touch closes the panels. Filter mode is cleared first because resetPanels
     * keeps the current mode's panel open, so this is what makes it hide the filter bar too.
     */
    @Override
    public void onTouchStateChanged(boolean isTouchDown, int position) {
        if (mode == MODE_NONE) {
            if (isTouchDown) {
                showFloatBar();
            }
            else {
                hideFloatBar();
            }
        }
        else {
            if (mode == MODE_FILTER) {
                mode = MODE_NONE;
            }
            resetPanels();
        }
    }
    /**
     * On the first show the bar jumps 480dp to the right. 300ms later it scrolls back to the start
     * over 800ms on the main thread, showing the later buttons before settling.
     */
    private void showFloatBar() {
        floatToolBar.setVisibility(View.VISIBLE);
        if (firstFloatBarShow) {
            LogUtil.log("showFloatBar");
            firstFloatBarShow = false;
            HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.float_scroll_view);
            scrollView.scrollTo(DensityUtil.dp2px(480),0);

            // scroll the bar back to the start after a short delay
            Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            AnimUtils.smoothScrollTo(scrollView,0,0,800);
                        }
                    });
        }

    }
    private void hideFloatBar() {
        floatToolBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returning false leaves the touch unconsumed, so child views still receive it after every
     * selection is cleared.
     */
    private boolean onContainerTouch(View v, MotionEvent event) {

        if (collageFragment != null) {
            collageFragment.clearSelection();
        }
        if (textStickerView != null) {
            textStickerView.clearSelection();
        }
        if (stickerComposeView != null) {
            stickerComposeView.clearStickerSelection();
        }
        hideFloatBar();
        return false;
    }

    @Override
    public void onBorderClicked() {
        mode = MODE_EDGE;
    }

    private void onButton2Click() {
        collageFragment.rotateImage();
    }

    private void onButton3Click() {
        collageFragment.collageView.zoomImage(10.0f);
    }

    private void onButton4Click() {
        collageFragment.collageView.rotateImage(10.0f);
    }

    private void onButton5Click() {
        collageFragment.flipImage();
    }


    private void onButton6Click() {
        collageFragment.collageView.flipImage(false);
    }
    private void onButton7Click() {
        collageFragment.collageView.resetImage();
    }
    private void onButton8Click() {
        NewSinglePhotoSelectorActivity.launchForResult(this,1004);
    }




    /**
     * Any failure from the indicator is only logged, so loading work continues either way.
     */
    public void showLoading() {
        try {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void hideLoading() {
        try {
            loadingIndicator.hide();
            loadingIndicator.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes every URI on the load task, with a target size chosen from the photo count. Results
     * arrive in onTaskFinished with replacingImage false, which selects the initial-load path.
     */
    private void loadPhotos() {
        try {
            showLoading();
            List<String> items = collageIds;
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            for (int i = 0; i < items.size(); i++) {
                uriList.add(Uri.parse(items.get(i)));
            }

            photoLoadTask = new OrientedBitmapLoadTask();
            photoLoadTask.setListener(this);
            photoLoadTask.setUris(uriList);

            photoLoadTask.setTargetSize(ScreenSizeHelper.getSizeForLevel(uriList.size()));
            photoLoadTask.execute(uriList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each button is screen width / 5.5 wide, so about five and a half fit across. For example,
     * 1080px gives floor(196.36) = 196px. The icon is a 30dp square drawn above the label.
     */
    protected View createMenuButton(int titleId, @DrawableRes int imgId) {
        int MENU_NUM = 5;
        int w = (int) Math.floor(DensityUtil.getScreenWidth() / (float) (MENU_NUM + 0.5f));
        TextButton btn = new TextButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        btn.setLayoutParams(params);
        btn.setGravity(Gravity.CENTER);
        int menuPadding = DensityUtil.dp2px(10);
        btn.setPadding(0, menuPadding, 0, menuPadding);
        btn.setTextColor(getResources().getColor(R.color.ui_font_color_white));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        btn.setText(titleId);
        int imgW = DensityUtil.dp2px(30);
        Drawable drawable = getResources().getDrawable(imgId);
        drawable.setBounds(0, 0, imgW, imgW);
        btn.setCompoundDrawables(null, drawable, null, null);
        ProgressUtil.bindPressAnimation(btn);
        return btn;
    }



    /**
     * Wires the text tools. The font tab and the text-colour target start selected, and both seek
     * bars start hidden until stroke or shadow is chosen.
     */
    private void initTextViews() {
        textFunctionView = (RelativeLayout) findViewById(R.id.layout_text_function_view);
        textFunctionView.setVisibility(View.INVISIBLE);

        btnTextInput = (FrameLayout) findViewById(R.id.btn_text_input);

        btnTextColor = (FrameLayout) findViewById(R.id.btn_text_color);
        btnTextFont = (FrameLayout) findViewById(R.id.btn_text_font);
        btnTextAdd = (FrameLayout) findViewById(R.id.btn_text_add);
        btnTextClose = (FrameLayout) findViewById(R.id.btn_text_close);
        btnTextClose.setVisibility(View.VISIBLE);

        fontColorButton = (ImageView) findViewById(R.id.lsq_fontColorButton);
        strokeColorButton = (ImageView) findViewById(R.id.lsq_strokeColorButton);
        shadowColorButton = (ImageView) findViewById(R.id.lsq_shadowColorButton);
        btnTextBgColor = (ImageView) findViewById(R.id.btn_text_bg_color);


        colorContainer = (LinearLayout) findViewById(R.id.ly_color_container);
        fontContainer = (FrameLayout) findViewById(R.id.ly_font_container);
        fontScrollView = (TextFontScrollView) findViewById(R.id.font_scroll_view);
        fontScrollView.setItemClickedListener(this);
        textColorScrollView = (ColorScrollView) findViewById(R.id.color_scroll_view);
        textColorScrollView.setListener(textColorListener);

        shadowSeekBar = (TextSeekBar) findViewById(R.id.shadow_seek_bar);
        shadowSeekBar.setProgress(shadowProgress);
        shadowSeekBar.setOnSeekBarChangeListener(textSeekListener);
        shadowSeekBar.setVisibility(View.INVISIBLE);
        strokeSeekBar = (TextSeekBar) findViewById(R.id.stroke_seek_bar);
        strokeSeekBar.setProgress(strokeWidth);
        strokeSeekBar.setOnSeekBarChangeListener(textSeekListener);
        strokeSeekBar.setVisibility(View.INVISIBLE);




        initTextBgViews();

        btnTextClose.setOnClickListener(toolbarClickListener);
        btnTextInput.setOnClickListener(toolbarClickListener);

        btnTextColor.setOnClickListener(toolbarClickListener);
        btnTextFont.setSelected(true);
        btnTextFont.setOnClickListener(toolbarClickListener);
        btnTextAdd.setOnClickListener(toolbarClickListener);
        fontColorButton.setSelected(true);
        fontColorButton.setOnClickListener(toolbarClickListener);
        strokeColorButton.setOnClickListener(toolbarClickListener);
        shadowColorButton.setOnClickListener(toolbarClickListener);

        btnTextBgColor.setOnClickListener(toolbarClickListener);

        textStickerView = (TextStickerComposeView) findViewById(R.id.lsq_text_stickerView);
        EditText textInputView = (EditText) findViewById(R.id.edit_text_input);
        FrameLayout inputLayout = (FrameLayout)findViewById(R.id.ly_input);
        textStickerView.setInputLayout(inputLayout);
        textStickerView.setTextInput(textInputView);
        // The compose view gets the shared input field and its layout. Selection changes come back
        // through the ComposeDelegate callbacks above.
        textStickerView.setDelegate(this);
    }


    /**
     * Group 0 is the colour entry, placed ahead of the merged pattern groups. The page view starts
     * with group 0's items, and the reveal container stays hidden until a group is clicked.
     */
    private void initTextBgViews() {
        textBgBackButton = (FrameLayout) findViewById(R.id.btn_text_bg_back);
        textBgBackButton.setOnClickListener(toolbarClickListener);

        textBgColorView = (FrameLayout) findViewById(R.id.ly_text_bg_color_view);
        textBgColorView.setVisibility(View.INVISIBLE);
        textBgColorScrollView = (ColorScrollView)findViewById(R.id.color_text_bg_view);
        textBgPageView = (CollageBGScrollView)findViewById(R.id.text_bg_page_view);
        textBgGroupView = (PatternGroupScrollView) findViewById(R.id.text_bg_group_view);
        textBgContainer = (LinearLayout)findViewById(R.id.sub_text_bg_view_container);

        textBgColorScrollView.setListener(bgColorListener);
        textBgColorScrollView.setVisibility(View.INVISIBLE);

        List<PatternInfo> patternList = new ArrayList<PatternInfo>();
        List<PatternGroupInfo> groupList = new ArrayList<PatternGroupInfo>();
        groupList.addAll(BackgroundGridsManager.getInstance().getMergedGroups());
        groupList.add(0,PatternGroupInfo.colorInfo());

        textBgGroupView.setData(groupList);
        if (groupList.size() > 0) {
            patternList.clear();
            patternList.addAll(groupList.get(0).getBgInfos());
        }
        textBgPageView.setData(patternList);
        textBgPageView.setItemClickListener(this);
        textBgPageView.setVisibility(View.INVISIBLE);

        textBgGroupView.setItemClickListener(this);

    }


    /**
     * On success the media scanner is told about the file and the share screen opens. On failure
     * the output bitmap is recycled and cleared.
     */
    private void onImageSaved(File file) {
        if (file != null && file.exists()) {
            //update Gallery
            PhotoStorage.notifyMediaScanner(file.getAbsolutePath(), this);
            PhotoShareActivity.launchSingle(this, Uri.fromFile(file));
            hideLoading();
            // A finished save re-enables the next button, whether or not it produced a file.
            nextButton.setEnabled(true);
        }else {
            hideLoading();
            nextButton.setEnabled(true);
            if (!(saveBitmap == null || saveBitmap.isRecycled())) {
                saveBitmap.recycle();
                saveBitmap = null;
            }
        }
    }

    /**
     * The Next button stays disabled until onImageSaved turns it back on, so a second tap cannot
     * start a parallel save. The collage snapshot is taken on the UI thread; sticker drawing and
     * the file write run on a new thread.
     */
    private View.OnClickListener nextClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View view) {

            nextButton.setEnabled(false);
            if (collageFragment != null) {
                collageFragment.clearSelection();
            }
            if (collageFragment != null) {
                saveBitmap = collageFragment.getOutputBitmap();
            }

            try {
                showLoading();
                new Thread(()->processAndSave()).start();
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }
        // Hands the file, or null, to onImageSaved on the UI thread.
        private void onSaveFinished(File file) {
            onImageSaved(file);
            hideLoading();
        }
        private void processAndSave(){

            // With no collage bitmap, the save stops early and is reported as failed.
            if (saveBitmap == null) {
                runOnUiThread(()->onSaveFinished(null));

                Analytics.logSingleEvent("SaveError_Image_Null");
                return;
            }
            Canvas saveBitmapCanvas = new Canvas(saveBitmap);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(4);
            // The draw filter adds antialiasing and bitmap filtering to every draw on this canvas.
            saveBitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter( 0 , Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG));
            // Stickers are placed in on-screen coordinates, so they are scaled by the output width
            // over the text layer's width. For example, 2048px output over a 1024px view draws
            // them at 2x.
            float scale = saveBitmap.getWidth() / (float)textStickerView.getWidth();
            if (!textStickerView.isStickerListEmpty()){
                LogUtil.log(TAG + " saveTextSticker stickerScale = " + scale);
                textStickerView.drawStickers(saveBitmapCanvas,scale,mPaint);
            }

            if (stickerComposeView.hasStickers()) {
                stickerComposeView.drawStickers(saveBitmapCanvas, scale,mPaint);
            }

            // The result goes back to the UI thread, where views and the Next button are updated.
            File file = PhotoStorage.saveBitmapWithTimestamp(saveBitmap);
            runOnUiThread(()->onSaveFinished(file));
        }
    };

    @Override
    public void onRefresh() {
        StickerLibActivity.launch(ComposePhotoesActivity.this);
    }

    @Override
    public void onStickerSelected(StickerInfo info) {
        useSticker(info);
    }

    /**
     * A sticker already on the device is added directly, using the stored record rather than the
     * passed info. Any other sticker is downloaded first.
     */
    private void useSticker(StickerInfo info) {
        if (info == null) {
            return;
        }
        Analytics.logEvent("Sticker_Use", "stickerId", String.valueOf(info.resId));
        if (StickerHelper.getInstance().isStickerExists(info.resId)) {
            StickerInfo sticker = StickerHelper.getInstance().findStickerByResId(info.resId);
            if (stickerComposeView != null) {
                stickerComposeView.addSticker(sticker,true);
            }
        } else {
            downloadSticker(info);
        }
    }

    private void downloadSticker(StickerInfo info) {
        if (info == null) {
            LogUtil.log("info selected is null");
            return;
        }
        // The indicator stays up for the whole download. The finished and failed callbacks both
        // hide it.
        showLoading();
        StickerDownloader.getInstance().download(info, new StickerDownloader.DownloadCallback() {
            @Override
            public void onDownloadProgress(StickerInfo sticker, float progress) {

            }

            @Override
            public void onDownloadFinished(StickerInfo sticker) {
                LogUtil.log("downloadFinished ");
                // A sticker counts as downloaded only when it has both icon and src. It is then
                // saved, marked recent, placed at the front of the recent category and added to
                // the canvas. The passed info is what goes into the category list.
                if (sticker != null && sticker.icon != null && sticker.src != null) {
                    LogUtil.log("downloadFinished rid = " + sticker.resId);
                    StickerHelper.getInstance().saveStickerInfo(sticker);
                    StickerHelper.getInstance().addRecentSticker(sticker.resId);
                    if (defaultStickerCategory != null && defaultStickerCategory.listArray != null) {
                        defaultStickerCategory.listArray.add(0, info);
                    }
                    if (stickerComposeView != null) {
                        stickerComposeView.addSticker(sticker, true);
                    }
                    hideLoading();
                    stickerPageScrollView.refreshStickers();
                    return;
                }
                LogUtil.log("downinfo is null");
                hideLoading();
            }

            @Override
            public void onDownloadStart(StickerInfo sticker) {
                LogUtil.log("downloadStart rid = " + sticker.resId);
            }

            @Override
            public void onDownloadFailed(StickerInfo sticker) {
                LogUtil.log("downloadFailed rid = " + sticker.resId);
                hideLoading();
            }
        });
    }

    /**
     * When the count drops to zero, text mode is cleared first so that resetPanels also hides the
     * text panel, which it would otherwise keep open.
     */
    @Override
    public void onStickerCountChanged(int count) {
        if (count <= 0) {
            if (mode == MODE_TEXT) {
                mode = MODE_NONE;
            }
            resetPanels();
            hideFloatBar();

        }
    }

    @Override
    public void onPanelClosed() {
        handleBack();
    }

    @Override
    public void onCategorySelected(StickerCategoryInfo categoryInfo) {
        showStickerBar();
    }

    private void initStickerBar() {
        stickerBar = (FrameLayout) findViewById(R.id.lsq_sticker_bar);
        stickerPageScrollView = (StickerPageScrollView) findViewById(R.id.sticker_page_scroll_view);
        stickerPageScrollView.showCloseButton();
        stickerPageScrollView.setDelegate(this);
    }
    /**
     * Sets sticker mode only when the bar actually opens.
     */
    private void showStickerBar() {
        if (stickerBar.getVisibility() != View.VISIBLE) {
            mode = MODE_STICKER;
            AnimUtils.slideVisibility(stickerBar,View.VISIBLE);
        }
    }

    /**
     * Closing the sticker bar also closes the text panel.
     */
    private void hideStickerBar() {
        if (stickerBar.getVisibility() == View.VISIBLE) {
            AnimUtils.slideVisibility(stickerBar,View.INVISIBLE);
            hideTextPanel();
        }
    }

    /**
     * The recent category stays first, followed by the JSON categories in order. A parse error
     * part-way through is logged, and the partial list is not pushed to the view because
     * setCategoryListInfo comes after the loop.
     */
    private void parseRecommendStickers(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return ;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            stickerCategories.clear();

            if (defaultStickerCategory != null) {
                stickerCategories.add(defaultStickerCategory);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                StickerCategoryInfo categoryInfo = StickerCategoryParser.parseCategory(itemObject);
                stickerCategories.add(categoryInfo);
            }
            stickerPageScrollView.setCategoryListInfo(stickerCategories);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadLocalRecommendStickers() {
        try {
            String jsonString = AssetUtil.readAssetText(this, "sticker_recommend.json");
            parseRecommendStickers(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only a successful remote result is parsed. Like the bundled load, it clears and rebuilds the
     * category list.
     */
    private void loadRecommendStickers() {
        ConfigManager.getInstance().requestConfig("json_recommend_stickers_array_instory", new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult result) throws Exception {
                if (result.success) {
                    parseRecommendStickers(result.content);
                }
                return null;
            }
        });
    }

    private void initFilterGroupView() {
        filterGroupScrollView = (CVFilterFolderScrollView) findViewById(R.id.filter_group_scroll_view);
        filterGroupScrollView.setItemClickListener(this);

        filterGroupScrollView.setGroupInfos(filterGroups);
    }

    /**
     * Preselects the filter last applied to the selected photo, or to photo 0 when none is
     * selected. A missing map entry unboxes null, and the exception is caught, leaving the
     * previous selection. The group is then looked up and its filters shown.
     */
    private void showFilterGroup(int groupId) {
        try {
            if (collageFragment != null) {
                int index = collageFragment.getSelectedIndex();
                if (index >= 0) {
                    int id = filterIdMap.get(index);
                    filterScrollView.setSelectInfoId(id);
                }
                else {
                    int id = filterIdMap.get(0);
                    filterScrollView.setSelectInfoId(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FilterGroup group = FilterManager.getInstance().findGroupById(groupId);
        filterScrollView.addName(group.groupName);
        filterScrollView.setFilterData(group.filterInfos);
        showSubFilter();
    }

    /**
     * The colour group shows the colour strip; any other group fills the page view and marks the
     * last chosen pattern, or id 0 when none was chosen. Both cases reveal the panel from the last
     * click point.
     */
    private void showBgPatterns(PatternGroupInfo groupInfo) {
        if (groupInfo == null) {
            return ;
        }

        if (groupInfo.isColor()) {
            textBgColorScrollView.setVisibility(View.VISIBLE);
            textBgPageView.setVisibility(View.INVISIBLE);

        } else {

            textBgPageView.setData(groupInfo.getBgInfos());
            textBgPageView.setSelectedId(selectedBgPattern == null ? 0 : selectedBgPattern.resId);
            textBgPageView.setVisibility(View.VISIBLE);
            textBgColorScrollView.setVisibility(View.INVISIBLE);
        }

        revealBgPanel(lastClickPosition);
    }

    /**
     * The circle grows from 25dp right of and below the click point out to the container's
     * diagonal. Any failure is logged, and the container stays visible without the effect.
     */
    private void revealBgPanel(int [] location) {
        LogUtil.log("measureWidth = " + textBgPageView.getMeasuredWidth());
        try {
            textBgContainer.setVisibility(View.VISIBLE);

            int cx = location[0] + DensityUtil.dp2px(25);
            int cy = location[1] + DensityUtil.dp2px(25);
            int finalRadius = (int) Math.hypot(textBgContainer.getMeasuredWidth(), textBgContainer.getHeight());
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(textBgContainer, cx, cy, 0, finalRadius);
            anim.setDuration(200);
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reverse of the reveal: the circle shrinks to nothing and the container becomes invisible
     * when the animation ends. A null location falls back to the origin.
     */
    private void hideBgPanel(int [] location) {
        if (location == null) {
            location = new int[]{0,0};
        }

        int cx = location[0] + DensityUtil.dp2px(25);
        int cy = location[1] + DensityUtil.dp2px(25);
        int finalRadius = (int) Math.hypot(textBgContainer.getMeasuredWidth(), textBgContainer.getHeight());

        Animator anim =
                ViewAnimationUtils.createCircularReveal(textBgContainer, cx, cy, finalRadius, 0);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                textBgContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * The click position is stored first so showBgPatterns and the later close animation share the
     * same centre.
     */
    @Override
    public void onItemClick(PatternGroupInfo groupInfo, int[] location) {
        lastClickPosition = location;
        showBgPatterns(groupInfo);
    }

    /**
     * A picked colour is wrapped in a fresh PatternInfo. Group 0, the colour entry, becomes
     * selected and any pattern selection is cleared.
     */
    private ColorScrollView.ColorSelectListener bgColorListener = new ColorScrollView.ColorSelectListener() {
        @Override
        public void onColorSelected(int color, int pos) {
            selectedBgPattern = new PatternInfo();
            selectedBgPattern.bgColor = color;
            textStickerView.setTextBGColor(selectedBgPattern);
            textBgGroupView.setPositionSelected(0);
            textBgPageView.clearSelection();
        }
    };

    /**
     * Applies the colour to the property picked in selectTextColorType. Stroke also reapplies the
     * cached width and shadow reapplies the cached offset, so both stay correct after a reset to
     * defaults.
     */
    private ColorScrollView.ColorSelectListener textColorListener = new ColorScrollView.ColorSelectListener() {
        @Override
        public void onColorSelected(int color, int pos) {

            try {
                Analytics.logEvent("Text_Sticker_Color", String.format("Color_%d",textColorType), String.valueOf(pos));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (textColorType == 0) {
                textColor = color;
                textStickerView.setTextStickerColor(color);
            } else if (textColorType == 1) {
                strokeColor = color;
                textStickerView.setTextStickerStrokeWidth(strokeWidth/5);
                textStickerView.setTextStickerStrokeColor(color);
            } else if (textColorType == 2) {
                shadowColor = color;
                // progress 0..100 maps to a shadow offset of -10..10
                int shadowSize = (int)((shadowProgress / (double) 100) * 20 - 10);
                textStickerView.setTextStickerShadowOffset(shadowSize);
                textStickerView.setTextShadowColor(color);
            }

            // Brings the strip and seek bar back in step with the cache after the change.
            refreshTextControls();
        }
    };
    /**
     * One listener serves both seek bars and decides by textColorType, since only the matching bar
     * is visible. Stroke progress 25 gives a width of 5 and is stored raw. Shadow progress 75
     * gives an offset of 5 and the label 25.
     */
    private SeekBar.OnSeekBarChangeListener textSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (textColorType == 2) {
                textStickerView.setTextStickerShadowOffset((int)(progress / (double) 100 * 20 - 10));

                shadowProgress = progress;
                shadowSeekBar.setTextProgressString(String.valueOf(progress - 50));

            } else if (textColorType == 1) {
                int seek = progress / 5;
                textStickerView.setTextStickerStrokeWidth(seek);
                strokeWidth = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
