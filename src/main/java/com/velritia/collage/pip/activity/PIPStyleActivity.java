/*
 * Loads one photo, then rebuilds the result bitmap each time a frame is chosen, either from the
 * strip, from the library fragment or at start. Frames come from PIPResHelper. A broadcast
 * refreshes the strip after each library download. result holds the last composition and is what
 * Save writes. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.velritia.collage.pip.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.velritia.collage.model.PIPResInfo;
import com.velritia.collage.pip.helper.PIPResHelper;
import com.velritia.collage.pip.view.PIPInfoScrollView;
import com.velritia.collage.pip.view.PIPLibraryFragment;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.photoselector.OrientedBitmapLoadTask;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collagemaker.R;

import java.io.File;
import java.util.List;

/**
 * Puts one photo into a PIP frame: the photo fills the frame's mask rectangle, cut by the mask's
 * alpha, and the foreground covers the whole picture. The strip changes the frame, "More" opens
 * the frame library, "Save" stores the picture and opens the share screen.
 */
public class PIPStyleActivity extends BaseActivity implements View.OnClickListener,
        PIPInfoScrollView.ItemClickListener, PIPLibraryFragment.OnResInfoSelectListener {
    private static final String EXTRA_PHOTO_URI = "photo_uri";
    private static final String EXTRA_RES_ID = "res_id";

    private PIPInfoScrollView scrollView;
    private ImageView imageView;
    private Bitmap photo;
    /**
     * Null until a frame has been composed. Save does nothing while it is null.
     */
    private Bitmap result;

    // The library sends this after each download; the strip then lists the new frame.
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the whole list, so a new frame appears at its front.
            scrollView.setInfos(PIPResHelper.getInstance().getResInfos());
        }
    };

    public static void startFromPhoto(Activity activity, String photoUri, int resId) {
        Intent intent = new Intent(activity, PIPStyleActivity.class);
        intent.putExtra(EXTRA_PHOTO_URI, photoUri);
        intent.putExtra(EXTRA_RES_ID, resId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_style);
        imageView = findViewById(R.id.iv_pip);
        scrollView = findViewById(R.id.pip_scroll_view);
        scrollView.setItemClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        IntentFilter filter = new IntentFilter("pip_res_downloaded");
        // From Android 13, a runtime receiver needs an export flag. Not exported means only
        // broadcasts from this app arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }

        // Loaded once. Every frame is composed from this same bitmap.
        photo = new OrientedBitmapLoadTask().loadRotatedBitmap(Uri.parse(getIntent().getStringExtra(EXTRA_PHOTO_URI)));

        // The asked-for frame when it is downloaded, else the first one; with none the library opens.
        PIPResInfo info = PIPResHelper.getInstance().getResInfoById(getIntent().getIntExtra(EXTRA_RES_ID, 0));
        List<PIPResInfo> infos = PIPResHelper.getInstance().getResInfos();
        // A res id that is missing or unknown falls back to the first entry, which is the newest
        // download.
        if (info == null && !infos.isEmpty()) {
            info = infos.get(0);
        }
        if (info != null) {
            // Selecting here also highlights the frame in the strip.
            onResInfoSelected(info);
        } else {
            showLibrary();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Without it, the receiver would outlive the
        // activity.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_more) {
            showLibrary();
        } else if (v.getId() == R.id.btn_save && result != null) {
            // Each save writes a new timestamped file. The media scan makes the file visible to
            // gallery apps before the share screen opens.
            File file = PhotoStorage.saveBitmapWithTimestamp(result);
            PhotoStorage.notifyMediaScanner(file.getAbsolutePath(), this);
            PhotoShareActivity.launchSingle(this, Uri.fromFile(file));
        }
    }

    private void showLibrary() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ly_library, PIPLibraryFragment.newInstance(this)).commit();
    }

    @Override
    public void onItemClick(PIPResInfo info, int position) {
        onResInfoSelected(info);
    }

    @Override
    public void onResInfoSelected(PIPResInfo info) {
        // Also used as the library fragment's callback, so a frame downloaded there is shown at
        // once.
        scrollView.setSelectInfoId(info.resId);
        scrollView.notifyDataChanged();
        result = compose(info);
        imageView.setImageBitmap(result);
    }

    private Bitmap compose(PIPResInfo info) {
        Point size = info.getInfoSize();
        Rect frame = info.getMaskFrame();

        // The photo is centre-cropped to the frame, then only the mask's opaque part is kept.
        Bitmap cell = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas cellCanvas = new Canvas(cell);
        // The larger ratio makes the photo cover the frame. For a 300x200 frame and a 600x600
        // photo the ratios are 0.5 and 0.333, so the scale is 0.5 and the 300x300 result is
        // shifted up by 50, cutting 50 from the top and the bottom.
        float scale = Math.max(frame.width() / (float) photo.getWidth(), frame.height() / (float) photo.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((frame.width() - photo.getWidth() * scale) / 2, (frame.height() - photo.getHeight() * scale) / 2);
        cellCanvas.drawBitmap(photo, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the photo's pixels only where the mask is opaque, scaled by the mask's
        // alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The mask is stretched to the frame rectangle whatever its own size.
        cellCanvas.drawBitmap(info.getMaskBitmap(), null, new Rect(0, 0, frame.width(), frame.height()), maskPaint);

        Bitmap out = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The masked cell goes at the frame's offset on a transparent canvas of the frame's full
        // size.
        canvas.drawBitmap(cell, frame.left, frame.top, null);
        Bitmap fg = info.getFgBitmap();
        if (fg != null) {
            // Drawn last and stretched to the whole picture, so the foreground covers the photo.
            canvas.drawBitmap(fg, null, new Rect(0, 0, size.x, size.y), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }
}
