// Stands for the album list of the app's modified Matisse (com.zhihu.matisse.internal.ui, not served):
// the albums of an AlbumsAdapter in a list; a tapped row goes to the listener as a selection.
package com.zhihu.matisse.internal.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zhihu.matisse.internal.ui.adapter.AlbumsAdapter;

public class AlbumListFragment extends Fragment {
    private AlbumsAdapter adapter;
    private AdapterView.OnItemSelectedListener listener;

    public static AlbumListFragment newInstance(AlbumsAdapter adapter, AdapterView.OnItemSelectedListener listener) {
        AlbumListFragment fragment = new AlbumListFragment();
        fragment.adapter = adapter;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(com.velritia.collagemaker.R.layout.fragment_album_list, container, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> listener.onItemSelected(parent, view, position, id));
        return list;
    }
}
