/*
 * Runs one editable poster page. The page's compose info sizes a PosterComposeView to fit the
 * screen. Text stickers and image stickers sit on layers above it, and each mask slot's photo can
 * be filled, replaced, deleted, swapped or filtered. Two per-page maps from CacheManager, keyed by
 * mask index, hold the unfiltered photos and the displayed ones. filterIds and each
 * TPhotoMaskInfo's filter name and level are kept in step with those maps through swaps, deletes
 * and filter runs. A picked photo comes back through request code 1004 and OrientedBitmapLoadTask,
 * filters run off the UI thread behind a loading overlay, and poster and sticker events are
 * forwarded to the host activity through PosterComposeListener.
 */
package com.velritia.collage.ui.poster.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.Analytics;

import com.airbnb.lottie.LottieAnimationView;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.global.CacheManager;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.custom.text.TextStickerLayoutInfo;
import com.velritia.collage.ui.custom.text.TextStickerView;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.OrientedBitmapLoadTask;
import com.velritia.collage.ui.poster.model.TDecorateInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.PhotoIndex;
import com.velritia.collage.ui.poster.model.TPhotoMaskInfo;
import com.velritia.collage.ui.poster.model.TStoryItemPage;
import com.velritia.collage.ui.poster.view.DecorateRender;
import com.velritia.collage.ui.poster.view.PosterComposeView;
import com.velritia.collage.ui.poster.view.PosterMaskView;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.util.ui.ScreenSizeHelper;
import com.velritia.collagemaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2;

/**
 * Acts as delegate for the poster view, for the bitmap load task and for the text sticker layer,
 * so all three report their events back into this fragment's shared state.
 */
public class PosterComposeFragment extends BaseFragment2
        implements
        PosterComposeView.PosterComposeDelegate,
        OrientedBitmapLoadTask.LoadListener,
        TextStickerComposeView.ComposeDelegate {

    private final String TAG = "PosterComposeFragment";
    /**
     * Bundle key that onSaveInstanceState writes the page under and prepareData reads it back
     * from.
     */
    private final String RESTORE_KEY = "RESTORE_KEY_STORY_INFO";

    /**
     * The host activity, set in onAttach only when it implements the interface and cleared in
     * onDestroy; each forwarded callback checks it for null first.
     */
    private PosterComposeListener listener;
    /**
     * Set by newInstance, or read from the saved bundle in prepareData when it is still null.
     */
    private TStoryItemPage storyPage;
    private TPhotoComposeInfo composeInfo;

    /**
     * Unfiltered photo per mask index, the source that every filter run reads from; initViews
     * replaces it with the secondary map CacheManager returns for this page.
     */
    private HashMap<Integer, Bitmap> originalBitmaps = new HashMap<>();
    /**
     * Bitmap actually shown in each mask, handed to the poster view; it holds the same bitmap as
     * originalBitmaps until a filter result replaces it. initViews takes it from the page's
     * primary cache map.
     */
    private HashMap<Integer, Bitmap> filteredBitmaps = new HashMap<>();

    /**
     * The load task in flight; onDestroy detaches its listener so a late result no longer calls
     * back here.
     */
    OrientedBitmapLoadTask photoSelectorTask;
    /**
     * Mask slot that picking, replacing, deleting and getSelectedBitmap act on. onMaskPicked sets
     * it from the mask view's tag and resets it to 0 when the selection is cleared.
     */
    private int selectedIndex = 0;
    /**
     * True while a single picked photo is loading, so onTaskFinished puts the first bitmap into
     * selectedIndex instead of mapping results through imageUriList.
     */
    private boolean isProcessingPhoto = false;
    /**
     * Passed to ScreenSizeHelper.getSizeForLevel to choose the decode target size; prepareData
     * copies it from composeInfo.
     */
    private int imageCount = 1;
    private boolean isFirstLoad = true;

    private FrameLayout composeContainer;
    private FrameLayout composeShadowContainer;
    private PosterComposeView posterView;
    private FrameLayout inputLayout;
    private EditText textInput;
    private TextStickerComposeView textStickerView;
    private StickerComposeView stickerView;

    // 加载中遮罩层
    private FrameLayout loadingContainer;
    // 加载动画
    private LottieAnimationView lottieLoadingView;
    private TextView progressText;

    /**
     * Last filter passed to setFilter or applyFilterInBackground, returned by getCurrentFilter.
     */
    private FilterInfo currentFilter = null;
    /**
     * Fallback for getFilterLevel and the argument to getGlitchProgram; nothing in this class
     * assigns it after initialisation, so it stays 1.0f.
     */
    private float filterLevel = 1.0f;

    // Filter id per mask index
    private HashMap<Integer, Integer> filterIds = new HashMap<>();
    /**
     * A single worker thread, so queued filter requests run one at a time in submission order.
     */
    private final ExecutorService filterExecutor = Executors.newSingleThreadExecutor();

    /**
     * Selects this page's maps in CacheManager and tags log lines.
     */
    private int pageIndex = 0;

    public PosterComposeFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a PosterComposeFragment instance
     *
     * @param storyPage Story info
     * @param pageIndex page index
     * @return PosterComposeFragment
     */
    public static PosterComposeFragment newInstance(TStoryItemPage storyPage, int pageIndex) {
        // storyPage and pageIndex are set on the instance, not put in arguments. When the system
        // recreates the fragment through the empty constructor, storyPage is null until
        // prepareData restores it from saved state.
        PosterComposeFragment fragment = new PosterComposeFragment();
        fragment.storyPage = storyPage;
        fragment.pageIndex = pageIndex;
        return fragment;
    }

    /**
     * Callbacks to the host activity for sticker, text, decorate and mask events raised on this
     * page.
     */
    public interface PosterComposeListener {
        void onStickerActive(boolean isActive);
        void onTextStickerChosen(TextStickerView view);
        void onTextStickerEdit(TextStickerView textView);
        void onDecorateEdit(DecorateRender render);
        void onPosterTouchStart();
        void onMaskSelected(PosterMaskView maskView);
        void onPhotoMaskAction(int photoTool);
    }

    public void setPageIndex(int pageIndex) {
        // initViews reads pageIndex to fetch the cache maps, so a change only affects which maps
        // are used if it happens before the view is created.
        this.pageIndex = pageIndex;
    }

    /**
     * Init data
     */
    private void prepareData(Bundle saveInstanceState) {
        //已创建，有数据需要恢复
        LogUtil.log("PosterComposeFragment prepareData");
        // A page passed through newInstance takes precedence; the saved copy is used only when the
        // field is still null after recreation.
        if(saveInstanceState != null && storyPage == null) {
            storyPage = saveInstanceState.getParcelable(RESTORE_KEY);
        }

        //get content info
        composeInfo = storyPage.composeInfo;

        if (composeInfo != null) {
            imageCount = composeInfo.imageCount;

            // Builds one filterIds entry per mask index. A numeric filterName becomes that id, and
            // anything else becomes 0; for example, names "12", "" and "x" give {0:12, 1:0, 2:0}.
            for (int i=0; i<composeInfo.photoMaskInfoArray.size(); i++) {
                String filterName = composeInfo.photoMaskInfoArray.get(i).filterName;
                if (!TextUtils.isEmpty(filterName) && TextUtils.isDigitsOnly(filterName)) {
                    filterIds.put(i, Integer.valueOf(filterName));
                } else {
                    filterIds.put(i, 0);
                }
            }

        }
    }

    /**
     * View init
     * @param rootView view
     */
    private void initViews(View rootView) {

        // Both maps are fetched per page from CacheManager, replacing the empty maps the fields
        // start with; the primary map is the displayed set and the secondary map holds the
        // originals.
        originalBitmaps = CacheManager.getInstance().getSecondaryMap(pageIndex);
        filteredBitmaps = CacheManager.getInstance().getPrimaryMap(pageIndex);

        //============Compose View===================
        composeContainer = rootView.findViewById(R.id.compose_container);
        composeShadowContainer = rootView.findViewById(R.id.compose_shadow_container);
        // posterView must be looked up before initTextInput, which takes the text sticker layer
        // from it.
        posterView = rootView.findViewById(R.id.view_poster);
        //============Compose View===================

        //text view
        initTextInput(rootView);

        //init sticker view
        initStickerView(rootView);

        //fill compose view
        if (composeInfo != null) {
            // layoutPoster runs first because it moves text decorates into storyPage.textStickers,
            // and addStickersAndTexts then adds those entries to the text layer.
            layoutPoster();
            addStickersAndTexts();
        }

        //load view animation
        loadingContainer = (FrameLayout) rootView.findViewById(R.id.loading_container);
        // The overlay starts hidden; showProgress makes it visible and hideLoading hides it again.
        loadingContainer.setVisibility(View.INVISIBLE);
        lottieLoadingView = rootView.findViewById(R.id.lottie_story_loading_view);
        progressText = rootView.findViewById(R.id.tv_story_progress);
    }

    /**
     * Adds the page's saved text stickers and image stickers to their layers. A layer is made
     * visible only when at least one item is added to it, and a null list is skipped.
     */
    private void addStickersAndTexts() {
        if (storyPage.textStickers != null) {
            for (int i=0; i<storyPage.textStickers.size(); i++) {
                textStickerView().addText(storyPage.textStickers.get(i));
                textStickerView().setVisibility(View.VISIBLE);
            }
        }

        if (storyPage.stickers != null) {
            for (int i=0; i<storyPage.stickers.size(); i++) {
                stickerView().addSticker(storyPage.stickers.get(i));
                stickerView().setVisibility(View.VISIBLE);
            }
        }
    }

    private void initStickerView(View rootView) {
        stickerView = (StickerComposeView) rootView.findViewById(R.id.view_stickerview);
        // Image sticker selection goes to the private onStickerSelected(StickerInfo) overload, not
        // the TextStickerView delegate method.
        stickerView.setStickerViewActionLisener(stickerInfo -> {
            onStickerSelected(stickerInfo);
        });
    }

    /**
     * Hands the shared input layout and EditText to the text layer and registers this fragment as
     * its delegate, which brings drag, select, edit and commit events back here.
     */
    private void initTextInput(View rootView) {
        textStickerView = posterView.getTextStickerComposeView();

        inputLayout = (FrameLayout) rootView.findViewById(R.id.ly_input);
        textInput = (EditText) rootView.findViewById(R.id.edit_text_input);

        textStickerView.setInputLayout(inputLayout);
        textStickerView.setTextInput(textInput);
        textStickerView.setDelegate(this);
    }

    /**
     * Converts each text decorate into a TextStickerLayoutInfo appended to storyPage.textStickers,
     * then drops those decorates from decorateInfoArray. A second call therefore finds no text
     * decorates and adds nothing.
     */
    private void moveTextDecoratesToStickers() {
        if (composeInfo == null || composeInfo.decorateInfoArray == null) {
            return;
        }

        // Matches are collected and removed after the loop, because removing inside the index loop
        // would shift the list and skip the next element.
        List<TDecorateInfo> decorates = new ArrayList<>();
        //找到所有文本装饰
        for (int i=0; i<composeInfo.decorateInfoArray.size(); i++) {
            TDecorateInfo decorateInfo = composeInfo.decorateInfoArray.get(i);
            if (decorateInfo.isText()) {
                decorates.add(decorateInfo);
                TextStickerLayoutInfo textInfo =TextStickerLayoutInfo.textStickerLayoutInfoFromDecorate(composeInfo.decorateInfoArray.get(i));
                storyPage.textStickers.add(textInfo);
            }
        }

        //移除已转为文字贴纸的文本装饰
        if (decorates.size() > 0) {
            composeInfo.decorateInfoArray.removeAll(decorates);
        }
    }

    /**
     * Fits the poster into the screen width minus 60dp, then limits it to the screen height minus
     * 150dp. Assuming dp2px gives 180 for 60 and 450 for 150 on a 1080x2340 screen, a 1000x2000
     * poster gets 900x1800 with scale 0.9. A 1000x3000 poster would need 2700 high, so it is
     * fitted to 1890 high and 630 wide, with scale 0.63.
     */
    private void layoutPoster() {
        if (composeInfo == null) {
            return;
        }

        //计算位图文件最大：屏幕宽度-60dp
        int oax = DensityUtil.dp2px(50);
        int oh_top = oax;
        int oh_down = DensityUtil.dp2px(100);//减去底工具栏高度
        int max_h1 = DensityUtil.getScreenHeight() - oh_top - oh_down;
        int max_w1 = DensityUtil.getScreenWidth() - DensityUtil.dp2px(60);
        float max_w = max_w1;
        float max_h = max_w * composeInfo.height / composeInfo.width;
        if (max_h > max_h1) {
            max_w = (float) max_h1 * composeInfo.width / composeInfo.height;
            max_h = max_h1;
        }

        // 设置模板容器缩放
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) composeContainer.getLayoutParams();
        // The container is centred horizontally and sized to the fitted poster, and
        // captureComposeView later captures at this size.
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;
        // 更新兼容内容高度
        contentParams.width = (int) max_w;
        contentParams.height = (int) max_h;
        composeContainer.requestLayout();
        // 计算内容宽度相同的比例
        TPhotoComposeInfo.scale = max_w / composeInfo.width;

        //将文本装饰移到单独的文字贴纸图层
        moveTextDecoratesToStickers();


        //SetupComposeInfo
        posterView.setComposeInfo(composeInfo);
        // The canvas gets the same fitted size as the container, so mask geometry from composeInfo
        // is drawn at TPhotoComposeInfo.scale.
        posterView.setCanvasSize(max_w, max_h);
        posterView.setPosterComposeViewDelegate(this);

        //setup image and refresh UI
        if (filteredBitmaps != null) {
            // Skipped when the cache returned no map; the poster then reloads without images.
            posterView.setImageMap(filteredBitmaps);
        }

        posterView.reloadContent();
    }

    private void showLoading() {
        // Shows the overlay with a spinning animation only and no percentage text.
        showProgress(false, 0);
    }

    /**
     * With isProgress false the percentage text is hidden but still set. Any exception, such as
     * the views not being inflated yet, is printed and ignored.
     */
    private void showProgress(boolean isProgress, int progress) {
        try {
            loadingContainer.setVisibility(View.VISIBLE);
            // Starts the animation only when it is not already running, so repeated calls do not
            // restart it.
            if (!lottieLoadingView.isAnimating()) {
                lottieLoadingView.playAnimation();
            }

            progressText.setVisibility(isProgress?View.VISIBLE:View.GONE);
            progressText.setText(progress + "%");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no null check here, so this must only run after initViews has found the overlay
     * views.
     */
    private void hideLoading() {
        lottieLoadingView.cancelAnimation();
        loadingContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets no callbacks, because listener stays
        // null.
        if (getActivity() instanceof PosterComposeListener) {
            listener = (PosterComposeListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the page view
        View rootView = inflater.inflate(R.layout.fragment_poster_compose, container, false);

        //初始化的数据
        prepareData(savedInstanceState);
        //初始化视图
        initViews(rootView);

        LogUtil.log("PosterComposeFragment onCreateView index = " + pageIndex);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.log("onCreate saveInstanceState = ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Work already queued still runs, but later execute calls would be rejected;
        // applyFilterInBackground returns early once the fragment is no longer added.
        filterExecutor.shutdown();

        listener = null;
        if (photoSelectorTask != null) {
            // Detaching the listener stops a still-running load from calling onTaskFinished on
            // this fragment.
            photoSelectorTask.setListener(null);
            photoSelectorTask = null;
        }

        textInput = null;
        inputLayout = null;
    }

    /**
     * Get compose view screenshot
     */
    public Bitmap captureComposeView() {
        //composeView
        Bitmap bitmap = Bitmap.createBitmap(composeContainer.getWidth(), composeContainer.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap has the container's current pixel size, which layoutPoster set.
        // Bitmap.createBitmap throws if the width or height is 0, so the view must already be laid
        // out.
        Canvas canvas = new Canvas(bitmap);
        composeContainer.draw(canvas);
        return bitmap;
    }

    public PosterComposeView posterView() {
        return posterView;
    }

    public StickerComposeView stickerView() {
        return stickerView;
    }

    public TextStickerComposeView textStickerView() {
        return textStickerView;
    }

    private void launchPhotoSelector() {
        // Request code 1004 is the one that onActivityResult handles as an added photo.
        NewSinglePhotoSelectorActivity.launchForResult(getActivity(), 1004);
    }

    @Override
    public void onDecorateClick(DecorateRender render) {
        LogUtil.log("PosterComposeFragment didPosterComposeDecorateClicked");
        // Decorate taps go straight to the host, which does the editing.
        if (listener != null) {
            listener.onDecorateEdit(render);
        }
    }

    @Override
    public void onMaskMoved(PosterMaskView maskView, PosterMaskView maskView1) {
        //遮罩视图移动动作
        LogUtil.log("PosterComposeFragment didPosterComposeMaskViewExchange");
    }

    /**
     * Fires when two slots trade pictures. Everything keyed by slot follows the pictures: both
     * bitmap maps, filterIds, the imageUriList indices and the filter name and level in the mask
     * infos.
     */
    @Override
    public void onMaskSwapped(int maskIndex, int maskIndex1) {
        //遮罩视图动作：交换内容
        LogUtil.log("PosterComposeFragment didPosterComposeMaskExchangeBitmap");
        // the slots' photos, bitmaps and filters follow the pictures that traded places
        swapKeys(originalBitmaps, maskIndex, maskIndex1);
        swapKeys(filteredBitmaps, maskIndex, maskIndex1);
        swapKeys(filterIds, maskIndex, maskIndex1);
        // The poster view is given the swapped displayed map so it redraws from the new keys.
        posterView.setImageMap(filteredBitmaps);
        for (PhotoIndex photoIndex : storyPage.imageUriList) {
            // Slot references are swapped and all others stay unchanged; for a swap of 0 and 2, an
            // iindex of 0 becomes 2, 2 becomes 0, and 1 stays 1.
            photoIndex.iindex = photoIndex.iindex == maskIndex ? maskIndex1 : photoIndex.iindex == maskIndex1 ? maskIndex : photoIndex.iindex;
        }
        // Only the filter fields change places; each mask's other settings stay with its slot.
        TPhotoMaskInfo first = composeInfo.photoMaskInfoArray.get(maskIndex), second = composeInfo.photoMaskInfoArray.get(maskIndex1);
        String filterName = first.filterName;
        float level = first.filterLevel;
        first.filterName = second.filterName;
        first.filterLevel = second.filterLevel;
        second.filterName = filterName;
        second.filterLevel = level;
    }

    /**
     * Both entries are removed before either is put back, so a missing value leaves the other key
     * absent instead of storing null. For example, {0:A} swapped between 0 and 2 becomes {2:A}.
     */
    private static <T> void swapKeys(HashMap<Integer, T> map, int key, int key1) {
        T value = map.remove(key), value1 = map.remove(key1);
        if (value != null) map.put(key1, value);
        if (value1 != null) map.put(key, value1);
    }

    @Override
    public void onMaskPicked(PosterMaskView posterMaskView) {
        // Poster mask click event
        //选择内部内容
        LogUtil.log("PosterComposeFragment didPosterComposeMaskViewClicked");
        if (posterMaskView != null) {
            // The mask view's tag holds its slot index as an Integer. Tapping an empty slot opens
            // the picker at once, while tapping a filled slot only selects it; a null view means
            // the selection was cleared.
            selectedIndex = (int) posterMaskView.getTag();
            if (posterMaskView.isImageEmpty()) {
                pickPhoto();
            }
        } else {
            selectedIndex = 0;
        }

        if (listener != null) {
            // The host learns of the selection, or of null when it is cleared, to update its
            // tools.
            listener.onMaskSelected(posterMaskView);
        }
    }

    private void pickPhoto() {
        launchPhotoSelector();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        LogUtil.log("onViewStateRestored");
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        LogUtil.log("onSaveInstanceState");
        //存储数据
        outState.putParcelable(RESTORE_KEY, storyPage);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.log("PosterComposeFragment onResume index = " + pageIndex);
    }

    /**
     * Copies the live sticker and text layers back into storyPage, replacing the lists entirely.
     * It returns without changes when the fragment is detached.
     */
    public void saveStickerState() {
        if (getActivity() == null) {
            return;
        }

        storyPage.stickers.clear();
        storyPage.stickers.addAll(stickerView().getAllStickerLayoutInfo());
        storyPage.textStickers.clear();
        storyPage.textStickers.addAll(textStickerView().getAllTextLayoutInfo());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stickers are written back to storyPage every time the page pauses, so the parcel saved
        // for this page reflects the current layers.
        saveStickerState();
    }

    /**
     * 点击 照片工具 event
     *
     * @param toolIndex index
     */
    @Override
    public void onPhotoToolClick(int toolIndex) {
        // Deleting clears the slot from both bitmap maps and from storyPage's photo indices,
        // empties the mask and reports a null selection. Replacing relies on selectedIndex still
        // naming the slot, because the picked photo goes into it. The filter tool passes
        // selectedIndex as the int argument of onPhotoMaskAction.
        if (toolIndex == 0) {
            //delete下标 图像
            originalBitmaps.remove(selectedIndex);
            filteredBitmaps.remove(selectedIndex);
            storyPage.removeByPhotoIndex(selectedIndex);

            //clean data and refresh UI
            posterView.setMaskImageAndRefresh(selectedIndex, null);
            posterView.clearSelection();

            if (listener != null) {
                listener.onMaskSelected(null);
            }

        } else if (toolIndex == 1) {
            //Replace image
            launchPhotoSelector();
        } else if (toolIndex == 2) {
            //Open filter
            if (listener != null) {
                listener.onPhotoMaskAction(selectedIndex);
            }
        }
    }

    /**
     * 获取原始位图 for filter
     *
     * @return Bitmap
     */
    public Bitmap getSelectedBitmap() {
        // Returns null when the selected slot holds no photo.
        return originalBitmaps.get(selectedIndex);
    }

    /**
     * Get filter level progress 从 photoMaskInfoArray
     *
     * @return progress
     */
    public float getFilterLevel() {
        float resultLevel;
        try {
            // Uses the poster view's own selection, not selectedIndex. Any exception, such as an
            // out-of-range index when nothing is selected, falls back to filterLevel.
            int imageIndex = posterView().getSelectIndex();
            resultLevel = composeInfo.photoMaskInfoArray.get(imageIndex).filterLevel;
        } catch (Exception e) {
            e.printStackTrace();
            resultLevel = filterLevel;
        }

        return resultLevel;
    }

    /**
     * 获取文本输入框.
     *
     * @return EditText
     */
    public EditText getTextInput() {
        return textInput;
    }

    /**
     * Posts a selection reset to the UI thread without waiting for it, then takes the poster's
     * rendered result and draws the image sticker layer over it.
     */
    public Bitmap captureResultBitmap() {
        // 取消照片选择
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        posterView.reset();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取合成结果
        Bitmap bitmap = posterView.getImageResult();

        //合成贴纸
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);

        // Sticker coordinates are scaled from on-screen layer width to result width; a 1800-wide
        // result over a 900-wide layer gives a scale of 2.0.
        float scale = bitmap.getWidth() / (float) textStickerView().getWidth();

        if (stickerView().hasStickers()) {
            stickerView().drawStickers(canvas, scale, mPaint);
        }

        return bitmap;
    }

    /**
     * text star moving event
     */
    @Override
    public void onStickerDragStart(TextStickerView sticker) {
        //文字贴纸开始移动
        LogUtil.log("PosterComposeFragment startMoveWithTextSticker");
        // Dragging a text sticker clears the poster's mask selection, so only one layer is active
        // at a time.
        if (sticker != null) {
            posterView.reset();
        }
    }

    @Override
    public void onStickerCountChanged(int stickerCount) {
        LogUtil.log("PosterComposeFragment onDeleteTextSticker count = " + stickerCount);
        //删除文字贴纸

        if (listener != null) {
            // Reports no chosen text sticker whatever the new count is.
            listener.onTextStickerChosen(null);
        }
    }

    @Override
    public void onTouchFinished() {
        LogUtil.log("PosterComposeFragment onTextTouchEnd");

    }

    @Override
    public void
    onStickerSelected(TextStickerView sticker) {
        LogUtil.log("PosterComposeFragment didSelectTextSticker ");
        //选择文本贴纸，移除主视图点击
        if (sticker != null) {
            // Picking a text sticker clears the mask selection, while a null sticker leaves it as
            // it is.
            posterView.reset();
        }

        // callback
        if (listener != null) {
            listener.onTextStickerChosen(sticker);
        }
    }

    /**
     * Tells the host whether an image sticker is now active. When one is, the text selection and
     * the mask selection are both cleared, so only the sticker layer holds a selection.
     */
    private void onStickerSelected(StickerInfo stickerInfo) {
        if (listener != null) {
            listener.onStickerActive(stickerInfo != null);
        }

        if (stickerInfo == null) {
            return;
        }

        textStickerView.clearSelection();

        if (posterView != null) {
            posterView.reset();
        }
    }

    @Override
    public void onStickerEdit(TextStickerView textSticker) {
        //编辑文字贴纸
        if (listener != null) {
            listener.onTextStickerEdit(textSticker);
        }
    }

    @Override
    public void onSelectionCleared() {
        //解除贴纸和文字选择
        if (listener != null) {
            // A touch that clears sticker and text selection is reported to the host as the start
            // of a poster touch.
            listener.onPosterTouchStart();
        }
    }

    /**
     * Record filter info and show the original photo
     * @param filterInfo Filter Info
     */
    public void setFilter(FilterInfo filterInfo) {
        // Records the chosen filter without running it. With a mask selected, that slot's id and
        // level are stored and its original photo is shown. With no selection, every slot's
        // displayed bitmap reverts to its original, and filterIds and the mask infos stay
        // unchanged.
        currentFilter = filterInfo;

        if (posterView() != null && posterView().getSelectIndex() >= 0) {
            int imageIndex = posterView().getSelectIndex();
            Bitmap originalBitmap = originalBitmaps.get(imageIndex);
            // The displayed entry is set to the original, so until a filter result arrives the
            // mask shows the unfiltered photo.
            filteredBitmaps.put(imageIndex, originalBitmap);
            filterIds.put(imageIndex, filterInfo.getFilterId());

            // Save filter id and filter level into info list
            composeInfo.photoMaskInfoArray.get(imageIndex).filterName = String.valueOf(filterInfo.getFilterId());
            composeInfo.photoMaskInfoArray.get(imageIndex).filterLevel = filterInfo.getFilterLevel();

            posterView().setMaskImage(imageIndex, originalBitmap);
        } else {
            for (int i : originalBitmaps.keySet()) {
                Bitmap origin = originalBitmaps.get(i);
                filteredBitmaps.put(i, origin);
            }

            if (posterView() != null) {
                posterView().replaceImageMap(filteredBitmaps);
            }
        }
    }

    /**
     * 异步应用过滤器.
     *
     * @param filterInfo 滤镜信息
     */
    public void applyFilterInBackground(FilterInfo filterInfo) {
        // currentFilter is recorded even when the fragment is not added and no filter will run.
        currentFilter = filterInfo;

        if (!isAdded()) {
            return;
        }

        // 事件记录
        Analytics.logEvent("Filter_Use_Event", "resid", String.valueOf(filterInfo.getFilterId()));

        showLoading();
        // The filter runs off the UI thread. applyBitmapToPoster hides the loading overlay, or
        // applyFilter hides it when no mask is selected. If the fragment detaches first, the
        // overlay stays visible.
        filterExecutor.execute(() -> applyFilter(filterInfo));
    }

    /**
     * Runs on the executor thread. It stores the id and level first, then filters the slot's
     * original bitmap, puts the result in the displayed map and the page's primary cache, and
     * posts it to the UI thread. Glitch groups are chosen by getGroupId here, whereas
     * applyFiltersAsync derives the group from the id.
     */
    private void applyFilter(FilterInfo filterInfo) {
        if (posterView() != null && posterView().getSelectIndex() >= 0) {
            int imageIndex = posterView().getSelectIndex();
            // Save filter id and filter level into info list
            composeInfo.photoMaskInfoArray.get(imageIndex).filterName = String.valueOf(filterInfo.getFilterId());
            composeInfo.photoMaskInfoArray.get(imageIndex).filterLevel = filterInfo.getFilterLevel();

            Bitmap origin = originalBitmaps.get(imageIndex);
            filterIds.put(imageIndex, filterInfo.getFilterId());

            // 应用 filter
            Bitmap filterBitmap;
            // Groups 110 and 109 take the glitch branch, whose program is built from filterLevel,
            // while the strength comes from the filter itself.
            if (filterInfo.getGroupId() == 110 || filterInfo.getGroupId() == 109) {
                // GLITCH_APPLY_EFFECT
                filterBitmap = b_2.e(getActivity(), origin,
                        filterInfo.getGlitchProgram(filterLevel), filterInfo.getFilterLevel());
            } else {
                filterBitmap = b_2.b(getActivity(), origin,
                        filterInfo.getCommonFilterInfo(), filterInfo.getFilterLevel());
            }

            filteredBitmaps.put(imageIndex, filterBitmap);

            // Cache the bitmap
            CacheManager.getInstance().getPrimaryMap(pageIndex).put(imageIndex, filterBitmap);

            // If the fragment detached during filtering, the result stays stored and cached but is
            // not shown.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            // The index is copied into a final local so the posted lambda captures it.
            final int key =imageIndex;
            getActivity().runOnUiThread(() -> applyBitmapToPoster(key, filterBitmap));
        } else if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(this::hideLoading);
        }
    }

    /**
     * 应用滤镜结果到照片，刷新PosterView
     *
     * @param imageIndex 图片下标
     * @param bitmap Bitmap
     */
    private void applyBitmapToPoster(int imageIndex, Bitmap bitmap) {
        // Once detached, the result is neither applied nor is the overlay touched.
        if (!isAdded()) {
            return;
        }

        if (posterView() != null) {
            posterView().setMaskImage(imageIndex, bitmap);
        }
        hideLoading();
    }

    /**
     * 获取当前滤镜
     *
     * @return 滤镜
     */
    public FilterInfo getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Processing Image callback
     *
     * @param imageCount count
     */
    @Override
    public void onTaskStarted(int imageCount) {
        // start processing
        LogUtil.log("PosterComposeFragment StartProcessing");
    }

    @Override
    public void onTaskProgress(int progress) {
        // processing failed
        LogUtil.log("PosterComposeFragment ProcessFailed");
        isProcessingPhoto = false;
    }

    /**
     * Hides the overlay first on both paths. A single pick puts the first bitmap into
     * selectedIndex in both maps and both cache maps, ignoring any extra bitmaps. A batch load
     * puts bitmap i into the slot named by imageUriList.get(i).iindex; with iindex values [2, 0],
     * the first bitmap goes to slot 2 and the second to slot 0.
     */
    @Override
    public void onTaskFinished(ArrayList<Bitmap> bitmaps, int maxWidth) {
        hideLoading();
        if (isProcessingPhoto) {
            if (bitmaps.size() > 0 && selectedIndex >= 0) {
                originalBitmaps.put(selectedIndex, bitmaps.get(0));
                filteredBitmaps.put(selectedIndex, bitmaps.get(0));
                posterView.setMaskImageAndRefresh(selectedIndex, bitmaps.get(0));

                // cache bitmap
                CacheManager.getInstance().getSecondaryMap(pageIndex).put(selectedIndex, bitmaps.get(0));
                CacheManager.getInstance().getPrimaryMap(pageIndex).put(selectedIndex, bitmaps.get(0));
            }
        } else {
            if (bitmaps != null && bitmaps.size() > 0) {
                for (int i = 0; i < bitmaps.size(); i++) {
                    int index = storyPage.imageUriList.get(i).iindex;
                    originalBitmaps.put(index, bitmaps.get(i));
                    filteredBitmaps.put(index, bitmaps.get(i));
                }

                refreshPosterImages();
            } else {
                // A null or empty result on the batch path only shows a toast, and all maps stay
                // unchanged.
                Toast.makeText(getContext(), "Load photo failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The fade is applied from the displayed map, and any exception from the view is printed and
     * ignored.
     */
    private void refreshPosterImages() {
        try {
            posterView.replaceImageMapWithFade(filteredBitmaps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //异步加载图片
    private void processPhotos(List<String> imagePaths) {
        // Parses each path as a Uri and starts a decode sized for imageCount. The overlay shown
        // here is hidden in onTaskFinished, and exceptions are printed and ignored.
        try {
            showLoading();

            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < imagePaths.size(); i++) {
                uris.add(Uri.parse(imagePaths.get(i)));
            }

            photoSelectorTask = new OrientedBitmapLoadTask();
            photoSelectorTask.setListener(this);
            photoSelectorTask.setUris(uris);
            photoSelectorTask.setTargetSize(ScreenSizeHelper.getSizeForLevel(this.imageCount));
            photoSelectorTask.execute(uris);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and for RESULT_OK the intent is expected to be
        // non-null.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        LogUtil.log("onActivityResult --------------------");

        switch (requestCode) {
            case 1004: // Add photo
                // The photo loads asynchronously, while storyPage records the uri under
                // selectedIndex straight away.
                if (data.hasExtra("RequestUriString")) {
                    String url = data.getStringExtra("RequestUriString");
                    addPhotoFromPath(url);

                    storyPage.addPhotoIndex(selectedIndex, url);
                }
                break;
        }
    }

    // 从路径添加图片
    private void addPhotoFromPath(String path) {
        try {
            // Set before starting the load so onTaskFinished takes the single-photo branch.
            isProcessingPhoto = true;

            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            processPhotos(paths);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies each mask's stored filter on a new thread, always starting from the original
     * bitmaps. Masks with an empty or non-numeric filter name keep their current displayed bitmap.
     * All results are published together in one UI-thread call.
     */
    public void applyFiltersAsync() {
        showLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // When there is nothing to filter, this hides the overlay shown above and returns.
                if (composeInfo == null || composeInfo.photoMaskInfoArray == null || composeInfo.photoMaskInfoArray.size() <= 0) {
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(() -> hideLoading());
                    }
                    return;
                }

                // The isAdded check inside the loop stops further filtering once the fragment
                // detaches; in that case the overlay is left visible.
                for (int i=0; i<composeInfo.photoMaskInfoArray.size(); i++) {
                    TPhotoMaskInfo info = composeInfo.photoMaskInfoArray.get(i);
                    if (TextUtils.isEmpty(info.filterName) || !TextUtils.isDigitsOnly(info.filterName)) {
                        continue;
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // Names that are not all digits were recorded as id 0 by prepareData and are
                    // skipped above like empty names, so only numeric names are parsed here.
                    int filterId = Integer.parseInt(info.filterName);
                    Bitmap bitmap = originalBitmaps.get(i);
                    filterIds.put(i, filterId);

                    // The stored id is resolved through FilterManager to get the settings for the
                    // non-glitch branch or the glitch program.
                    FilterInfo filterInfo = FilterManager.getInstance().findFilterById(filterId);
                    Bitmap filterBitmap;
                    // The group is derived from the id by integer division, so id 11003 gives 110
                    // and takes the glitch path. For glitch filters the strength is fixed at 1.0f.
                    if (filterId/100 == 110 || filterId/100 == 109) {
                        // GLITCH_APPLY_EFFECT
                        filterBitmap = b_2.e(getActivity(), bitmap,
                                filterInfo.getGlitchProgram(filterLevel), 1.0f);
                    } else {
                        filterBitmap = b_2.b(getActivity(), bitmap,
                                filterInfo.getCommonFilterInfo(), info.filterLevel);
                    }
                    filteredBitmaps.put(i, filterBitmap);
                }

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // Results are applied on the UI thread, and detachment is checked again because
                // the fragment may have detached after posting.
                getActivity().runOnUiThread(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (posterView() != null) {
                        posterView().replaceImageMap(filteredBitmaps);
                    }
                    hideLoading();
                });
            }
        }).start();
    }

    /**
     * Returns the live map rather than a copy, so the caller sees later changes and can change it.
     */
    public HashMap<Integer, Integer> getFilterIds() {
        return filterIds;
    }

    /**
     * Saves whichever displayed bitmap comes first in HashMap iteration order, which is not
     * necessarily slot 0. It returns null when there are no bitmaps or saving fails.
     */
    public String getTempImagePath() {
        String fullPath = null;
        try {
            if (filteredBitmaps != null && filteredBitmaps.size() > 0) {
                Bitmap bitmap = filteredBitmaps.values().iterator().next();
                if (bitmap != null) {
                    File tempFile = PhotoStorage.saveTempBitmap(bitmap);
                    fullPath = tempFile.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullPath;
    }

    @Override
    public void onTextCommitted(String inputText) {
        LogUtil.log("PosterComposeFragment onTextInputComplete text = " + inputText);
        // Committed text from the input box is handed to the poster view.
        if (posterView != null) {
            posterView.setTextString(inputText);
        }
    }
}
