// Stands for Matisse's SelectedItemCollection (com.zhihu.matisse.internal.model, not served): the picked
// items in the order they were picked.
package com.zhihu.matisse.internal.model;

import android.content.Context;
import android.os.Bundle;

import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SelectedItemCollection {
    public static final int UNCHECKED = Integer.MIN_VALUE;
    private Set<Item> items;

    public SelectedItemCollection(Context context) {
    }

    public void onCreate(Bundle bundle) {
        // The bundle is ignored; Matisse restores saved picks from it.
        items = new LinkedHashSet<>();
    }

    public boolean add(Item item) {
        return items.add(item);
    }

    public boolean remove(Item item) {
        return items.remove(item);
    }

    public boolean maxSelectableReached() {
        return items.size() >= SelectionSpec.getInstance().maxSelectable;
    }

    /** 1-based position of the item among the picked ones, or UNCHECKED. */
    public int checkedNumOf(Item item) {
        int index = new ArrayList<>(items).indexOf(item);
        return index == -1 ? UNCHECKED : index + 1;
    }
}
