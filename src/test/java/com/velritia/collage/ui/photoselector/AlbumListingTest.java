package com.velritia.collage.ui.photoselector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collagemaker.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.AlbumCollection;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.MediaSelectionFragment;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import imageengine.PhotoImageEngine;
import mediastore.FolderMediaStore;

/** The pickers' albums and photos come from the device's media store, here a folder of PNGs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumListingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void albumsAndPhotosOfAFolderAreListedAndATapHandsOnThePhoto() throws Exception {
        Host host = startHost(true);
        List<String> albums = new ArrayList<>();
        Album beach = null;
        for (host.albumCursor.moveToFirst(); !host.albumCursor.isAfterLast(); host.albumCursor.moveToNext()) {
            Album album = Album.valueOf(host.albumCursor);
            albums.add(album.getDisplayName(host) + ":" + album.getCount());
            if (!album.isAll() && beach == null) beach = album;
        }
        assertEquals("[All Photos:3, Beach:2, City:1]", albums.toString());

        RecyclerView grid = showGrid(host, beach);
        assertEquals(2, grid.getAdapter().getItemCount());
        holderAt(grid, 0).itemView.performClick();
        try (Cursor row = host.getContentResolver().query(host.clicked.getContentUri(),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            assertEquals(new File(folder.getRoot(), "Beach/a.png").getPath(), row.getString(0));
        }
        assertEquals(SelectedItemCollection.UNCHECKED, host.selected.checkedNumOf(host.clicked));
    }

    @Test
    public void withoutPreviewATapAlsoPicksUpToTheMaximum() throws Exception {
        Host host = startHost(false);
        host.albumCursor.moveToFirst();
        RecyclerView grid = showGrid(host, Album.valueOf(host.albumCursor));
        Item[] tapped = new Item[3];
        for (int position : new int[]{2, 0, 1}) {
            holderAt(grid, position).itemView.performClick();
            tapped[position] = host.clicked;
        }
        assertEquals(1, host.selected.checkedNumOf(tapped[2]));
        assertEquals(2, host.selected.checkedNumOf(tapped[0]));
        assertEquals(SelectedItemCollection.UNCHECKED, host.selected.checkedNumOf(tapped[1]));
        host.selected.remove(tapped[2]);
        holderAt(grid, 1).itemView.performClick();
        assertEquals(2, host.selected.checkedNumOf(tapped[1]));
    }

    private Host startHost(boolean preview) throws Exception {
        png(new File(folder.newFolder("Beach"), "a.png"), 30, 3000);
        png(new File(folder.getRoot(), "Beach/b.png"), 10, 2000);
        png(new File(folder.newFolder("City"), "c.png"), 10, 1000);
        System.setProperty(FolderMediaStore.FOLDER_PROPERTY, folder.getRoot().getPath());
        Host.preview = preview;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        for (int i = 0; i < 500 && host.albumCursor == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return host;
    }

    private static RecyclerView showGrid(Host host, Album album) throws InterruptedException {
        MediaSelectionFragment fragment = MediaSelectionFragment.newInstance(album);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = fragment.getView().findViewById(R.id.recyclerview);
        holderAt(grid, 0);
        return grid;
    }

    /** The media loader answers from a background thread, and a tap rebinds the grid on the next layout. */
    private static RecyclerView.ViewHolder holderAt(RecyclerView grid, int position) throws InterruptedException {
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < 500 && (holder = grid.findViewHolderForAdapterPosition(position)) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (grid.isLayoutRequested()) grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        }
        return holder;
    }

    private static void png(File file, int width, long time) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(time);
    }

    /** Hosts the picker parts the way the picker screens do. */
    public static class Host extends FragmentActivity implements AlbumCollection.AlbumCallbacks,
            MediaSelectionFragment.SelectionProvider, AlbumMediaAdapter.OnMediaClickListener {
        static boolean preview;
        final AlbumCollection albumCollection = new AlbumCollection();
        final SelectedItemCollection selected = new SelectedItemCollection(this);
        Cursor albumCursor;
        Item clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Matisse.from(this).choose(MimeType.ofImage()).countable(true).maxSelectable(2)
                    .imageEngine(new PhotoImageEngine()).showPreview(preview);
            selected.onCreate(savedInstanceState);
            albumCollection.onCreate(this, this);
            albumCollection.loadAlbums();
        }

        @Override
        public void onAlbumLoad(Cursor cursor) {
            albumCursor = cursor;
        }

        @Override
        public void onAlbumReset() {
            albumCursor = null;
        }

        @Override
        public SelectedItemCollection provideSelectedItemCollection() {
            return selected;
        }

        @Override
        public void onMediaClick(Album album, Item item, int adapterPosition) {
            clicked = item;
        }
    }
}
