/*
 * Opens the save-and-share screen for one or more image URIs. Both launch helpers put the URIs in
 * the same list extra and start this activity. onCreate reads that list back and hands it to a
 * SaveShareFragment that fills the container.
 */
package com.velritia.collage.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collagemaker.R;

import java.util.ArrayList;
import java.util.Collections;

public class PhotoShareActivity extends BaseActivity {
    private static final String EXTRA_SHARE_URL = "KEY_SHARE_URL";
    private static final String EXTRA_SHARE_URL_LIST = "KEY_SHARE_URL_LIST";

    /**
     * Wraps the single URI in a mutable one-element ArrayList so it travels in the same list extra
     * that launchList uses.
     */
    public static void launchSingle(Context c, Uri uri) {

        Intent intent = new Intent(c, PhotoShareActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SHARE_URL_LIST, new ArrayList<>(Collections.singletonList(uri)));
        // A non-Activity context has no task of its own to start into, so NEW_TASK is added in
        // that case.
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);

        // Only an Activity can override its transition, so the open animation is applied only when
        // the caller is one.
        if( c instanceof  Activity){
            ((Activity) c).overridePendingTransition(R.anim.activity_open_enter, 0);
        }

    }

    public static void launchList(Context c, ArrayList<Uri> list) {

        Intent intent = new Intent(c, PhotoShareActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SHARE_URL_LIST, list);
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);

        if( c instanceof  Activity){
            ((Activity) c).overridePendingTransition(R.anim.activity_open_enter, 0);
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_share);

        // Only the list extra is read here; launchSingle puts its one picture there too.
        ArrayList<Uri> list = getIntent().getParcelableArrayListExtra(EXTRA_SHARE_URL_LIST);

        // Runs on every onCreate, including recreation, and builds a new fragment from the intent
        // extras each time; commitNow attaches it before onCreate returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,  SaveShareFragment.newInstance(list))
                .commitNowAllowingStateLoss();

    }
}
