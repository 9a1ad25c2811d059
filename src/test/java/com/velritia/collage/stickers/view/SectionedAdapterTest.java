package com.velritia.collage.stickers.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sections as StickerLibraryAdapter and PosterMaterialFragment lay them out: a header each, no footers. */
@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View v) { super(v); }
    }

    static class Adapter extends SectionedRecyclerViewAdapter<Holder, Holder, Holder> {
        final int[] counts;
        final List<String> bound = new ArrayList<>();
        Adapter(int... counts) { this.counts = counts; }
        @Override protected int getSectionCount() { return counts.length; }
        @Override protected int getItemCountForSection(int section) { return counts[section]; }
        @Override protected boolean hasFooterInSection(int section) { return false; }
        @Override protected Holder onCreateSectionHeaderViewHolder(ViewGroup p, int t) { return new Holder(new View(p.getContext())); }
        @Override protected Holder onCreateSectionFooterViewHolder(ViewGroup p, int t) { return null; }
        @Override protected Holder onCreateItemViewHolder(ViewGroup p, int t) { return new Holder(new View(p.getContext())); }
        @Override protected void onBindSectionHeaderViewHolder(Holder h, int section) { bound.add("H" + section); }
        @Override protected void onBindSectionFooterViewHolder(Holder h, int section) { bound.add("F" + section); }
        @Override protected void onBindItemViewHolder(Holder h, int section, int row) { bound.add(section + "." + row); }
    }

    @Test
    public void positionsMapToHeadersAndRowsAndHeadersSpanTheGrid() {
        Adapter adapter = new Adapter(3, 0, 2);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // an empty section still keeps its header row
        assertEquals(8, adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(i)), i);
        }
        assertEquals(List.of("H0", "0.0", "0.1", "0.2", "H1", "H2", "2.0", "2.1"), adapter.bound);

        GridLayoutManager lm = new GridLayoutManager(parent.getContext(), 2);
        SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(adapter, lm);
        int[] spans = new int[8];
        for (int i = 0; i < 8; i++) spans[i] = lookup.getSpanSize(i);
        assertEquals("[2, 1, 1, 1, 2, 2, 1, 1]", Arrays.toString(spans));
    }
}
