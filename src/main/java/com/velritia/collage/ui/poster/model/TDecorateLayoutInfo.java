/*
 * Describes one decoration on a poster, either an image or a styled text block, with its bounds,
 * text styling, limits and an editable transform. The transform is kept as separate rotate, scale
 * and pan matrices, each in a "last" and a "new" form, and makeTransform folds all six into one
 * matrix. clone gives the copy its own matrices, so transforming the copy leaves the original's
 * matrices untouched.
 */
package com.velritia.collage.ui.poster.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;

public class TDecorateLayoutInfo implements Cloneable {
    /**
     * Values for textAlignment.
     */
    public static int UITextAlignmentLeft = 0;
    public static int UITextAlignmentCenter = 1;
    public static int UITextAlignmentRight = 2;

    public boolean isText;
    public boolean isOutline;
    public boolean isShadow;
    public boolean isBold;
    public boolean isItalic;
    public Bitmap image;
    public Bitmap backgroundImage;
    public RectF bounds;
    public String text;
    public String textPreImgPath;
    public String fontFamily;
    public int fontSize;
    public float lineSpace;
    public float letterSpace;
    public int textAlignment;

    public int textColor;
    public int backgroundColor;
    public float backgroundAlpha;
    public float borderWidth;
    public int borderColor;
    public float roundRadius;
    public int lines;
    public int fontMaxCount;
    public boolean editable;

    public int lastMaxInputCount;
    public boolean movable;
    public float minScale;
    public float maxScale;

    public Matrix newScaleTransform = new Matrix();
    public Matrix lastScaleTransform = new Matrix();

    public Matrix newPanTransform = new Matrix();
    public Matrix lastPanTransform = new Matrix();

    public Matrix newRotateTransform = new Matrix();
    public Matrix lastRotateTransform = new Matrix();

    public float scale;

    public int type;
    public RectF contentRect;
    public TextFontInfo textFontInfo;

    public TDecorateLayoutInfo() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the bitmaps, bounds, contentRect and
        // textFontInfo stay shared between the copy and the original. Only the six matrices get
        // fresh instances.
        TDecorateLayoutInfo obj = (TDecorateLayoutInfo) super.clone();
        obj.newScaleTransform = new Matrix(newScaleTransform);
        obj.lastScaleTransform = new Matrix(lastScaleTransform);
        obj.newPanTransform = new Matrix(newPanTransform);
        obj.lastPanTransform = new Matrix(lastPanTransform);
        obj.newRotateTransform = new Matrix(newRotateTransform);
        obj.lastRotateTransform = new Matrix(lastRotateTransform);
        return obj;
    }

    // decorate type codes that show a location
    public boolean isLocation() {
        if (type == 5 || type == 10 || type == 9) return true;
        else
            return false;
    }

    // decorate type codes that show a time, date or weather
    public boolean isTime() {
        if (type == 12 || type == 4
                || type == 11 || type == 2
                || type == 3 || type == 13) {
            return true;
        } else
            return false;
    }


    public Matrix makeTransform() {
        Matrix output = new Matrix();

        // postConcat applies each matrix after the ones already added, so a point is rotated
        // first, then scaled, then panned. For example, rotating (1,0) by 90 degrees gives (0,1),
        // scaling by 2 gives (0,2), and a pan of (10,0) gives (10,2).
        output.postConcat(lastRotateTransform);
        output.postConcat(newRotateTransform);

        output.postConcat(lastScaleTransform);
        output.postConcat(newScaleTransform);
        output.postConcat(lastPanTransform);
        output.postConcat(newPanTransform);
        return output;
    }
}
