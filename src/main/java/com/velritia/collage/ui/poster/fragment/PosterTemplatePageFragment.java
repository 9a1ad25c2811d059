/*
 * Shows one collection's posters in a three-column vertical grid backed by PosterAdapter, and
 * forwards clicks to the listener given to newInstance. The grid is built in onCreateView, so
 * newInstance must have set the list and the listener before the view is created.
 */
package com.velritia.collage.ui.poster.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collage.ui.poster.PosterAdapter;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

import java.util.List;

public class PosterTemplatePageFragment extends BaseFragment2 {


    private List<TPhotoComposeInfo> composeInfos;
    private RecyclerView recyclerView;

    private PosterAdapter adapter;
    private PosterAdapter.PosterClickListener listener;

    public static PosterTemplatePageFragment newInstance(List<TPhotoComposeInfo> composeInfos, PosterAdapter.PosterClickListener listener) {
        PosterTemplatePageFragment f = new PosterTemplatePageFragment();

        f.composeInfos = composeInfos;
        f.listener = listener;
        return f;
    }

    private void setupRecyclerView(@NonNull  View root) {
        recyclerView = root.findViewById(R.id.recycle_view);

        // GridLayoutManager extends LinearLayoutManager, so the field type accepts it and
        // setOrientation applies to the grid.
        LinearLayoutManager layout = new GridLayoutManager(getContext(), 3);
        layout.setOrientation(LinearLayoutManager.VERTICAL);


        recyclerView.setLayoutManager(layout);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every cell gets 6 dp on each side, so neighbouring cells sit 12 dp apart and
                // edge cells sit 6 dp from the list edge.
                int margin = DensityUtil.dp2px(6f);
                outRect.set(margin,margin,margin,margin);
            }
        });

        // The adapter is given the list passed to newInstance, and nothing in this fragment
        // replaces it later.
        adapter = new PosterAdapter(composeInfos);
        adapter.setOnItemClickListener(listener);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_story_tempalte_page, container, false);
        setupRecyclerView(root);

        return root;
    }
}
