/*
 * Shows a photo chosen from a list of file paths passed by the caller and lets the user delete it,
 * edit it or share it. start launches it for a result, and onCreate reads the path lists from the
 * intent before building the views. The back button deletes the current photo's file and returns
 * every deleted path to the caller in the result intent. Edit and save hand the current photo on
 * to the editor or share screen as a file URI and clear active, so a later back press finishes
 * without deleting anything. PhotoPagerAdapter builds one Glide-loaded page per path.
 */
package com.velritia.collage.ui.tusdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.litetools.ad.manager.NativeAdManager;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.ui.adjust.PhotoEditActivity;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.BitmapDecoder;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collagemaker.R;

import java.io.File;
import java.util.ArrayList;

public class PhotosPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys for the two input path lists and for the result list of deleted paths.
     */
    public static final String EXTRA_PREVIEW_ITEMS = "PREVIEW_ITEMS_STRING";
    public static final String EXTRA_ORIGIN_ITEMS = "ORIGIN_ITEMS_STRING";
    public static final String EXTRA_DELETE_ITEMS = "DELETE_ITEMS_STRING";
    private final String tag = "PhotosPreviewActivity";
    /**
     * Index-parallel to previewItems: deleteCurrent removes the same index from both lists.
     */
    private ArrayList<String> originItems = new ArrayList<>();
    private ArrayList<String> previewItems = new ArrayList<>();
    private final ArrayList<String> deletedItems = new ArrayList<>();
    /**
     * Index into previewItems used by delete, edit and share.
     */
    private int position = 0; // 当前显示的图片的索引
    private ImageView imageView;
    private FrameLayout backButton;
    private FrameLayout editButton;
    private FrameLayout saveButton;
    private boolean active = true; // cleared once the photo is passed on to edit or share

    /**
     * Back-button path: the delete step is skipped when active is already false, so the activity
     * still finishes.
     */
    private void deleteAndFinish() {
        deleteCurrent();
        finish();
    }

    private void deleteCurrent() {
        if (!active) {
            return;
        }
        // An out-of-range index, including an empty list, deletes nothing.
        if (position < previewItems.size()) {
            deletePhotoFile(previewItems.get(position));
            previewItems.remove(position);
            // originItems may be shorter than previewItems, so its entry is removed only when that
            // index exists.
            if (position < originItems.size()) {
                originItems.remove(position);
            }
        }
    }

    private void deletePhotoFile(String path) {
        PhotoStorage.deleteFile(path);
        deletedItems.add(path);
        // The result is rebuilt after each delete with the whole cumulative list, so after two
        // deletions the caller receives both paths.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_DELETE_ITEMS, deletedItems));
    }

    private void openEditor() {
        // Cleared before the bounds check, so even a failed launch disables deletion on back.
        active = false;
        if (position < previewItems.size()) {
            PhotoEditActivity.start4(this, Uri.fromFile(new File(previewItems.get(position))).toString());
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        editButton = findViewById(R.id.btn_edit);
        saveButton = findViewById(R.id.btn_save);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        imageView = findViewById(R.id.iv_image);
        // Only the first path is decoded and shown; a null or empty list leaves the image view
        // blank.
        if (previewItems != null && previewItems.size() > 0) {
            Bitmap bitmap = BitmapDecoder.decodeFile(previewItems.get(0));
            imageView.setImageBitmap(bitmap);
        }
        //ad
        if (AdConfig.getInstance().adShow) {
            // Prefetches the native ad under the "savewall" key only when ads are enabled.
            NativeAdManager.getInstance("savewall", AdConfig.getInstance().saveWallAdmobId).fetchAd();
              }
    }

    private void readIntent() {
        if (getIntent() != null) {
            previewItems = getIntent().getStringArrayListExtra(EXTRA_PREVIEW_ITEMS);
            originItems = getIntent().getStringArrayListExtra(EXTRA_ORIGIN_ITEMS);
        }
    }

    private void share() {
        active = false;
        if (position < previewItems.size()) {
            PhotoShareActivity.launchSingle(this, Uri.fromFile(new File(previewItems.get(position))));
        }
    }

    public static void start(Activity activity, ArrayList<String> previewItems,
            ArrayList<String> originItems) {
        if (activity == null) return;
        Intent intent = new Intent(activity, PhotosPreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_PREVIEW_ITEMS, previewItems);
        intent.putStringArrayListExtra(EXTRA_ORIGIN_ITEMS, originItems);
        // The caller's onActivityResult must match request code 1005 to read EXTRA_DELETE_ITEMS.
        activity.startActivityForResult(intent, 1005);
        activity.overridePendingTransition(R.anim.lsq_fade_in, R.anim.activity_hold);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                deleteAndFinish();
                break;
            case R.id.btn_edit:
                openEditor();
                break;
            case R.id.btn_save:
                share();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and readIntent must run
        // first so initViews can show the first path.
        setContentView(R.layout.activity_photos_preview);
        readIntent();
        initViews();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        ArrayList<String> items;

        public PhotoPagerAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on
            // notifyDataSetChanged, so a removed path disappears.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // The page key returned by instantiateItem is the page view itself.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater
                    .from(PhotosPreviewActivity.this.getApplicationContext());

            FrameLayout frameLayout = (FrameLayout) inflater
                    .inflate(R.layout.preview_image_view, null);
            ImageView imageView = frameLayout.findViewById(R.id.iv_preview);
            // Clears any old bitmap; Glide then shows a half-size thumbnail before the full image.
            imageView.setImageBitmap(null);
            com.bumptech.glide.Glide.with(imageView)
                    .load(items.get(position))
                    .thumbnail(0.5f)
                    .into(imageView);
            container.addView(frameLayout);
            return frameLayout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                @NonNull Object object) {
            if (object instanceof FrameLayout) {
                container.removeView((FrameLayout) object);
            } else {
                // Fallback when the key is not a FrameLayout: clears the whole container.
                container.removeAllViews();
            }
        }
    }


}
