/*
 * Lets the user pick one image from the device albums and routes it to the next screen. onCreate
 * configures Matisse's shared SelectionSpec, reads the launch extras and builds the views. An
 * AlbumCollection loads the album list into the adapter's cursor, and the chosen album is shown in
 * a MediaSelectionFragment while the album list sits in a fragment toggled as a panel. A tapped
 * photo is returned as an activity result, sent to the PIP editor or sent to the photo editor,
 * depending on the extras set by the static launch helpers. A native banner is loaded with the
 * views and an interstitial may show on each resume.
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

import com.litetools.ad.manager.BidIntersAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.pip.activity.PIPStyleActivity;
import com.velritia.collage.ui.adjust.PhotoEditActivity;
import com.velritia.collage.ui.common.BaseEditFragmentActivity;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collagemaker.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.model.AlbumCollection;
import analytics.Analytics;
import imageengine.PhotoImageEngine;

public class NewSinglePhotoSelectorActivity extends BaseEditFragmentActivity implements AlbumCollection.AlbumCallbacks, AdapterView.OnItemSelectedListener, View.OnClickListener, com.zhihu.matisse.internal.ui.MediaSelectionFragment.SelectionProvider, com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter.CheckStateListener, com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter.OnMediaClickListener {


    /**
     * Intent extra keys shared by the launch helpers, readIntentExtras and callers that read the
     * returned URI.
     */
    public final static String EXTRA_REQUEST_CODE = "requestForResultCode";
    public static final String EXTRA_REQUEST_URI = "RequestUriString";
    public static final String EXTRA_GO_HOME = "key_GoHome";
    public static final String EXTRA_FUNCTION = "key_Function";
    public static final String EXTRA_COME_FROM = "key_ComeFrom";
    public static final String EXTRA_RES_ID = "key_ResId";
    public static final String EXTRA_LIST_ID = "key_ListId";

    /**
     * -1 means not launched for a result; only a positive value makes a photo tap return its URI
     * and finish with the slide-out animation.
     */
    private int requestCode = -1;
    private boolean goHome = false;
    /**
     * function, resId and listId are only forwarded to the editors; comeFrom chooses which editor
     * opens.
     */
    private int function = 0;

    private int comeFrom = 0;
    private int resId = 0;


    private com.zhihu.matisse.internal.ui.MediaSelectionFragment albumFragment;
    private View photoContainer;

    private FrameLayout backButton;

    private TextView collectionNameText;
    private ImageView arrowImage;

    private com.zhihu.matisse.internal.ui.adapter.AlbumsAdapter adapter;

    private Album currentAlbum;

    private com.zhihu.matisse.internal.entity.SelectionSpec spec;

    /**
     * Loads the album list and remembers which album index is selected, so the choice survives
     * state saves.
     */
    private final AlbumCollection photoSelector = new AlbumCollection();

    private com.zhihu.matisse.internal.ui.AlbumListFragment collectionFragment;


    /**
     * Created at construction and handed to the media grid through provideSelectedItemCollection;
     * its state is restored in initViews.
     */
    private SelectedItemCollection selectedItems = new SelectedItemCollection(this);

    private NativeView bannerView;

    private int listId = 0;

    /**
     * Returns the picked URI string with RESULT_OK; the pull-out animation mirrors the push-in
     * used by launchForResult.
     */
    private void returnResult(String uriString) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REQUEST_URI, uriString);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.activity_hold, R.anim.lsq_pull_y_out);

    }

    /**
     * With goHome set, FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and drops
     * activities above it before this one closes.
     */
    private void finishToHome() {
        if (goHome) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // 结束当前的activity
        finish();

        // Only launches made through launchForResult set a positive code, so only those get the
        // matching exit animation.
        if (requestCode > 0) {
            // 进行相应的动画
            overridePendingTransition(R.anim.activity_hold, R.anim.lsq_pull_y_out);
        }
    }


    /**
     * The ad is fetched only when ads are enabled, and the banner is made visible only once its
     * first ad shows.
     */
    private void initBannerAd() {
        bannerView =  findViewById(R.id.banner_native_view);

        if(AdConfig.getInstance().adShow){
            // An empty configured ID leaves the view's own ad ID unchanged.
            if(!TextUtils.isEmpty(AdConfig.getInstance().bannerAdmobId)){
                bannerView.setAdId("photopickbanner", AdConfig.getInstance().bannerAdmobId);
            }

            bannerView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "SinglePickPhoto");

                }

                @Override
                public void onFirstShowAd() {

                    Analytics.logEvent("BannerADShow", "in", "SinglePickPhoto");

                    if(bannerView != null){
                        bannerView.setVisibility(View.VISIBLE);
                    }
                }
            });

            bannerView.fetchAd();
        }
    }

    /**
     * The panel is added and hidden at once; commitNow makes isAdded true right away, which
     * toggleCollectionPanel needs.
     */
    private void initCollectionFragment() {
        collectionFragment = com.zhihu.matisse.internal.ui.AlbumListFragment.newInstance(adapter, this);

        getSupportFragmentManager().beginTransaction().replace(R.id.container_collection, collectionFragment).hide(collectionFragment).commitNowAllowingStateLoss();
    }

    private void initViews(Bundle savedInstanceState) {

        photoContainer = findViewById(R.id.container_photo);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        collectionNameText = findViewById(R.id.tv_collection_name);
        arrowImage = findViewById(R.id.img_arraw);
        // After recreation the fragment manager has restored the grid under this tag; reusing it
        // makes showAlbum call loadAlbum instead of adding a second grid.
        albumFragment = (com.zhihu.matisse.internal.ui.MediaSelectionFragment) getSupportFragmentManager().findFragmentByTag(com.zhihu.matisse.internal.ui.MediaSelectionFragment.class.getSimpleName());

        selectedItems.onCreate(savedInstanceState);


        adapter = new com.zhihu.matisse.internal.ui.adapter.AlbumsAdapter(this, null, false);
        initCollectionFragment();

        // Order matters: register callbacks, restore the saved album index, then start loading;
        // results arrive later in onAlbumLoad.
        photoSelector.onCreate(this, this);
        photoSelector.onRestoreInstanceState(savedInstanceState);
        photoSelector.loadAlbums();

        findViewById(R.id.ly_collection_selector).setOnClickListener(this::onCollectionSelectorClick);

        // initCollectionFragment left the panel hidden, so this toggle opens the screen with the
        // album list showing.
        toggleCollectionPanel();

        initBannerAd();
    }

    private void onCollectionSelectorClick(View view) {
        toggleCollectionPanel();
    }

    @Override
    public void onAlbumLoad(Cursor data) {
        // The adapter takes the new cursor now, but showing the default album is deferred to a
        // later main-thread message rather than run inside this callback.
        adapter.swapCursor(data);
        // select default album.
        new Handler(Looper.getMainLooper()).post(() -> showAlbumFromCursor(data));
    }

    @Override
    public void onAlbumReset() {
        adapter.swapCursor(null);
    }

    /**
     * Reads the row at the remembered album index, so a restored state reopens the album picked
     * before. The "all" album gets an extra capture count when capture is enabled, and the title
     * is set only while its view is visible.
     */
    private void showAlbumFromCursor(Cursor data) {
        data.moveToPosition(photoSelector.getCurrentSelection());
        Album album = Album.valueOf(data);
        if ((album.isAll()) && com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture) {
            album.addCaptureCount();
        }

        String albumDisplayName = album.getDisplayName(this);
        if (collectionNameText.getVisibility() == View.VISIBLE) {
            collectionNameText.setText(albumDisplayName);
        }

        showAlbum(album);
    }

    /**
     * Reloads only when the album differs by ID or there is no current album; picking the album
     * already shown does nothing. Short-circuiting means getId is never called on a null album or
     * a null current album. The first call creates the grid under its class-name tag so initViews
     * can find it after recreation.
     */
    private void showAlbum(Album album) {

        if (album == null || currentAlbum == null || !album.getId().equals(currentAlbum.getId())) {
            currentAlbum = album;

            photoContainer.setVisibility(View.VISIBLE);

            if (albumFragment == null) {
                albumFragment = com.zhihu.matisse.internal.ui.MediaSelectionFragment.newInstance(album);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_photo, albumFragment, com.zhihu.matisse.internal.ui.MediaSelectionFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            } else {
                albumFragment.loadAlbum(album);
            }
        }
    }

    @Override
    public SelectedItemCollection provideSelectedItemCollection() {
        return selectedItems;
    }

    @Override
    public void onUpdate() {

    }

    /**
     * Routing by extras: launchForResult(activity, 5) gives requestCode 5, so the URI is returned.
     * launchFromComeFrom(activity, 1, resId) opens the PIP editor. A plain launch leaves
     * requestCode -1 and comeFrom 0, so the photo editor opens.
     */
    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {

        String requestStringUri = item.getContentUri().toString();

        if (requestCode > 0) {
            returnResult(requestStringUri);
        } else {
            if (comeFrom > 0) {
                if (comeFrom == 1) {
                    openPipEditor(requestStringUri);
                }
            } else {
                openPhotoEdit(requestStringUri);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Storing the position first keeps the chosen album across state saves and lets
        // showAlbumFromCursor pick the same row.
        photoSelector.setStateCurrentSelection(position);

        adapter.getCursor().moveToPosition(position);
        Album album = Album.valueOf(adapter.getCursor());

        if ((album.isAll()) && com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture) {
            album.addCaptureCount();
        }

        String albumDisplayName = album.getDisplayName(this);

        if (collectionNameText.getVisibility() == View.VISIBLE) {
            collectionNameText.setText(albumDisplayName);
        }

        showAlbum(album);

        // Picking from the open panel closes it again.
        toggleCollectionPanel();


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Back closes an open album panel before it leaves the screen; exceptions are printed rather
     * than thrown.
     */
    @Override
    public void onBackPressed() {
        try {
            if (collectionFragment != null && collectionFragment.isAdded() && !collectionFragment.isHidden()) {
                toggleCollectionPanel();
                return;
            }

            finishToHome();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //点击事件
    @Override
    public void onClick(View v) {
        // The back button follows the same rule as the system back key.
        if (v.getId() == R.id.btn_back) {
            if (collectionFragment != null && collectionFragment.isAdded() && !collectionFragment.isHidden()) {
                toggleCollectionPanel();
                return;
            }
            finishToHome();
        }
    }

    /**
     * Each field keeps its default unless its extra is present, so a plain launch gives
     * requestCode -1, goHome false and zeros elsewhere.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra(EXTRA_REQUEST_CODE)) {
                requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
            }

            if (intent.hasExtra(EXTRA_GO_HOME)) {
                goHome = intent.getBooleanExtra(EXTRA_GO_HOME, false);
            }

            if(intent.hasExtra(EXTRA_FUNCTION)){
                function = intent.getIntExtra(EXTRA_FUNCTION, 0);
            }

            if(intent.hasExtra(EXTRA_COME_FROM)){
                comeFrom = intent.getIntExtra(EXTRA_COME_FROM, 0);
            }

            if(intent.hasExtra(EXTRA_RES_ID)){
                resId = intent.getIntExtra(EXTRA_RES_ID, 0);
            }

            if(intent.hasExtra(EXTRA_LIST_ID)){
                listId = intent.getIntExtra(EXTRA_LIST_ID, 0);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The builder fills the SelectionSpec singleton read just below: images only, one
        // selection, four columns and preview on. It must run before the spec is read.
        com.zhihu.matisse.Matisse.from(this)
                .choose(com.zhihu.matisse.MimeType.ofImage())
                .countable(false)
                .showSingleMediaType(true)
                .maxSelectable(1)
                .spanCount(4)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new PhotoImageEngine())
                .showPreview(true);

        spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();

        spec.themeId = R.style.PhotoTheme;

        // The theme is set before super.onCreate so it applies when the window is built.
        setTheme(R.style.PhotoTheme);
        super.onCreate(savedInstanceState);

        // Without an initialised spec the picker cannot run, so the caller gets RESULT_CANCELED.
        if (!spec.hasInited) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_single_photo_selector);


        // The extras are read before the views exist and are used only later, when a photo is
        // tapped.
        readIntentExtras();
        initViews(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Does nothing until the panel fragment is added. commitNow updates isHidden at once, so back
     * handling sees the new state; the arrow turns 180 degrees while the panel is open and 0 while
     * it is closed.
     */
    private void toggleCollectionPanel() {

        if (collectionFragment != null && collectionFragment.isAdded()) {
            if (collectionFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.trans_down_in,
                                R.anim.trans_up_out)
                        .show(collectionFragment).commitNowAllowingStateLoss();
                arrowImage.setRotation(180);
            } else {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.trans_down_in,
                        R.anim.trans_up_out)
                        .hide(collectionFragment).commitNowAllowingStateLoss();
                arrowImage.setRotation(0);
            }
        }
    }


    /**
     * Each launcher does nothing for a null activity and sets only the extras its mode needs.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NewSinglePhotoSelectorActivity.class));
        }
    }

    public static void launchWithFunction(Activity activity, int functionMode, int resId) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_FUNCTION, functionMode);
            intent.putExtra(EXTRA_RES_ID, resId);
            activity.startActivity(intent);
        }
    }

    public static void launchWithFunctionAndList(Activity activity, int functionMode, int resId, int listId) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_FUNCTION, functionMode);
            intent.putExtra(EXTRA_RES_ID, resId);
            intent.putExtra(EXTRA_LIST_ID, listId);
            activity.startActivity(intent);
        }
    }

    /**
     * The request code must be positive for onMediaClick to return a result instead of opening an
     * editor.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.lsq_push_y_in, R.anim.activity_hold);
        }
    }

    public static void launchGoHome(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_GO_HOME, true);
            activity.startActivity(intent);
        }
    }

    public static void launchFromComeFrom(Activity activity, int from, int resId){
        if(activity != null){
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_COME_FROM, from);
            intent.putExtra(EXTRA_RES_ID, resId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The picker finishes after starting the PIP editor, so back from there skips it.
     */
    private void openPipEditor(String fileUri) {
        PIPStyleActivity.startFromPhoto(this, fileUri, resId);

        finish();
        overridePendingTransition(R.anim.activity_hold, R.anim.lsq_pull_y_out);

    }


    /**
     * Unlike the PIP path, the picker stays in the back stack here.
     */
    private void openPhotoEdit(String fileUri) {
        PhotoEditActivity.startWithParams(this, fileUri, function, resId, listId);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The interstitial shows only when all four checks pass; this runs on every resume,
        // including the return from the photo editor.
        if(AdConfig.getInstance().adShow){
            if(AdConfig.getInstance().interstitialShow){
                if(BidIntersAdManager.getInstance().canShow()){
                    if(BidIntersAdManager.getInstance().canShowNoLimit()) {
                        try {
                            BidIntersAdManager.getInstance().showInterstitialAd(this, "Photo");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

}
