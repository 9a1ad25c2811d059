package com.velritia.collage.ui.poster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.t_2;
import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collage.ui.poster.model.TStoryTemplateInfo;
import com.velritia.collage.util.AnimUtils;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

/**
 * 描述：Story Fragment - 容器
 */

public class StoryCollectionPreviewFragment extends BaseFragment2 implements StoryItemPreviewFragment.SwipeListener {

    /**
     * Receives the pager's current item once a swipe leaves the collection or a tap goes past the
     * last page.
     */
    public interface StoryPageListener {
        void onPageSelected2(int pageIndex);
    }

    private int initialPage = 0;
    private ViewPager previewPager;
    private StoryPageListener pageListener;
    private FrameLayout rootView;
    private PreviewPagerAdapter pagerAdapter;
    private TStoryTemplateInfo storyTemplate;
    private int pendingIndex;

    /**
     * Builds one StoryItemPreviewFragment per story page and passes this container as its swipe
     * listener.
     */
    public class PreviewPagerAdapter extends t_2 {

        public PreviewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment a(int position) {
            return StoryItemPreviewFragment.newInstance(storyTemplate.getPage(position), position, StoryCollectionPreviewFragment.this);
        }

        @Override
        public int getCount() {
            // The page count comes straight from the template, so storyTemplate must be set before
            // the adapter is attached.
            return storyTemplate.getStoryPages().size();
        }
    }

    /**
     * Reports the pager's current item, not the page the gesture started on.
     */
    private void notifyPageSelected() {
        if(pageListener != null) {
            pageListener.onPageSelected2(previewPager.getCurrentItem());
        }
    }

    private void hideProgressBar(View rootView) {
        LinearLayout progressBarRl = rootView.findViewById(R.id.progress_bar_container);
        progressBarRl.setVisibility(View.GONE);
    }

    private void setupViewPager(View view) {
        previewPager = view.findViewById(R.id.viewpager_preview);
        pagerAdapter = new PreviewPagerAdapter(getChildFragmentManager());
        previewPager.setAdapter(pagerAdapter);
        previewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Only pages partly on screen (position strictly between -1 and 1) are rotated;
                // the pivot sits on the edge shared with the neighbouring page, so a half-swiped
                // page (position -0.5) turns -22.5 degrees about its right edge.
                if(position > -1 && position < 1) {
                    page.setPivotX(position < 0 ? page.getWidth() : 0);
                    page.setPivotY(page.getHeight() * 0.5f);
                    page.setRotationY(position * 45);
                }
            }
        });
        // Page 0 is already the pager default, and an index at or past the count is ignored rather
        // than passed to the pager.
        if(initialPage > 0 && initialPage < pagerAdapter.getCount()) {
            previewPager.setCurrentItem(initialPage);
        }
        rootView = view.findViewById(R.id.root_view);
    }

    /**
     * The template and listener are held only in fields, not in arguments, so a fragment rebuilt
     * by the system after process death starts without them.
     */
    public static StoryCollectionPreviewFragment newInstance(TStoryTemplateInfo storyInfo,int startPage, StoryPageListener pageListener) {
        StoryCollectionPreviewFragment fragment = new StoryCollectionPreviewFragment();
        fragment.storyTemplate = storyInfo;
        fragment.initialPage = startPage;
        fragment.pageListener = pageListener;
        return fragment;
    }

    private void prepareData(Bundle saveInstanceState) {

    }

    // direction: -1 horizontal swipe, 1 vertical swipe
    @Override
    public void onSwipeFinished(int direction, int orientation, boolean gotoNext) {

        // A horizontal swipe only leaves the collection when it pushes past an end: backwards on
        // the first page or forwards on the last. In between, the pager handles the swipe itself.
        if(direction == -1) {
            gotoNext = gotoNext && ((previewPager.getCurrentItem() == 0 && orientation == -1)
                    || (previewPager.getCurrentItem() == pagerAdapter.getCount() - 1 && orientation == 1));
        }

        if(gotoNext) {
            // The root slides a full screen in the swipe's direction along one axis. For example,
            // a forward horizontal swipe (orientation 1) moves it one screen width along x, and
            // the listener is told only after the 300 ms animation ends.
            AnimUtils.animateTo(rootView, direction == -1 ? orientation * DensityUtil.getScreenWidth() : 0,
                    direction == 1 ? orientation * DensityUtil.getScreenHeight() : 0,
                    300L,
                    new Runnable() {
                @Override
                public void run() {
                    notifyPageSelected();
                }
            });
        } else {
            // A swipe that is too short or too slow snaps the root back to its origin.
            AnimUtils.animateTo(rootView,0,0, 300L, null);
        }
    }

    @Override
    public void onSwipeMoved(int direction, float offset) {

        // Vertical drags always move the whole container. Horizontal drags move it only past the
        // first or last page, and the pager is then kept from intercepting the touch.
        if(direction == 1) {
            rootView.scrollTo(0, (int)offset);
        } else if(direction == -1) {
            if((previewPager.getCurrentItem() == 0 && offset < 0)
                || (previewPager.getCurrentItem() == pagerAdapter.getCount() - 1 && offset > 0)) {
                previewPager.requestDisallowInterceptTouchEvent(true);
                // A positive offset means the finger moved left, so scrollTo shifts the content
                // left as well.
                rootView.scrollTo((int)offset, 0);
            }
        }
    }

    @Override
    public void onSwipeNext() {
        int nextIndex = previewPager.getCurrentItem() + 1;
        // A tap advances one page, and on the last page it is reported to the listener instead.
        if(nextIndex < pagerAdapter.getCount()) {
            previewPager.setCurrentItem(nextIndex);
        } else {
            notifyPageSelected();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_story_collection_preview, container, false);
        return rootView;
    }


   @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareData(savedInstanceState);
        // The pager is built after prepareData and before the progress bar is hidden, so the
        // adapter exists before the first page is shown.
        setupViewPager(view);
        hideProgressBar(view);
    }
}
