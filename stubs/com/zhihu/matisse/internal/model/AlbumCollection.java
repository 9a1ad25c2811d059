// Stands for Matisse's AlbumCollection (com.zhihu.matisse.internal.model, not served): loads the album list
// through the activity's LoaderManager and remembers which album is chosen.
package com.zhihu.matisse.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zhihu.matisse.internal.loader.AlbumMediaLoader;

public class AlbumCollection implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_ID = 1;
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";
    private FragmentActivity activity;
    private AlbumCallbacks callbacks;
    private int currentSelection;

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    /**
     * Nothing in this stub writes STATE_CURRENT_SELECTION, whereas Matisse's collection saves it
     * in onSaveInstanceState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
        }
    }

    public void loadAlbums() {
        LoaderManager.getInstance(activity).initLoader(LOADER_ID, null, this);
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AlbumLoader(activity);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        callbacks.onAlbumLoad(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        callbacks.onAlbumReset();
    }

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    /** Queries once when first started and closes its cursor when reset. */
    private static class AlbumLoader extends Loader<Cursor> {
        private Cursor cursor;

        AlbumLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            // This stub queries on the calling thread, whereas Matisse's album loader is a
            // CursorLoader that queries in the background.
            if (cursor == null) cursor = AlbumMediaLoader.queryAlbums(getContext());
            deliverResult(cursor);
        }

        @Override
        protected void onReset() {
            if (cursor != null) cursor.close();
            cursor = null;
        }
    }
}
