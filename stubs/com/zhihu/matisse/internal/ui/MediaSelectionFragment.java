// Stands for Matisse's MediaSelectionFragment (com.zhihu.matisse.internal.ui, not served): the grid of an
// album's images; the host activity provides the selection and hears checks and taps.
package com.zhihu.matisse.internal.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collagemaker.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.loader.AlbumMediaLoader;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

public class MediaSelectionFragment extends Fragment implements AlbumMediaAdapter.OnMediaClickListener {
    private static final String EXTRA_ALBUM = "extra_album";
    private AlbumMediaAdapter adapter;
    private SelectionProvider selectionProvider;
    private AlbumMediaAdapter.CheckStateListener checkStateListener;
    private AlbumMediaAdapter.OnMediaClickListener onMediaClickListener;

    public static MediaSelectionFragment newInstance(Album album) {
        MediaSelectionFragment fragment = new MediaSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ALBUM, album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a SelectionProvider fails here with ClassCastException, whereas
        // Matisse checks and throws IllegalStateException.
        selectionProvider = (SelectionProvider) context;
        if (context instanceof AlbumMediaAdapter.CheckStateListener) {
            checkStateListener = (AlbumMediaAdapter.CheckStateListener) context;
        }
        if (context instanceof AlbumMediaAdapter.OnMediaClickListener) {
            onMediaClickListener = (AlbumMediaAdapter.OnMediaClickListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SelectionSpec.getInstance().spanCount));
        adapter = new AlbumMediaAdapter(selectionProvider.provideSelectedItemCollection(), checkStateListener, this);
        recyclerView.setAdapter(adapter);
        loadAlbum(getArguments().getParcelable(EXTRA_ALBUM));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.swapCursor(null);
    }

    /** Shows another album in this grid. */
    public void loadAlbum(Album album) {
        getArguments().putParcelable(EXTRA_ALBUM, album);
        if (getView() != null) {
            // This stub queries on the UI thread, whereas Matisse loads an album's media through a
            // LoaderManager CursorLoader in the background.
            adapter.swapCursor(AlbumMediaLoader.queryMedia(requireContext(), album));
        }
    }

    public void refreshMediaGrid() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
        if (onMediaClickListener != null) {
            onMediaClickListener.onMediaClick(getArguments().getParcelable(EXTRA_ALBUM), item, adapterPosition);
        }
    }

    public interface SelectionProvider {
        SelectedItemCollection provideSelectedItemCollection();
    }
}
