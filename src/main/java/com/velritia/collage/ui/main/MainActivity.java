/*
 * Home screen that wires each button of its layout to one destination. Most buttons start another
 * activity, some through that activity's own launch helper with fixed arguments. Two buttons open
 * poster pages as fragments over this screen. No state is kept, and all the wiring happens in
 * onCreate.
 */
package com.velritia.collage.ui.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velritia.collage.stickers.activity.StickerLibActivity;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.camera.RealTimeCameraActivity;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.poster.activity.StoryCollectionActivity;
import com.velritia.collage.ui.poster.fragment.PosterLibraryFragment;
import com.velritia.collage.ui.poster.fragment.PosterMaterialFragment;
import com.velritia.collagemaker.R;

/**
 * The home: one entry for each screen that the app starts from here.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_home_subscription).setOnClickListener(v -> SubscriptionActivity.start(this));
        findViewById(R.id.btn_home_sticker_lib).setOnClickListener(v -> StickerLibActivity.launch(this));
        findViewById(R.id.btn_home_filter_store).setOnClickListener(v -> CustomFilterMaterialActivity.launch(this));
        findViewById(R.id.btn_home_camera).setOnClickListener(v -> startActivity(new Intent(this, RealTimeCameraActivity.class)));
        // The edit and pip buttons both open the single-photo selector, through different launch
        // helpers and arguments.
        findViewById(R.id.btn_home_edit).setOnClickListener(v -> NewSinglePhotoSelectorActivity.launchWithFunction(this, 0, 0));
        findViewById(R.id.btn_home_pip).setOnClickListener(v -> NewSinglePhotoSelectorActivity.launchFromComeFrom(this, 1, 0));
        findViewById(R.id.btn_home_collage).setOnClickListener(v -> NewPhotoSelectorActivity.launch(this));
        findViewById(R.id.btn_home_free_collage).setOnClickListener(v -> NewPhotoSelectorActivity.launchForFreeCollage(this));
        findViewById(R.id.btn_home_poster).setOnClickListener(v -> NewPhotoSelectorActivity.launchForPoster(this));
        findViewById(R.id.btn_home_posters).setOnClickListener(v -> showPage(new PosterLibraryFragment()));
        findViewById(R.id.btn_home_poster_material).setOnClickListener(v -> showPage(new PosterMaterialFragment()));
        findViewById(R.id.btn_home_stories).setOnClickListener(v -> StoryCollectionActivity.start(this));
    }

    private void showPage(Fragment page) {
        // Adding to android.R.id.content places the page over the whole layout instead of
        // replacing it. The back-stack entry lets Back remove the page and show the home again.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).addToBackStack(null).commit();
    }
}
