// Stands for Matisse (com.zhihu.matisse, the photo-picking library; not served): the entry point.
package com.zhihu.matisse;

import android.app.Activity;

import java.util.Set;

public final class Matisse {

    private Matisse() {
    }

    public static Matisse from(Activity activity) {
        return new Matisse();
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mimeTypes);
    }
}
