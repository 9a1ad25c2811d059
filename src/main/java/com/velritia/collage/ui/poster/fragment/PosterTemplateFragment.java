/*
 * Lets the user pick a poster template from tabbed collections. Each tab is a
 * PosterTemplatePageFragment grid whose clicks come back here through onPosterClick, and the
 * selected tab's name is copied into the title. A VIP poster clicked by a non-VIP user opens the
 * subscription screen. Otherwise the poster is looked up among loaded posters and handed straight
 * to the callback, or it is downloaded first while a simulated percentage counts up. Collections
 * and the callback come only from newInstance.
 */
package com.velritia.collage.ui.poster.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collage.ui.main.SubscriptionActivity;
import com.velritia.collage.ui.poster.PosterAdapter;
import com.velritia.collage.ui.poster.PosterDownloader;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.ui.poster.model.StoryCollectionInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.view.SafeViewPager;
import com.velritia.collagemaker.R;
import analytics.Analytics;
import vip.VipChecker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PosterTemplateFragment extends BaseFragment2 implements View.OnClickListener, PosterAdapter.PosterClickListener {

    private SafeViewPager viewPager;
    private TabLayout tabLayout;
    private List<StoryCollectionInfo> collections;
    private TemplatePagerAdapter pagerAdapter;
    private TemplateCallback callback;

    private TextView titleView;
    private FrameLayout progressContainer;
    private TextView downloadProgressView;

    public interface TemplateCallback {
        void onPosterSelected(TPhotoComposeInfo composeInfo);
        void onCloseClicked();
    }


    private void hideProgress() {
        progressContainer.setVisibility(View.INVISIBLE);
    }

    private void setPagerAdapter() {
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupViews(View root) {
        viewPager = root.findViewById(R.id.viewpager_template);
        titleView = root.findViewById(R.id.tv_title);

        root.findViewById(R.id.btn_close).setOnClickListener(this);
        root.findViewById(R.id.btn_library).setOnClickListener(this);
        tabLayout = root.findViewById(R.id.tab_layout);

        // This needs pagerAdapter, so createAdapter must run before setupViews. setupWithViewPager
        // then builds one tab per page, titled by getPageTitle.
        setPagerAdapter();
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtil.log("tabSelected " + tab.getText());
                titleView.setText(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        progressContainer = root.findViewById(R.id.ly_progress_container);
        downloadProgressView = root.findViewById(R.id.tv_download_progress);

    }

    public static PosterTemplateFragment newInstance(List<StoryCollectionInfo> collections, TemplateCallback callback) {
        PosterTemplateFragment f = new PosterTemplateFragment();
        f.collections = collections;
        f.callback = callback;
        return f;
    }

    private void createAdapter() {
        // Behavior 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
        // the visible page's fragment is resumed.
        pagerAdapter = new TemplatePagerAdapter(getChildFragmentManager(), 1);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_story_template, container, false);

        createAdapter();
        setupViews(root);


        return root;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_close) {
            if(callback != null) {
                callback.onCloseClicked();
            }
        } else if (v.getId() == R.id.btn_library) {

        }

    }

    private class TemplatePagerAdapter extends FragmentStatePagerAdapter {


        public TemplatePagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {

            // Each page gets that collection's poster list and this fragment as its click
            // listener.
            return PosterTemplatePageFragment.newInstance(collections.get(i).listInfos, PosterTemplateFragment.this);
        }

        @Override
        public int getCount() {
            if(collections != null) {
                return collections.size();
            }

            return 0;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged discard and rebuild all
            // instantiated pages, and onResume triggers this each time the fragment resumes.
            return POSITION_NONE;
        }


        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return collections.get(position).getName();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }
    }

    /**
     * Every collection is checked. If several share the id, the last one is selected; if none
     * matches, the current page stays.
     */
    public void selectPageByResId(int resId) {
        for(int i=0; i<collections.size(); i++) {
            if(collections.get(i).resId == resId) {
                viewPager.setCurrentItem(i);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        pagerAdapter.notifyDataSetChanged();
    }

    private void updateDownloadProgress(Long tick) throws Exception {
        // The flag stops late ticks from overwriting the final text once the download has ended.
        // Each tick adds 3 percent, so tick 10 shows 30%.
        if(downloading) {
            downloadProgressView.setText(String.format("%d%%", tick.intValue() *3));
        }
    }

    private boolean downloading = false;
    @SuppressLint("DefaultLocale")
    private void startDownload(TPhotoComposeInfo composeInfo) {

        downloading = true;
        // The counter below emits 100/3 = 33 ticks, 0 to 32, one every 120 ms starting at once, so
        // it climbs to 96% in about 4 seconds and never reaches 100% by itself. The one-element
        // array lets the listener callbacks reach it to dispose it.
        showProgress();

        // simulated progress shown while the poster downloads
        io.reactivex.disposables.Disposable[] disposables = new io.reactivex.disposables.Disposable[] {
                Observable.intervalRange(0L, (long) 100 / 3, 0, 120, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick ->  updateDownloadProgress(tick))
        };

        // Both outcomes clear the flag, stop the counter and hide the overlay. Failure shows a
        // toast only while the fragment is attached; success shows 100% and passes the downloaded
        // info to the callback.
        PosterDownloader.getInstance().downloadPoster(composeInfo, new PosterDownloader.SingleDownloadListener() {
            @Override
            public void onFailed(TPhotoComposeInfo info) {
                downloading = false;
                io.reactivex.disposables.Disposable disposable = disposables[0];
                if(disposable != null) {
                    disposable.dispose();
                }
                if(isAdded()) {
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                }

                hideProgress();
            }

            @Override
            public void onSuccess(TPhotoComposeInfo info) {
                downloading = false;
                io.reactivex.disposables.Disposable disposable = disposables[0];
                if(disposable != null) {
                    disposable.dispose();
                }
                downloadProgressView.setText("100%");


                hideProgress();
                if(callback != null) {
                    callback.onPosterSelected(info);
                }
            }
        });



    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPosterClick(TPhotoComposeInfo info) {
        // The VIP check runs only while the fragment is attached. A non-VIP user is sent to the
        // subscription screen, and the click goes no further.
        if(isAdded() && info.isVip) {
            boolean isVip = VipChecker.isVip(getContext());
            if(!isVip) {
                SubscriptionActivity.start(getActivity());
                return;
            }
        }

        // A poster already found by resId is used at once, with the current tab title logged as
        // its kind. Otherwise it is downloaded, and the callback fires from onSuccess.
        TPhotoComposeInfo loadedInfo = PosterInfoManager.getInstance().findPosterById(info.resId);
        if(loadedInfo != null) {
            if(callback != null) {

                Analytics.logEvent("use_poster", "poster_kind", titleView.getText().toString());

                callback.onPosterSelected(loadedInfo);
            }
        } else {
            //start Download
            startDownload(info);
        }

    }
}
