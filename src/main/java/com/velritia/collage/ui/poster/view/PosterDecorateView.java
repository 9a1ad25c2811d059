/*
 * A text-sticker compose view that inflates decorate_view into itself, keeps its image and text
 * children, and carries the TDecorateLayoutInfo it was created with for getDecorateInfo.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.poster.model.TDecorateLayoutInfo;
import com.velritia.collagemaker.R;

public class PosterDecorateView extends TextStickerComposeView {

    private TDecorateLayoutInfo decorateInfo;
    private ImageView contentImage;

    private TextView contentText;

    public PosterDecorateView(Context context, TDecorateLayoutInfo decorateInfo) {
        super(context);
        inflateViews(context);
        this.decorateInfo = decorateInfo;
        initDefaults();
    }

    /**
     * Built from XML: decorateInfo stays null here.
     */
    public PosterDecorateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        // Inflating with this as the root attaches the layout's views as children of this view.
        View rootView = inflate(context, R.layout.decorate_view, this);
        contentImage = rootView.findViewById(R.id.contentImageView);
        contentText = rootView.findViewById(R.id.contentTextView);
    }

    private void initDefaults() {

    }

    public TDecorateLayoutInfo getDecorateInfo() {
        return decorateInfo;
    }
}
