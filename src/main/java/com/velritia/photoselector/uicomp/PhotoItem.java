package com.velritia.photoselector.uicomp;

/**
 * A photo of a collection; selecting it gives it a place in the selection order (1, 2, ...) and
 * reports change 2 to its observers.
 */
public class PhotoItem extends ItemObservable {

    public static final int CHANGE_SELECTION = 2;

    private final String path;
    private int selectIndex;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        // Positions count from 1, so 0, or any negative value, means not selected.
        return selectIndex > 0;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /** 0 deselects. */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // Observers are told even when the index is unchanged.
        notifyChanged(CHANGE_SELECTION, this);
    }
}
