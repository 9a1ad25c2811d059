/*
 * Checks the photo selector's two list fragments: PhotoGridFragment, which shows the photos of a
 * collection, and CollectionSelectorFragment, which lists collections. Each gets its data before
 * it is attached, so the fragment must keep that data until its view exists. show then attaches
 * the fragment to a fresh activity and forces a layout so rows are bound. Taps from the grid's
 * callback and the selector's listener are collected in picked, in order.
 */
package com.velritia.collage.ui.photoselector;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collagemaker.R;
import com.velritia.photoselector.uicomp.PhotoCollection;
import com.velritia.photoselector.uicomp.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The collection list and the photo grid, each given its data before it has a view. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPanelsTest {

    /**
     * Holds PhotoItem, PhotoCollection and the string "root" in tap order.
     */
    private final List<Object> picked = new ArrayList<>();

    private static RecyclerView show(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's view synchronously, so getView is non-null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Without an exact measure and layout the RecyclerView binds no view holders, and the
        // lookups below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void gridShowsAnEarlierCollectionAndTheSelectionBadge() {
        PhotoItem a = new PhotoItem("/a.png");
        PhotoItem b = new PhotoItem("/b.png");
        PhotoGridFragment grid = PhotoGridFragment.newInstance(picked::add);
        // Set before the fragment has a view; the grid must show it once the view is created.
        grid.showCollection(new PhotoCollection("Beach", Arrays.asList(a, b)));
        RecyclerView list = show(grid);
        assertEquals(2, list.getAdapter().getItemCount());

        View cell = list.findViewHolderForAdapterPosition(1).itemView;
        View badge = cell.findViewById(R.id.num_mask);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // The badge follows the item's select index directly, with no rebind: 1 shows it with the
        // number and 0 hides it.
        b.setSelectIndex(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) cell.findViewById(R.id.tv_num)).getText().toString());
        b.setSelectIndex(0);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        cell.performClick();
        // A tap hands the grid's callback the item behind the cell.
        assertEquals(Collections.singletonList(b), picked);
    }

    @Test
    public void collectionRowsShowNameAndCountAndATapPicksOne() {
        PhotoCollection beach = new PhotoCollection("Beach", Arrays.asList(new PhotoItem("/a.png"), new PhotoItem("/b.png")));
        CollectionSelectorFragment selector = CollectionSelectorFragment.newInstance(
                new CollectionSelectorFragment.OnCollectionActionListener() {
                    @Override
                    public void onRootClick() {
                        picked.add("root");
                    }

                    @Override
                    public void onCollectionSelected(PhotoCollection collection) {
                        picked.add(collection);
                    }
                });
        // The empty City collection comes first, so Beach sits at adapter position 1.
        selector.setCollections(Arrays.asList(new PhotoCollection("City", new ArrayList<>()), beach));
        RecyclerView list = show(selector);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // A row reads as the name with the photo count in brackets.
        assertEquals("Beach (2)", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        selector.getView().findViewById(R.id.ly_root).performClick();
        // The row tap and the root tap arrive in the order they were made.
        assertEquals(Arrays.asList(beach, "root"), picked);
    }
}
