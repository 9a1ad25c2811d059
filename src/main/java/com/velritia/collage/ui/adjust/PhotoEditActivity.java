/*
 * Shows the current picture, editBitmap, in an AdjustFilterSurfaceView sized by refreshLayout, and
 * opens at most one tool fragment, tracked by tool and toolTag. A tool's result arrives through
 * onEditFinished or onItemSelected and goes through takeResult, which shows it and appends a file
 * to history. The step buttons decode the neighbouring history file, and onDone saves editBitmap
 * and opens sharing. On recreation, the history paths saved in onSaveInstanceState rebuild the
 * picture and the history, and restored tool fragments are dropped.
 */
package com.velritia.collage.ui.adjust;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velritia.collage.stickers.activity.CustomStickerPhotoFragment;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.ui.common.BaseEditFragmentActivity;
import com.velritia.collage.ui.common.BaseFragment;
import com.velritia.collage.ui.common.EditorHost;
import com.velritia.collage.ui.custom.ItemSelectListener;
import com.velritia.collage.ui.custom.filter.CustomFilterPhotoFragment;
import com.velritia.collage.ui.custom.text.TextStickerFragment;
import com.velritia.collage.ui.fragment.FitBackgroundFragment;
import com.velritia.collage.ui.fragment.ImageFilterFragment;
import com.velritia.collage.ui.fragment.StickerFragment;
import com.velritia.collage.ui.photoselector.OrientedBitmapLoadTask;
import com.velritia.collage.ui.relayout.CustomRelayoutFragment;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.ui.smudge.BitmapBlurHelper;
import com.velritia.collage.ui.smudge.MosaicFragment;
import com.velritia.collage.ui.smudge.SmudgeFragment;
import com.velritia.collage.ui.tusdk.custom.CustomAdjustFragment;
import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.view.ImageTextButton;
import com.velritia.collagemaker.R;
import com.velritia.collagemaker.databinding.ActivityPhotoEditBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

/**
 * The single-photo editor: shows the photo, opens one tool at a time from the bottom bar, takes
 * each applied result as the new picture, steps back and forward through them, and saves and
 * shares the last one.
 */
public class PhotoEditActivity extends BaseEditFragmentActivity implements EditorHost, ItemSelectListener {
    public static final String EXTRA_URI = "key_Uri";
    public static final String EXTRA_FUNCTION = "key_Function";
    public static final String EXTRA_RES_ID = "key_ResId";
    public static final String EXTRA_LIST_ID = "key_ListId";
    /** The tools in bottom-bar order; the launchers' function is a tool's position + 1 (0 opens none). */
    public static final String[] TOOLS = {"Filter", "Glitch", "Adjust", "Fit", "Sticker", "Relayout", "Tune", "Mosaic", "Smudge", "FilterPhoto", "StickerPhoto", "Text"};
    /**
     * Parallel to TOOLS with the same order and length, since buildBottomBar indexes both with the
     * same i.
     */
    private static final int[] TOOL_NAMES = {R.string.edit_tool_filter, R.string.edit_tool_glitch,
            R.string.edit_tool_adjust, R.string.edit_tool_fit, R.string.edit_tool_sticker,
            R.string.edit_tool_relayout, R.string.edit_tool_tune, R.string.edit_tool_mosaic,
            R.string.edit_tool_smudge, R.string.edit_tool_filter_photo,
            R.string.edit_tool_sticker_photo, R.string.edit_tool_text};

    private ActivityPhotoEditBinding binding;
    private AdjustFilterSurfaceView surface;
    private ImageFilterFragment.FilterState filterState;
    private StickerFragment.StickerHolder stickerHolder;
    private Bitmap editBitmap, blurBitmap;
    private float aspectRatio = 1f;
    /**
     * One file per picture state; historyIndex points at the one shown and is -1 before the first
     * is added.
     */
    private final ArrayList<File> history = new ArrayList<>();
    private int historyIndex = -1;
    /**
     * Non-null while a tool is open; it blocks opening another tool and stepping through history.
     */
    private Fragment tool;
    private String toolTag;
    private static final String STATE_HISTORY = "state_history";
    private static final String STATE_HISTORY_INDEX = "state_history_index";

    public static void startWithParams(Activity activity, String uri, int function, int resId, int listId) {
        Intent intent = new Intent(activity, PhotoEditActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_FUNCTION, function);
        intent.putExtra(EXTRA_RES_ID, resId);
        intent.putExtra(EXTRA_LIST_ID, listId);
        activity.startActivity(intent);
    }

    public static void start4(Activity activity, String uri) {
        startWithParams(activity, uri, 0, 0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPhotoEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The state and holder must exist before setEditBitmap, which hands the bitmap to
        // filterState.
        filterState = new ImageFilterFragment.FilterState(this);
        stickerHolder = new StickerFragment.StickerHolder(this);
        stickerHolder.setStickerView(binding.viewSticker);
        surface = new AdjustFilterSurfaceView(this);
        // Added at 0×0; refreshLayout gives the surface its real size once the bitmap is set.
        binding.dragLayout.addView(surface, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        showToolViews(false);
        hideProgress();

        String uri = getIntent().getStringExtra(EXTRA_URI);
        ArrayList<String> saved = savedInstanceState == null ? null
                : savedInstanceState.getStringArrayList(STATE_HISTORY);
        int savedIndex = savedInstanceState == null ? -1 : savedInstanceState.getInt(STATE_HISTORY_INDEX, -1);
        // The restored picture is the history file at the saved index. An index out of range or an
        // undecodable file falls back to loading the URI and starting a new history.
        Bitmap bitmap = saved != null && savedIndex >= 0 && savedIndex < saved.size()
                ? BitmapFactory.decodeFile(saved.get(savedIndex)) : null;
        boolean restored = bitmap != null;
        if (!restored) {
            bitmap = uri == null ? null : new OrientedBitmapLoadTask().loadRotatedBitmap(Uri.parse(uri));
        }
        if (bitmap == null) {
            finish();
            return;
        }
        // Only a fresh load is added to history; a restored history is rebuilt from the saved
        // paths just below instead.
        setEditBitmap(bitmap, !restored);
        if (restored) {
            for (String path : saved) {
                history.add(new File(path));
            }
            historyIndex = savedIndex;
            onRestoreHook();
        }
        buildBottomBar();
        binding.btnBack.setOnClickListener(v -> onBackPressed());
        binding.btnBottomCancel.setOnClickListener(v -> onBackPressed());
        binding.lsqDoneButton.setOnClickListener(v -> onDone());
        binding.lsqStepPrev.setOnClickListener(v -> stepHistory(-1));
        binding.lsqStepNext.setOnClickListener(v -> stepHistory(1));

        // The FragmentManager recreates open tools, but tool is null after recreation, so each one
        // is removed. Returning here also keeps the launcher's tool from reopening.
        if (savedInstanceState != null) {
            for (String tag : TOOLS) {
                Fragment restoredTool = getSupportFragmentManager().findFragmentByTag(tag);
                if (restoredTool != null) {
                    getSupportFragmentManager().beginTransaction().remove(restoredTool).commitNow();
                }
            }
            return;
        }

        int function = getIntent().getIntExtra(EXTRA_FUNCTION, 0);
        // For example, function 5 opens TOOLS[4], "Sticker"; 0 or anything above TOOLS.length
        // opens nothing.
        if (function > 0 && function <= TOOLS.length) {
            Bundle args = new Bundle();
            args.putInt("key_resId", getIntent().getIntExtra(EXTRA_RES_ID, 0));
            args.putInt("key_listId", getIntent().getIntExtra(EXTRA_LIST_ID, 0));
            switchFragment(TOOLS[function - 1], true, args);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only paths are saved; onCreate decodes the bitmap again from the file at the saved
        // index.
        ArrayList<String> paths = new ArrayList<>();
        for (File file : history) {
            paths.add(file.getAbsolutePath());
        }
        outState.putStringArrayList(STATE_HISTORY, paths);
        outState.putInt(STATE_HISTORY_INDEX, historyIndex);
    }

    private void buildBottomBar() {
        for (int i = 0; i < TOOLS.length; i++) {
            ImageTextButton button = new ImageTextButton(this);
            button.setText(getString(TOOL_NAMES[i]));
            button.setTextColor(getResources().getColor(R.color.ui_font_color_white));
            button.setTag(TOOLS[i]);
            // The tag holds the tool name, which goes straight back into switchFragment.
            button.setOnClickListener(v -> switchFragment((String) v.getTag(), true, new Bundle()));
            binding.lyBottomAction.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void switchFragment(String tag, boolean open, Bundle args) {
        if (!open) {
            // Stickers are drawn into the picture before closing, because closing hides the
            // sticker layer.
            if (StickerFragment.TAG.equals(tag)) {
                applyStickers();
            }
            closeTool();
            return;
        }
        // A second tool is ignored while one is open.
        if (tool != null) return;
        Fragment fragment;
        int container = R.id.ly_action_container;
        // The position in TOOLS is the filter mode: 0 for Filter, 1 for Glitch, 2 for Adjust.
        int index = Arrays.asList(TOOLS).indexOf(tag);
        switch (tag) {
            case "Filter":
            case "Glitch":
            case "Adjust":
                fragment = new ImageFilterFragment();
                args.putInt(ImageFilterFragment.KEY_FILTER_MODE, index);
                break;
            case FitBackgroundFragment.FIT_TYPE:
                fragment = new FitBackgroundFragment();
                // Lets the photo surface be dragged inside the frame; closeTool clears the drag
                // view again.
                binding.dragLayout.setDragView(surface);
                break;
            case StickerFragment.TAG:
                fragment = new StickerFragment();
                break;
            default:
                // Any other tag gets a page from newPage, holding the current picture, in the tool
                // container instead of the action container.
                BaseFragment page = newPage(tag);
                page.setPhotoBitmap(editBitmap);
                fragment = page;
                container = R.id.ly_tool_container;
        }
        // Arguments a fragment already carries are kept; the passed args are used only when it has
        // none.
        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        }
        tool = fragment;
        toolTag = tag;
        showToolViews(true);
        // The cancel and complete buttons are shown only for the fit tool.
        int fitButtons = FitBackgroundFragment.FIT_TYPE.equals(tag) ? View.VISIBLE : View.GONE;
        findViewById(R.id.lsq_cancelButton).setVisibility(fitButtons);
        findViewById(R.id.lsq_completeButton).setVisibility(fitButtons);
        // commitNow attaches the fragment before this method returns.
        getSupportFragmentManager().beginTransaction().add(container, fragment, tag).commitNow();
    }

    private BaseFragment newPage(String tag) {
        if ("Relayout".equals(tag)) {
            CustomRelayoutFragment fragment = CustomRelayoutFragment.newInstance();
            fragment.setCallback(this);
            return fragment;
        }
        if ("Mosaic".equals(tag)) {
            MosaicFragment fragment = MosaicFragment.newInstance();
            fragment.setHost(this);
            return fragment;
        }
        if ("Smudge".equals(tag)) {
            SmudgeFragment fragment = SmudgeFragment.newInstance();
            fragment.setHost(this);
            return fragment;
        }
        if ("FilterPhoto".equals(tag)) {
            CustomFilterPhotoFragment fragment = CustomFilterPhotoFragment.newInstance();
            fragment.setEditListener(this);
            fragment.setPendingGroupId(getIntent().getIntExtra(EXTRA_RES_ID, 0));
            return fragment;
        }
        if ("StickerPhoto".equals(tag)) {
            CustomStickerPhotoFragment fragment = CustomStickerPhotoFragment.newInstance();
            fragment.setCallback(this);
            fragment.setPendingStickerId(getIntent().getIntExtra(EXTRA_RES_ID, 0));
            fragment.setPendingGroupId(getIntent().getIntExtra(EXTRA_LIST_ID, 0));
            return fragment;
        }
        if ("Text".equals(tag)) {
            TextStickerFragment fragment = TextStickerFragment.newInstance();
            fragment.setItemSelectListener(this);
            return fragment;
        }
        // Any tag not matched above gets the adjust page with this activity as its host.
        return CustomAdjustFragment.newInstance(this);
    }

    private void showToolViews(boolean toolOpen) {
        // INVISIBLE keeps the bar's layout space while a tool is open, so the picture area does
        // not jump.
        binding.hsvBottomAction.setVisibility(toolOpen ? View.INVISIBLE : View.VISIBLE);
        binding.lsqStepwrap.setVisibility(toolOpen ? View.INVISIBLE : View.VISIBLE);
        binding.lsqDoneButton.setVisibility(toolOpen ? View.INVISIBLE : View.VISIBLE);
        binding.btnBottomCancel.setVisibility(toolOpen ? View.VISIBLE : View.GONE);
        if (!toolOpen) {
            findViewById(R.id.lsq_cancelButton).setVisibility(View.GONE);
            findViewById(R.id.lsq_completeButton).setVisibility(View.GONE);
            binding.btnAb.setVisibility(View.GONE);
            binding.filterConfigView.setVisibility(View.INVISIBLE);
            binding.curveContainer.setVisibility(View.GONE);
            binding.filterDetailView.setVisibility(View.GONE);
            binding.viewSticker.setVisibility(View.INVISIBLE);
            binding.viewTextSticker.setVisibility(View.GONE);
        }
    }

    private void closeTool() {
        if (tool != null) {
            getSupportFragmentManager().beginTransaction().remove(tool).commitNow();
        }
        tool = null;
        toolTag = null;
        binding.dragLayout.setDragView(null);
        binding.ivBgView.setImageBitmap(null);
        binding.ivBgView.setBackground(null);
        // A freshly constructed filter replaces whatever the tool left on the preview.
        surface.setFilter(new g_2());
        showToolViews(false);
        hideProgress();
        // Puts the frame back to the photo's own shape, whatever aspect ratio a tool set.
        setAspectRatio((float) editBitmap.getWidth() / editBitmap.getHeight());
        refreshLayout();
    }

    /** Draws the stickers placed over the photo into the picture and clears the sticker layer. */
    private void applyStickers() {
        StickerComposeView stickerView = stickerHolder.getStickerView();
        // Without stickers there is nothing to draw, and an unmeasured surface would make the
        // scale below divide by zero.
        if (!stickerView.hasStickers() || surface.getWidth() == 0) return;
        stickerView.clearStickerSelection();
        int[] photo = new int[2], layer = new int[2];
        surface.getLocationInWindow(photo);
        stickerView.getLocationInWindow(layer);
        Bitmap result = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Bitmap pixels per surface pixel; for example, a 3000 px wide picture on a 1000 px
        // surface gives 3.
        float scale = (float) editBitmap.getWidth() / surface.getWidth();
        canvas.scale(scale, scale);
        // Applied after the scale, so the offset between the layer and the photo is in view
        // pixels. For example, a layer starting 50 px left of the photo shifts every sticker 50 px
        // left.
        canvas.translate(layer[0] - photo[0], layer[1] - photo[1]);
        stickerView.drawStickers(canvas, 1f, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // A new empty layer replaces the old one at the same index and with the same layout
        // params, so the stickers now in the picture are not drawn a second time.
        ViewGroup parent = (ViewGroup) stickerView.getParent();
        StickerComposeView fresh = new StickerComposeView(this);
        parent.addView(fresh, parent.indexOfChild(stickerView), stickerView.getLayoutParams());
        parent.removeView(stickerView);
        stickerHolder.setStickerView(fresh);
        takeResult(result, null);
    }

    @Override
    public void onEditFinished(String tag, boolean cancelled, EditResult result) {
        // Closing first: the filter panel writes its indices back into the state as it closes,
        // and takeResult resets the state after that.
        closeTool();
        if (!cancelled && result != null && result.bitmap != null) {
            takeResult(result.bitmap, result.file);
        }
    }

    @Override
    public void onItemSelected(BaseFragment fragment, EditResult editResult) {
        // A null result counts as a cancel.
        onEditFinished(fragment.getTag(), editResult == null, editResult);
    }

    private void takeResult(Bitmap bitmap, File file) {
        setEditBitmap(bitmap, false);
        // A result without a file of its own is saved to a temporary file for history.
        addHistory(file != null ? file : PhotoStorage.saveTempBitmap(bitmap), toolTag);
        // Reset after the new picture is set, so the next filter starts from this result.
        filterState.resetState();
    }

    @Override
    public void finishEdit() {
        closeTool();
    }

    public void setEditBitmap(Bitmap bitmap, boolean addToHistory) {
        editBitmap = bitmap;
        // Cleared so getBlurBitmap rebuilds the blur from the new picture on first use.
        blurBitmap = null;
        filterState.setSourceBitmap(bitmap);
        surface.setImage(bitmap);
        setAspectRatio((float) bitmap.getWidth() / bitmap.getHeight());
        refreshLayout();
        if (addToHistory) {
            addHistory(PhotoStorage.saveTempBitmap(bitmap), null);
        }
    }

    public void addHistory(File file, String label) {
        // Later entries are dropped before appending. For example, with 4 entries at index 1,
        // entries 2 and 3 go and the new file becomes index 2.
        while (history.size() > historyIndex + 1) {
            history.remove(history.size() - 1);
        }
        history.add(file);
        historyIndex = history.size() - 1;
        onRestoreHook();
    }

    private void stepHistory(int step) {
        int index = historyIndex + step;
        // Ignored while a tool is open or past either end; an undecodable file leaves the index
        // where it was.
        if (tool != null || index < 0 || index >= history.size()) return;
        Bitmap bitmap = BitmapFactory.decodeFile(history.get(index).getAbsolutePath());
        if (bitmap != null) {
            historyIndex = index;
            setEditBitmap(bitmap, false);
            onRestoreHook();
        }
    }

    /** Brings the step buttons in line with the history. */
    public void onRestoreHook() {
        binding.lsqStepPrev.setEnabled(historyIndex > 0);
        binding.lsqStepNext.setEnabled(historyIndex < history.size() - 1);
    }

    private void onDone() {
        // With the sticker tool open, its stickers are drawn in and the tool closed first, so the
        // saved picture contains them.
        if (StickerFragment.TAG.equals(toolTag)) {
            switchFragment(StickerFragment.TAG, false, null);
        }
        File file = PhotoStorage.saveBitmapWithTimestamp(editBitmap);
        // Only a file that was written is scanned and shared.
        if (file.exists()) {
            PhotoStorage.notifyMediaScanner(file.getAbsolutePath(), this);
            PhotoShareActivity.launchSingle(this, Uri.fromFile(file));
        }
    }

    @Override
    public void onBackPressed() {
        // An open filter panel gets the first chance to handle back.
        if (tool instanceof ImageFilterFragment && ((ImageFilterFragment) tool).onBackPressed()) {
            return;
        }
        if (tool != null) {
            // Closing the sticker tool this way also draws its stickers into the picture.
            switchFragment(toolTag, false, null);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.edit_leave_message)
                .setPositiveButton(R.string.edit_leave, (dialog, which) -> finish())
                .setNegativeButton(R.string.edit_stay, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the open tool, if there is one.
        if (tool != null) {
            tool.onActivityResult(requestCode, resultCode, data);
        }
    }

    public AdjustFilterSurfaceView getAdjustSurface() {
        return surface;
    }

    public ImageFilterFragment.FilterState getFilterState() {
        return filterState;
    }

    public StickerFragment.StickerHolder getStickerHolder() {
        return stickerHolder;
    }

    public Bitmap getSourceBitmap() {
        return editBitmap;
    }

    public Bitmap getBlurBitmap() {
        if (blurBitmap == null) {
            // Computed once with radius 60 and cached until setEditBitmap changes the picture.
            blurBitmap = BitmapBlurHelper.blur(editBitmap, 60);
        }
        return blurBitmap;
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    /** Sizes the frame to the aspect ratio inside the image area and fits the photo in the frame. */
    public void refreshLayout() {
        int width = binding.layoutContainer.getWidth(), height = binding.layoutContainer.getHeight();
        // Before the container is measured, the screen width and half its height stand in for the
        // image area.
        if (width == 0 || height == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels / 2;
        }
        int[] frame = fit(width, height, aspectRatio);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) binding.dragLayout.getLayoutParams();
        frameParams.width = frame[0];
        frameParams.height = frame[1];
        frameParams.gravity = Gravity.CENTER;
        binding.dragLayout.setLayoutParams(frameParams);
        int[] photo = fit(frame[0], frame[1], (float) editBitmap.getWidth() / editBitmap.getHeight());
        // The photo is fitted inside the frame just sized, so a frame ratio other than the photo's
        // leaves bands.
        surface.setLayoutParams(new FrameLayout.LayoutParams(photo[0], photo[1], Gravity.CENTER));
        // Any offset from dragging in the fit tool is undone.
        surface.setTranslationX(0);
        surface.setTranslationY(0);
    }

    /**
     * Returns the largest size of the given ratio inside the box. For example, 1080×1200 at ratio
     * 1.5 gives 1080×720, since 720 ≤ 1200, and at ratio 0.5 gives 600×1200, since 2160 > 1200.
     */
    private static int[] fit(int width, int height, float ratio) {
        if (width / ratio <= height) {
            return new int[]{width, Math.round(width / ratio)};
        }
        return new int[]{Math.round(height * ratio), height};
    }

    public void onEditComplete() {
        // The progress view stays until hideProgress, which closeTool calls.
        showProgress();
    }

    public void showProgress() {
        binding.lyLoadingContainer.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        binding.lyLoadingContainer.setVisibility(View.GONE);
    }
}
