package com.velritia.collage.ui.poster.model;

import java.util.ArrayList;
import java.util.List;

/** One entry of the remote poster material list: the posters it offers. */
public class TPosterListModel {
    /**
     * Starts empty so getMagsArray never returns null for a default-built model.
     */
    private List<TPhotoComposeInfo> magsArray = new ArrayList<>();

    public List<TPhotoComposeInfo> getMagsArray() {
        return magsArray;
    }
}
