/*
 * Runs the multi-photo picker. onCreate configures the Matisse selection spec from the launch
 * extras, then builds the album list, the photo grid and a strip of picked photos as fragments.
 * The album loader delivers a cursor, and the stored or tapped album row becomes an Album that
 * switchAlbum shows in the grid, creating the grid fragment on first use. Tapping a grid photo
 * hands it to the strip, whose callbacks remove items from the shared selection and deliver the
 * final path list. Confirmed paths go to the compose screen chosen by the comeFrom extra. A banner
 * ad loads with the views, and an interstitial may show on resume.
 */
package com.velritia.collage.ui.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.litetools.ad.manager.BidIntersAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.compose.ComposeFreePhotoesActivity;
import com.velritia.collage.ui.compose.ComposePhotoesActivity;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.collagemaker.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.model.AlbumCollection;
import analytics.Analytics;
import imageengine.PhotoImageEngine;

import java.util.ArrayList;

public class NewPhotoSelectorActivity extends BaseActivity implements ScrollSelectorFragment.SelectionCallback,
        AlbumCollection.AlbumCallbacks,
        AdapterView.OnItemSelectedListener,
        View.OnClickListener,
        com.zhihu.matisse.internal.ui.MediaSelectionFragment.SelectionProvider,
        com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter.CheckStateListener,
        com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter.OnMediaClickListener {

    /**
     * Keys read back by readIntentExtras; comeFrom picks the screen that receives the confirmed
     * photos.
     */
    private static final String EXTRA_COME_FROM = "ComeFrom";
    private static final String EXTRA_POSTER_RES_ID = "Poster_ResId";
    private static final String EXTRA_POSTER_IMAGE_COUNT = "Poster_ImageCount";

    private FrameLayout backButton;
    private TextView collectionNameView;
    private ImageView arrowView;

    private ScrollSelectorFragment selectedPhotoFragment;
    private com.zhihu.matisse.internal.ui.AlbumListFragment albumListFragment;
    private com.zhihu.matisse.internal.ui.MediaSelectionFragment photoGridFragment;

    private NativeView bannerAdView;

    private com.zhihu.matisse.internal.entity.SelectionSpec matisseSpec;
    private com.zhihu.matisse.internal.ui.adapter.AlbumsAdapter albumAdapter;
    private Album currentAlbum;
    /**
     * Stays empty when the launcher sets no source, which routes the photos to
     * ComposePhotoesActivity.
     */
    private String comeFrom = "";
    private int posterResId = 0;
    private int posterImageCount = 0;

    /**
     * Loads the album cursor and keeps the selected album position across saved state.
     */
    private final AlbumCollection albumLoader = new AlbumCollection();


    /**
     * Shared with the photo grid through provideSelectedItemCollection; its saved state is
     * restored in initViews.
     */
    private SelectedItemCollection selectedItems = new SelectedItemCollection(this);

    public static void launchForPoster(Activity activity) {
        Intent intent = new Intent(activity, NewPhotoSelectorActivity.class);
        intent.putExtra(EXTRA_COME_FROM, "poster");
        activity.startActivity(intent);
    }

    /**
     * imageCount also caps the selection in onCreate, and both values are forwarded to
     * PosterComposeActivity.
     */
    public static void launchForPosterWithRes(Activity activity, int imageCount, int resId) {
        Intent intent = new Intent(activity, NewPhotoSelectorActivity.class);
        intent.putExtra(EXTRA_COME_FROM, "poster_with_res");
        intent.putExtra(EXTRA_POSTER_IMAGE_COUNT, imageCount);
        intent.putExtra(EXTRA_POSTER_RES_ID, resId);
        activity.startActivity(intent);
    }

    /**
     * Runs only when ads are enabled in the config. The ad id is set only when the config holds a
     * non-empty one, and the view becomes visible on its first shown ad.
     */
    private void setupBannerAd() {
        bannerAdView = (NativeView) findViewById(R.id.banner_native_view);

        if (AdConfig.getInstance().adShow) {

            if (!TextUtils.isEmpty(AdConfig.getInstance().bannerAdmobId)) {
                bannerAdView.setAdId("pickphotobanner", AdConfig.getInstance().bannerAdmobId);
            }
            bannerAdView.fetchAd();
            bannerAdView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "MultiPickPhoto");

                    if (bannerAdView != null) {
                        bannerAdView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "MultiPickPhoto");
                }
            });
        }
    }

    /**
     * The list fragment is added hidden. commitAllowingStateLoss queues the transaction instead of
     * running it at once.
     */
    private void setupAlbumListFragment() {
        albumListFragment = com.zhihu.matisse.internal.ui.AlbumListFragment.newInstance(albumAdapter, this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_collection, albumListFragment).
                hide(albumListFragment)
                .commitAllowingStateLoss();
    }

    private void initViews(Bundle savedInstanceState) {
        backButton = (FrameLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        collectionNameView = (TextView) findViewById(R.id.tv_collection_name);
        arrowView = (ImageView) findViewById(R.id.img_arraw);

        // Uses the same tag that switchAlbum gives the grid, so a recreated activity reuses its
        // grid. Otherwise the field stays null until the first album loads.
        photoGridFragment = (com.zhihu.matisse.internal.ui.MediaSelectionFragment) getSupportFragmentManager().findFragmentByTag(
                com.zhihu.matisse.internal.ui.MediaSelectionFragment.class.getSimpleName());

        selectedPhotoFragment = ScrollSelectorFragment.newInstance(this);

        // Only a positive poster count sets a required count on the strip.
        if (posterImageCount > 0) {
            selectedPhotoFragment.setRequiredCount(posterImageCount);
        }

        // Restores the selection before the grid can read it through
        // provideSelectedItemCollection.
        selectedItems.onCreate(savedInstanceState);


        albumAdapter = new com.zhihu.matisse.internal.ui.adapter.AlbumsAdapter(this,
                null,
                false);

        setupAlbumListFragment();

        // The loader restores its saved album position before loadAlbums, so the first onAlbumLoad
        // reads that position.
        albumLoader.onCreate(this, this);
        albumLoader.onRestoreInstanceState(savedInstanceState);

        albumLoader.loadAlbums();

        // This transaction runs at once; it places the strip and puts the album list fragment into
        // the same container again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.container_selected_photo, selectedPhotoFragment);

        transaction.replace(R.id.container_collection, albumListFragment);

        transaction.commitNowAllowingStateLoss();

        findViewById(R.id.ly_collection_selector).setOnClickListener(view -> onCollectionSelectorClick(view));

        // Flips the album list from whatever visibility the transactions above left it in.
        toggleAlbumList();

        setupBannerAd();
    }

    private void onCollectionSelectorClick(View v) {
        toggleAlbumList();
    }



    private void showAlbumFromCursor(Cursor cursor) {

        // Uses the loader's stored position, so after a restore the previously chosen album opens
        // again.
        cursor.moveToPosition(albumLoader.getCurrentSelection());
        Album album = Album.valueOf(cursor);
        // The all-photos album gets an extra count when capture is enabled in the spec.
        if (album.isAll() && com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture) {
            album.addCaptureCount();
        }
        String name = album.getDisplayName(this);
        // The title changes only while the name view is visible.
        if (collectionNameView.getVisibility() == View.VISIBLE) {
            collectionNameView.setText(name);
        }

        switchAlbum(album);
    }

    private void switchAlbum(Album album) {
        // Choosing the album already shown, matched by id, does nothing, so the grid is not
        // reloaded.
        if (album != null && currentAlbum != null && album.getId().equals(currentAlbum.getId())) {
            return;
        }

        currentAlbum = album;
        if (photoGridFragment == null) {
            // The first album creates the grid fragment and tags it with its class's simple name,
            // which initViews looks up after recreation. Later albums reuse the grid through
            // loadAlbum.
            photoGridFragment = com.zhihu.matisse.internal.ui.MediaSelectionFragment.newInstance(album);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_photo, photoGridFragment,
                    com.zhihu.matisse.internal.ui.MediaSelectionFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            photoGridFragment.loadAlbum(album);
        }
    }

    /**
     * Missing extras leave the defaults: an empty comeFrom and zero for both counts.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_COME_FROM)) {
                comeFrom = intent.getStringExtra(EXTRA_COME_FROM);
            }

            if (intent.hasExtra(EXTRA_POSTER_RES_ID)) {
                posterResId = intent.getIntExtra(EXTRA_POSTER_RES_ID, 0);
            }

            if (intent.hasExtra(EXTRA_POSTER_IMAGE_COUNT)) {
                posterImageCount = intent.getIntExtra(EXTRA_POSTER_IMAGE_COUNT, 0);
            }
        }
    }

    /**
     * Does nothing until the list fragment is added. Showing turns the arrow to 180 degrees and
     * hiding turns it back to 0; both commit at once, so isHidden is current on the next call.
     */
    private void toggleAlbumList() {
        if (albumListFragment != null && albumListFragment.isAdded()) {

            if (albumListFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.trans_down_in, R.anim.trans_up_out).
                        show(albumListFragment).commitNowAllowingStateLoss();
                arrowView.setRotation(180);
            } else {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.trans_down_in, R.anim.trans_up_out).
                        hide(albumListFragment).commitNowAllowingStateLoss();
                arrowView.setRotation(0);
            }
        }
    }

    public static void launchForFreeCollage(Activity activity) {
        Intent intent = new Intent(activity, NewPhotoSelectorActivity.class);
        intent.putExtra(EXTRA_COME_FROM, "freeCollage");
        activity.startActivity(intent);
    }

    /**
     * A null activity is ignored. No comeFrom extra is set, so confirmed photos go to
     * ComposePhotoesActivity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NewPhotoSelectorActivity.class));
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onAlbumLoad(final Cursor cursor) {
        albumAdapter.swapCursor(cursor);

        // The album is shown from a posted main-thread message, not inside the loader callback,
        // because showing it can commit a fragment transaction.
        new Handler(Looper.getMainLooper()).post(() -> showAlbumFromCursor(cursor));
    }

    @Override
    public void onAlbumReset() {
        albumAdapter.swapCursor(null);
    }

    @Override
    public SelectedItemCollection provideSelectedItemCollection() {
        return selectedItems;
    }

    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
        // The clicked photo goes to the strip only; the shared selection is not changed here.
        selectedPhotoFragment.addItem(item);
    }

    @Override
    public void onPhotoAdded(Item item) {
        // The item leaves the selection the grid reads, and the grid refreshes to match. With no
        // grid yet, the refresh is skipped.
        selectedItems.remove(item);
        if (photoGridFragment != null) {
            photoGridFragment.refreshMediaGrid();
        }
    }

    @Override
    public void onPhotosConfirmed(ArrayList<String> paths) {
        // Routing compares case-insensitively. An empty value or "collage" opens
        // ComposePhotoesActivity, and a value matching no branch starts nothing. The paths always
        // travel under "CollageIds", and this activity stays open.
        if (TextUtils.isEmpty(comeFrom) || comeFrom.equalsIgnoreCase("collage")) {
            Intent intent = new Intent(NewPhotoSelectorActivity.this, ComposePhotoesActivity.class);
            intent.putStringArrayListExtra("CollageIds", paths);
            startActivity(intent);

        } else if (comeFrom.equalsIgnoreCase("freeCollage")) {
            Intent intent = new Intent(NewPhotoSelectorActivity.this, ComposeFreePhotoesActivity.class);
            intent.putStringArrayListExtra("CollageIds", paths);
            startActivity(intent);
        } else if (comeFrom.equalsIgnoreCase("poster")) {
            Intent intent = new Intent(NewPhotoSelectorActivity.this, PosterComposeActivity.class);
            intent.putStringArrayListExtra("CollageIds", paths);
            startActivity(intent);
        } else if (comeFrom.equalsIgnoreCase("poster_with_res")) {
            Intent intent = new Intent(NewPhotoSelectorActivity.this, PosterComposeActivity.class);
            intent.putStringArrayListExtra("CollageIds", paths);
            // The poster route also carries the resource id and image count from the launch.
            intent.putExtra("post_resid", posterResId);
            intent.putExtra("post_imagecount", posterImageCount);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open album list and finishes only when the list is already hidden.
        // Exceptions are printed and swallowed, and super.onBackPressed is never called.
        try {
            if (albumListFragment != null && albumListFragment.isAdded() && !albumListFragment.isHidden()) {
                toggleAlbumList();
                return;
            }

            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The on-screen back button follows the same rule as the system back key.
        if (v.getId() == R.id.btn_back) {
            if (albumListFragment != null && albumListFragment.isAdded() && !albumListFragment.isHidden()) {
                toggleAlbumList();
                return;
            }

            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read first because comeFrom and posterImageCount decide the selection
        // limit below.
        readIntentExtras();

        boolean needSinglePick = false;
        // Example: launchForPosterWithRes with imageCount 3 gives maxSelectable 3, and every other
        // launch allows 9.
        if ("poster_with_res".equals(comeFrom) && posterImageCount != 0) {
            needSinglePick = true;
        }

        // The builder chain stores its options in the SelectionSpec singleton, which is read right
        // after.
        com.zhihu.matisse.Matisse.from(this)
                .choose(com.zhihu.matisse.MimeType.ofImage())
                .countable(true)
                .showSingleMediaType(true)
                .maxSelectable(needSinglePick ? posterImageCount : 9)
                .spanCount(4)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new PhotoImageEngine())
                .showPreview(false);


        matisseSpec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        matisseSpec.themeId = R.style.PhotoTheme; //photo theme

        // The theme is set before super.onCreate so it applies to the views created later.
        setTheme(R.style.PhotoTheme);

        super.onCreate(savedInstanceState);
        // If the spec reports it was not initialized, the activity finishes as cancelled before
        // any content view is set.
        if (!matisseSpec.hasInited) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_new_photo_selector);

        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the chosen position in the loader, so showAlbumFromCursor and the saved state
        // point to the same album.
        albumLoader.setStateCurrentSelection(position);
        albumAdapter.getCursor().moveToPosition(position);
        // Builds the Album the same way as showAlbumFromCursor but from the adapter's cursor; the
        // toggle afterwards closes the open list.
        Album album = Album.valueOf(albumAdapter.getCursor());
        if (album.isAll() && com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture) {
            album.addCaptureCount();
        }
        String name = album.getDisplayName(this);
        if (collectionNameView.getVisibility() == View.VISIBLE) {
            collectionNameView.setText(name);
        }

        switchAlbum(album);

        toggleAlbumList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume: ads and interstitials must be enabled in the config, and both
        // manager limits must allow a show. Failures are printed and reported to Crashlytics
        // without interrupting the screen.
        if (AdConfig.getInstance().adShow && AdConfig.getInstance().interstitialShow
                && BidIntersAdManager.getInstance().canShow()
                && BidIntersAdManager.getInstance().canShowNoLimit()) {
            try {
                BidIntersAdManager.getInstance().showInterstitialAd(this, "Photo");
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
