/*
 * Shows a list of poster compose infos as a full-screen slideshow. A ViewPager with a cube-style
 * rotation holds one PosterPreviewItemFragment per entry, and a row of equally weighted
 * ProcessBarView bars above it tracks playback. An RxJava interval ticks every 20 ms on the main
 * thread and fills the current bar; after 500 ticks, or 10 seconds, it advances the pager.
 * Scroll-state callbacks stop the timer while the pager moves and restart it with freshly set bars
 * once the pager is idle, and pause and resume stop and start it too. The list arrives through
 * newInstance and is kept across recreation in the saved-state bundle.
 */
package com.velritia.collage.ui.poster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.view.ProcessBarView;
import com.velritia.collagemaker.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PosterPreviewFragment extends BaseFragment2 {

    /**
     * Entries to show, one page and one bar each. The list is replaced by newInstance or by the
     * copy read back from the saved bundle.
     */
    private ArrayList<TPhotoComposeInfo> composeInfos = new ArrayList<>();
    private ArrayList<ProcessBarView> progressBars = new ArrayList<>();

    private PreviewPagerAdapter adapter;
    private LinearLayout progressBarContainer;
    private ViewPager viewPager;

    private PosterPreviewItemFragment.OnItemClickListener listener;
    /**
     * Holds the last non-idle scroll state and is not reset on idle, so an idle that comes
     * straight after a drag can be told apart from one after settling.
     */
    private int scrollState;
    private final int maxItems = 10;


    private void setupProgressBars(@NonNull View root) {


        progressBarContainer  = root.findViewById(R.id.progress_bar_container);

        // Side margins get thinner as the bar count grows: up to 6 entries get 1.5 dp per side, 7
        // to 12 get 1 dp, and more get 0.5 dp.
        int margin;
        if(composeInfos.size() <= 6) {
            margin = DensityUtil.dp2px(1.5f);
        } else if (composeInfos.size() <=12) {
            margin = DensityUtil.dp2px(1.f);
        } else {
            margin = DensityUtil.dp2px(0.5f);
        }

        // All bars share this one LayoutParams instance. Width 0 with weight 1 splits the row
        // evenly, so five bars each take a fifth of the container, less their margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.width = 0;

        lp.height = DensityUtil.dp2px(4f);
        lp.setMargins(margin,0,margin,0);
        for(int i=0; i<composeInfos.size(); i++) {

            ProcessBarView f = new ProcessBarView(getContext());
            progressBarContainer.addView(f);

            f.setLayoutParams(lp);
            progressBars.add(f);
        }

        // The first bar starts full. updateProgress fills bar currentIndex+1 while page
        // currentIndex is shown, so bar 0 itself never animates.
        if(progressBars.size() > 0) {
            progressBars.get(0).setProcessViewStateByPercentage(1.f);
        }

    }

    private void setupViewPager(@NonNull View root) {
        viewPager = root.findViewById(R.id.viewpager_preview);
        adapter = new PreviewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Pages within one page-width of the centre rotate about the Y axis by position × 45
        // degrees, pivoting on the edge nearer the centre. At position -0.5 the pivot is the right
        // edge and the rotation is -22.5 degrees, which gives a cube turn.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                if (position > -1.f && position < 1.f) {
                    page.setPivotX(position < 0.0f ? page.getWidth() : 0.0f);
                    page.setPivotY(page.getHeight() * 0.5f);
                    page.setRotationY(position * 45.f);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.log("scrolled:  "+position+positionOffset);

            }

            @Override
            public void onPageSelected(int position) {

                LogUtil.log("selected: "+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.log("state: "+state);
                // Any non-idle state stops the timer. Going back to idle resets every bar for the
                // current page and restarts counting from zero, because stopTimer cleared
                // tickCount.
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    // a drag that ends without settling on another page closes the preview
                    if(scrollState == ViewPager.SCROLL_STATE_DRAGGING && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    updateProgress(viewPager.getCurrentItem(), 0.f, true);
                    startTimer();
                } else {
                    scrollState = state;
                    stopTimer();
                }

            }
        });
    }

    /**
     * The listener is set only here and is not saved, so a fragment rebuilt from saved state has
     * no listener to pass on to its items.
     */
    public static PosterPreviewFragment newInstance(ArrayList<TPhotoComposeInfo> listInfos,final PosterPreviewItemFragment.OnItemClickListener listener) {
        PosterPreviewFragment fragment = new PosterPreviewFragment();
        fragment.composeInfos = listInfos;
        fragment.listener = listener;
        return fragment;
    }


    private void restoreState(@Nullable Bundle savedStateBundle) {
        if(savedStateBundle != null) {
            composeInfos = savedStateBundle.getParcelableArrayList("listinfos");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("listinfos",composeInfos);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_story_collection_preview, container, false);
    }


    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list must be restored before the pager and the bars are built, because both read its
        // size.
        restoreState(savedInstanceState);
        setupViewPager(view);

        setupProgressBars(view);



    }

    /**
     * At the 20 ms interval, 500 ticks give each page 10 seconds.
     */
    private final int pageTicks = 500;
    private int tickCount = 0;

    /**
     * Clamps the target bar so it stays in range. On the last of three pages, currentIndex 2 gives
     * index 3, which becomes 2 with ratio 1, so every bar ends full. With clear set, bars before
     * index are filled and later bars are emptied before the target bar gets its ratio.
     */
    private void updateProgress(int currentIndex, float subProgressRatio, boolean clear) {
        int index = currentIndex+1;


        if(index >= progressBars.size()) {
                index = progressBars.size()-1;
                subProgressRatio = 1.0f;
        }

        if(clear) {
            for(int i=0; i<progressBars.size(); i++) {
                ProcessBarView pb = progressBars.get(i);
                pb.setProcessViewStateByPercentage(i<index?1f:0f);
            }
        }


        if(progressBars.size() > index) {
            ProcessBarView pbv = progressBars.get(index);
            pbv.setProcessViewStateByPercentage(subProgressRatio);
        }



    }

    private Disposable timer;

    /**
     * The count resets only when a live timer is disposed, so the next start begins a fresh
     * 10-second page.
     */
    private void stopTimer() {
        if(timer != null && !timer.isDisposed()) {
            timer.dispose();
            timer = null;
            tickCount = 0;
            LogUtil.log("really stopTimer");

        }
    }

    public void startTimer() {
        if(getActivity() == null) {
            return;
        }

        // Starting only when the timer is null or disposed stops the repeated starts from resume
        // and scroll-idle from running two intervals at once.
        if(timer == null || timer.isDisposed()) {
             try {
                 timer = Observable.interval(20L, TimeUnit.MILLISECONDS)
                         .subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(tick -> {
                             int currentIndex = viewPager.getCurrentItem();
                             tickCount++;
                             // tickCount runs from 1 to 500. Tick 250 gives ratio 0.5, and tick
                             // 500 leaves a remainder of 0, which ends the page.
                             float subProgress = tickCount % pageTicks;

                             if(subProgress == 0.f) {
                                 // On the last page the pager does not advance and the timer just
                                 // stops. Otherwise the animated page change drives the
                                 // scroll-state listener, which restarts the timer once the pager
                                 // is idle.
                                 if(currentIndex < adapter.getCount()-1) {
                                     viewPager.setCurrentItem(currentIndex+1, true);
                                 }

                                 stopTimer();
                             } else {
                                 updateProgress(currentIndex,subProgress / pageTicks,false);
                             }
                         }, (Throwable throwable) -> {
                             throwable.printStackTrace();
                         });
             } catch (Exception e) {
                 e.printStackTrace();
                 stopTimer();
             }
            LogUtil.log("really startTimer");


        }
    }



    public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        public PreviewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {

            // Each position gets a new item fragment built from that entry and this fragment's
            // listener.
            return PosterPreviewItemFragment.newInstance(composeInfos.get(i), listener);
        }


        @Override
        public int getCount() {
            return composeInfos.size();
        }
    }
}
