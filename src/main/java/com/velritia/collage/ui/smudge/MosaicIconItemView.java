/*
 * Shows a single image, inflated from view_mosaic_item, and passes the frame's selected state on
 * to that image so the image's own drawable can show selection.
 */
package com.velritia.collage.ui.smudge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velritia.collagemaker.R;

public class MosaicIconItemView extends FrameLayout {
    private ImageView imageView;

    public MosaicIconItemView(Context context) {
        super(context);
        initView();
    }

    public MosaicIconItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views become children of this frame, which is why
        // imageView can be found on the next line.
        inflater.inflate(R.layout.view_mosaic_item, this, true);
        imageView = findViewById(R.id.imageview);
    }

    public void setImage(Bitmap image) {
        imageView.setImageBitmap(image);
    }
    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // Passes selection down to the inner image.
        imageView.setSelected(isSelected);
    }
}
