/*
 * Builds a free collage from the photo URIs passed in the "CollageIds" extra. onCreate makes the
 * container a square of the screen width, wires the background picker and four buttons, and starts
 * an OrientedBitmapLoadTask whose target size depends on how many photos there are. When loading
 * finishes, the bitmaps go into a ComposeFreeFragment, and every later action works on that
 * fragment; button taps and background changes do nothing until it exists. Save captures the
 * canvas on the UI thread, writes the file on a worker thread, then returns to the UI thread to
 * scan the file and open the share screen.
 */
package com.velritia.collage.ui.compose;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.photoselector.OrientedBitmapLoadTask;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.FitPrefs;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.util.ui.ScreenSizeHelper;
import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collagemaker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The free collage of the picked photos ("CollageIds"): a square canvas of the screen width, the
 * background picker, flip and reset of the photos, and save, which opens the share screen.
 */
public class ComposeFreePhotoesActivity extends BaseActivity implements OrientedBitmapLoadTask.LoadListener,
        ComposeModuleBgView.BgChangeListener, View.OnClickListener {

    /**
     * Null until onTaskFinished creates it, which is why onClick and onBgInfoChanged check it
     * first.
     */
    private ComposeFreeFragment freeFragment;
    /**
     * Screen width in pixels, used as both width and height of the canvas.
     */
    private int canvasSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_free);
        canvasSize = DensityUtil.getScreenWidth();
        // Only the height is set here, so the container becomes a square of canvasSize.
        findViewById(R.id.free_fragment_container).getLayoutParams().height = canvasSize;
        ComposeModuleBgView bgView = findViewById(R.id.free_bg_view);
        bgView.setActivity(this);
        bgView.setOnBgChangeListener(this);
        for (int id : new int[]{R.id.btn_free_flip_horizontal, R.id.btn_free_flip_vertical, R.id.btn_free_reset, R.id.btn_free_save}) {
            findViewById(id).setOnClickListener(this);
        }

        ArrayList<Uri> uris = new ArrayList<>();
        // The intent must carry this list; each entry is parsed as a Uri in the order given.
        for (String id : getIntent().getStringArrayListExtra("CollageIds")) {
            uris.add(Uri.parse(id));
        }
        OrientedBitmapLoadTask loadTask = new OrientedBitmapLoadTask();
        loadTask.setListener(this);
        loadTask.setUris(uris);
        // The load size comes from the photo count, so more photos can be loaded at a different
        // size.
        loadTask.setTargetSize(ScreenSizeHelper.getSizeForLevel(uris.size()));
        loadTask.execute(uris);
    }

    @Override
    public void onTaskStarted(int position) {
    }

    @Override
    public void onTaskProgress(int progress) {
    }

    @Override
    public void onTaskFinished(ArrayList<Bitmap> result, int position) {
        // If nothing loaded, or the activity is already gone, it closes instead of showing an
        // empty canvas.
        if (result.isEmpty() || isDestroyed()) {
            finish();
            return;
        }
        freeFragment = ComposeFreeFragment.newInstance(result, canvasSize, canvasSize);
        // Committing at once attaches the fragment before the next click can reach it, and
        // allowing state loss avoids an exception if state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.free_fragment_container, freeFragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * A colour is kept as the colour with no name, a pattern as colour 0 and its name; the
     * fragment reads them back when it opens.
     */
    @Override
    public void onBgInfoChanged(BaseResInfo info) {
        if (!(info instanceof PatternInfo) || freeFragment == null) {
            return;
        }
        PatternInfo pattern = (PatternInfo) info;
        FitPrefs.setFreeCollageBgColor(pattern.isColor() ? pattern.getBgColor() : 0);
        FitPrefs.setFreeCollageBg(pattern.isColor() ? "" : pattern.getName());
        freeFragment.setBackground(pattern);
    }

    @Override
    public void onClick(View v) {
        if (freeFragment == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_free_flip_horizontal) {
            freeFragment.flipHorizontal();
        } else if (id == R.id.btn_free_flip_vertical) {
            freeFragment.flipVertical();
        } else if (id == R.id.btn_free_reset) {
            // Reset clears the selection, then applies the layout, then places the images, in that
            // order.
            freeFragment.resetSelection();
            freeFragment.applyLayout();
            freeFragment.layoutImages();
        } else if (id == R.id.btn_free_save) {
            save();
        }
    }

    /**
     * The selection frame is hidden first so it stays out of the picture.
     */
    private void save() {
        freeFragment.resetSelection();
        Bitmap picture = freeFragment.captureBitmap();
        // Only the file write runs off the UI thread; the picture is captured before, so the
        // worker never touches the fragment.
        new Thread(() -> {
            File file = PhotoStorage.saveBitmapWithTimestamp(picture);
            runOnUiThread(() -> onSaved(file));
        }).start();
    }

    private void onSaved(File file) {
        // A null file means the save failed, and nothing is shown.
        if (file != null) {
            PhotoStorage.notifyMediaScanner(file.getAbsolutePath(), this);
            PhotoShareActivity.launchSingle(this, Uri.fromFile(file));
        }
    }
}
