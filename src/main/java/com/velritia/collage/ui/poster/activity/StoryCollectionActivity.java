/*
 * Lists the saved stories from StorySavedInfoManager in a two-column grid and acts on them. A tap
 * reopens a story in PosterComposeActivity by its creation time, a long press confirms and deletes
 * it, and the preview button plays every saved page. The stories list is shared by the adapter,
 * reload and the preview. reload refills it from the manager on each resume and after each
 * deletion, so the grid follows changes made elsewhere.
 */
package com.velritia.collage.ui.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.poster.StorySavedInfoManager;
import com.velritia.collage.ui.poster.fragment.PosterPreviewFragment;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TStoryItemPage;
import com.velritia.collage.ui.poster.model.TStoryTemplateInfo;
import com.velritia.collage.view.DeleteStoryTipDialogView;
import com.velritia.collagemaker.R;
import com.velritia.collagemaker.databinding.ActivityStoryCollectionBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved stories with their covers: a tap reopens one in the poster editor, a long press asks
 * and deletes it, and the preview plays the templates of the saved pages.
 */
public class StoryCollectionActivity extends BaseActivity {

    private ActivityStoryCollectionBinding binding;
    /**
     * Filled only by reload; the adapter reads positions straight from it, so every change must be
     * followed by notifyDataSetChanged.
     */
    private final List<TStoryTemplateInfo> stories = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, StoryCollectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityStoryCollectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnPreview.setOnClickListener(v -> showPreview());
        binding.recycleView.setLayoutManager(new GridLayoutManager(this, 2));
        binding.recycleView.setAdapter(new StoryAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up stories saved or removed while another
        // screen was on top.
        reload();
    }

    private void reload() {
        stories.clear();
        stories.addAll(StorySavedInfoManager.getInstance().getStories());
        // The whole grid is rebound because the list may have changed at any position.
        binding.recycleView.getAdapter().notifyDataSetChanged();
    }

    private void showPreview() {
        ArrayList<TPhotoComposeInfo> infos = new ArrayList<>();
        // Pages are gathered story by story in list order, so stories of 3 and 2 pages give 5
        // preview items, starting with the first story's pages.
        for (TStoryTemplateInfo story : stories) {
            for (TStoryItemPage page : story.getStoryPages()) {
                infos.add(page.composeInfo);
            }
        }
        // With no saved pages the preview is not opened.
        if (infos.isEmpty()) {
            return;
        }
        // Picking an item in the preview opens the editor on that item's template resource id, and
        // the back-stack entry lets Back close the preview.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_preview, PosterPreviewFragment.newInstance(infos,
                        info -> PosterComposeActivity.startWithResId(this, info.resId)))
                .addToBackStack(null).commitAllowingStateLoss();
    }

    private void confirmDelete(TStoryTemplateInfo story) {
        // A one-element array lets the anonymous listener reach the dialog that the create call
        // below returns.
        DeleteStoryTipDialogView[] dialog = new DeleteStoryTipDialogView[1];
        dialog[0] = DeleteStoryTipDialogView.create(this, story.getStoryName(),
                new DeleteStoryTipDialogView.DeleteStoryListener() {
                    @Override
                    public void onCancel() {
                        dialog[0].dismiss();
                    }

                    @Override
                    public void onDelete() {
                        dialog[0].dismiss();
                        // The dialog closes first, then the story is removed and the grid is
                        // reloaded from the manager.
                        StorySavedInfoManager.getInstance().removeStory(story);
                        reload();
                    }
                });
        dialog[0].show();
    }

    private class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass is enough; binding looks the
            // views up by id each time.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_story, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TStoryTemplateInfo story = stories.get(position);
            ImageView cover = holder.itemView.findViewById(R.id.iv_story_cover);
            // A story without a cover path loads no image.
            if (story.getCoverImageUri() != null) {
                Glide.with(cover).load(new File(story.getCoverImageUri())).into(cover);
            }
            ((TextView) holder.itemView.findViewById(R.id.tv_story_name)).setText(story.getStoryName());
            // The editor receives the story's creation time as the saved story id.
            holder.itemView.setOnClickListener(v ->
                    PosterComposeActivity.startWithSavedStoryId(StoryCollectionActivity.this, story.getCreateTime()));
            holder.itemView.setOnLongClickListener(v -> {
                confirmDelete(story);
                // Returning true consumes the long press so that no click follows it.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return stories.size();
        }
    }
}
