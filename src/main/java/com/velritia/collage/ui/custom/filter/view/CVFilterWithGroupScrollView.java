/*
 * Switches one area between a strip of filter groups and the filters of a single group. Tapping a
 * group already held by FilterManager loads its filters into the inner CVFilterScrollView and
 * hides the folder strip; a group not yet held is passed to the group item listener instead. The
 * back button returns to the folder strip, and the more tile launches CustomFilterMaterialActivity
 * with the activity given to setActivity.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterItemListener;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collagemaker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CVFilterWithGroupScrollView extends FrameLayout implements View.OnClickListener, CVFilterFolderScrollView.FilterFolderListener {
    private FrameLayout subFilterContainer;
    private CVFilterFolderScrollView folderScrollView;
    private CVFilterScrollView filterScrollView;
    private FrameLayout backButton;
    private static final String TAG = "CVFilterWithGroupScrollView";
    /**
     * Held weakly so this view does not keep the activity alive; it stays null until setActivity
     * gets a non-null activity, and until then the more tile does nothing.
     */
    private WeakReference<Activity> activityRef;
    private CVFilterFolderScrollView.FilterFolderListener groupItemListener;
    private ArrayList<FilterGroup> groups;
    public CVFilterWithGroupScrollView(@NonNull Context context) {
        super(context);
        initViews();
    }
    private void showFolderView(){
        subFilterContainer.setVisibility(INVISIBLE);
        folderScrollView.setVisibility(VISIBLE);
    }
    /**
     * Looks the group up again by id in FilterManager, passes its background color to addName and
     * its filters to the inner list, which scrolls back to the first filter.
     */
    private void showGroupFilters(int groupId)
    {
        FilterGroup group = FilterManager.getInstance().findGroupById(groupId);
        filterScrollView.addName(group.backgroundColor);
        filterScrollView.setFilterData(group.filterInfos);
        subFilterContainer.setVisibility(VISIBLE);
        folderScrollView.setVisibility(INVISIBLE);
    }

    private void initViews(){
        inflate(getContext(),R.layout.view_filter_with_group,this);
        folderScrollView = findViewById(R.id.filter_group_scroll_view);
        folderScrollView.setItemClickListener(this);
        // groups is still null during construction, so the folder strip starts empty, without a
        // more tile, until setGroupInfos is called.
        folderScrollView.setGroupInfos(groups);

        backButton = findViewById(R.id.btn_filter_back);
        backButton.setOnClickListener(this);
        subFilterContainer = findViewById(R.id.sub_filter_container);
        // The group's filters stay hidden until a downloaded group is opened.
        subFilterContainer.setVisibility(INVISIBLE);
        filterScrollView = findViewById(R.id.filter_scroll_view);
    }

    @Override
    public void onFilterClick(FilterGroup group)
    {
        if (group == null) return;

        // Downloaded groups open in place; any other group is handed to the outside listener, and
        // nothing happens if none is set.
        if (FilterManager.getInstance().hasGroupId(group.groupId)){
            showGroupFilters(group.groupId);
        }
        else if (groupItemListener != null){
            groupItemListener.onFilterClick(group);
        }
    }

    public void refreshFolders()
    {
        folderScrollView.notifyGroupsChanged();
    }

    @Override
    public void onAllClick()
    {
        if (activityRef != null){
            Activity activity = activityRef.get();
            CustomFilterMaterialActivity.launch(activity);
        }
    }

    @Override
    public void onClick(View view){
        // Only the back button is registered with this listener, so any click here means returning
        // to the folder strip.
        showFolderView();
    }

    public void setActivity(Activity activity)
    {
       if (activity != null)
           activityRef = new WeakReference<>(activity);
    }

    /**
     * Filter taps inside a group go straight to this listener; this view does not see them.
     */
    public void setFilterItemListener(FilterItemListener listener){
        filterScrollView.setListener(listener);
    }

    public void setGroupInfos(ArrayList<FilterGroup> groups)
    {
        this.groups = groups;

        folderScrollView.setGroupInfos(groups);
    }

    public void setGroupItemListener( CVFilterFolderScrollView.FilterFolderListener listener){
        this.groupItemListener = listener;
    }

    /**
     * Opens the given group's filters directly, without the download check that onFilterClick
     * makes.
     */
    public void setSelectGroupId(int groupId)
    {
        showGroupFilters(groupId);
    }

    public CVFilterWithGroupScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CVFilterWithGroupScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
