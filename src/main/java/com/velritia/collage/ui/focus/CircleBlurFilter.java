/*
 * Holds the parameters for a circle or linear focus-blur shader and sends each one to its uniform
 * location whenever it changes. The fragment shader text is read from an asset; the vertex and
 * Gaussian shader strings below are not referenced by any code shown here. The uniform locations
 * are looked up in t(), and u() sends the stored radius, center, filter type and angle again
 * through their setters. Separately, a blurred and downscaled copy of the source bitmap is built
 * on the CPU and passed to U. Image size and aspect ratio come from v(), setImageSize or w().
 */
package com.velritia.collage.ui.focus;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.velritia.collage.App;
import com.velritia.collage.ui.smudge.BitmapBlurHelper;
import com.velritia.collage.util.io.AssetUtil;

import jp.co.cyberagent.android.gpuimage.grafika.filter.w_2;

public class CircleBlurFilter extends w_2 {
    private final String filterName;
    /**
     * Read once, when the class is loaded, through the application context, and handed to super in
     * the two-argument constructor.
     */
    static final String FRAGMENT_SHADER = AssetUtil.readAssetText(App.getInstance().getApplicationContext(),
            "shader/frag_linear_circle_blur.glsl");
    /**
     * -1 means no image size is known yet; while either stays -1, setCircleBlur and setLinearBlur
     * change only the filter type.
     */
    public int imageHeight = -1;
    public int imageWidth = -1;
    private Bitmap sourceBitmap;
    private float aspectRatio;
    private float blurAmount;
    private int textureId;

    private int radiusLocation;

    private int aspectRatioLocation;

    private int angleLocation;

    private int filterTypeLocation;

    private int centerLocation;
    private float radius;
    private PointF centerPoint;

    protected void onReady() {

    }

    public float getAngle() {
        return angle;
    }

    /**
     * The angle wraps by a single 2π step, so 4.0 becomes about -2.283, while a value beyond 3π
     * would still fall outside [-π, π] after one step.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        // keep the angle within [-PI, PI]
        if (angle < -Math.PI) {
            this.angle += 2 * Math.PI;
        } else if (angle > Math.PI) {
            this.angle -= 2 * Math.PI;
        }
        D(angleLocation, this.angle);
    }

    private float angle;
    private int filterType;
    private int unusedLocation;
    private final int blurRange;
    private final int sampleCount;

    public CircleBlurFilter() {
        this(0.3f, new PointF(0.5f, 0.5f));
    }

    /**
     * The blurred input is rebuilt at once, so the bitmap must be usable here and the current
     * blurAmount decides how it is processed.
     */
    public void setSourceBitmap(Bitmap bmp) {
        sourceBitmap = bmp;
        updateBlurredInput();
    }

    /**
     * The amount is clamped to [0, 1] before the input is rebuilt, so 1.4 is stored as 1.0.
     */
    public void setBlurAmount(float blurAmount) {
        this.blurAmount = blurAmount;
        if (this.blurAmount > 1.0f) {
            this.blurAmount = 1.0f;
        } else if (this.blurAmount < 0f){
            this.blurAmount = 0f;
        }
        updateBlurredInput();

    }
    /**
     * Each coordinate is clamped to [0, 1] on its own, so (1.3, -0.2) becomes (1, 0) before it is
     * stored and sent.
     */
    public void setCenter(float x,float y) {
        if (x < 0.f) {
            x = 0.f;
        }
        if (x > 1.f) {
            x = 1.f;
        }
        if (y < 0.f) {
            y = 0.f;
        }
        if (y > 1.f) {
            y = 1.f;
        }
        centerPoint = new PointF(x, y);
        L(centerLocation, centerPoint);
    }

    /**
     * The amount chooses the path: at or below 0.05 the source is copied at full size without
     * blurring; above that it is halved and blurred with radius (int)(5 + 60 × amount).
     */
    private void updateBlurredInput() {
        Bitmap bmpBlurInput = null;
        if (blurAmount <= 0.05f) {
            bmpBlurInput = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            try {
                // At amount 0.5 the radius is (int)(5 + 30) = 35, and at 1.0 it is 65; halving
                // first cuts the pixel count to a quarter.
                bmpBlurInput = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, true);
                bmpBlurInput = BitmapBlurHelper.blur(bmpBlurInput, (int) (5.f + 60 * blurAmount));
            } catch (OutOfMemoryError e) {
                // retry on a smaller copy when memory runs short
                bmpBlurInput = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 4, sourceBitmap.getHeight() / 4, true);
                bmpBlurInput = BitmapBlurHelper.blur(bmpBlurInput, (int) (5.f + 60 * blurAmount));
            }
        }
        U(bmpBlurInput);
    }

    /**
     * A fresh PointF is returned, so changing it leaves the stored center as it was.
     */
    public PointF getCenterPoint() {
        return new PointF(centerPoint.x, centerPoint.y);
    }

    public float getRadius() {
        return radius;

    }

    private void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        D(aspectRatioLocation, this.aspectRatio);
    }

    /**
     * Defaults are a blur amount of 0.5, an angle of π/2 and circle mode; the radius and center
     * given here are stored without clamping until u() sends them through their setters.
     */
    public CircleBlurFilter(float radius, PointF centerPoint) {
        super(FRAGMENT_SHADER);
        sampleCount = 5;
        blurRange = 60;
        this.filterName = "GPUImageBokehBlendingFilter";
        this.blurAmount = 0.5f;
        this.radius = radius;
        this.centerPoint = centerPoint;
        this.angle = (float) (Math.PI / 2);
        this.filterType = TYPE_CIRCLE;
    }

    private static final String VERTEX_SHADER_SHIFT = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "const int SHIFT_SIZE = 2;\n" +
            "uniform highp float texelWidthOffset;\n" +
            "uniform highp float texelHeightOffset;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec4 blurShiftCoordinates[SHIFT_SIZE];\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    // 偏移步距\n" +
            "    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
            "    // 记录偏移坐标\n" +
            "    for (int i = 0; i < SHIFT_SIZE; i++) {\n" +
            "        blurShiftCoordinates[i] = vec4(textureCoordinate.xy - float(i + 1) * singleStepOffset,\n" +
            "                                       textureCoordinate.xy + float(i + 1) * singleStepOffset);\n" +
            "    }\n" +
            "}\n";

    private static final String VERTEX_SHADER_SHIFT_OPTIMIZED = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "// 优化后的高斯模糊\n" +
            "const int SHIFT_SIZE = 2;\n" +
            "uniform highp float texelWidthOffset;\n" +
            "uniform highp float texelHeightOffset;\n" +
            "varying vec4 blurShiftCoordinates[SHIFT_SIZE];\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    // 偏移步距\n" +
            "    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
            "    // 记录偏移坐标\n" +
            "    for (int i = 0; i < SHIFT_SIZE; i++) {\n" +
            "        blurShiftCoordinates[i] = vec4(textureCoordinate.xy - float(i + 1) * singleStepOffset,\n" +
            "                                       textureCoordinate.xy + float(i + 1) * singleStepOffset);\n" +
            "    }\n" +
            "}\n";

    private static final String FRAGMENT_GAUSSIAN_SHIFT = " lowp vec4 gaussian(sampler2D srcTexture, lowp vec coordinate, lowp vec4 blurShiftCoords) {\n" +
            "    // 计算当前坐标的颜色值\n" +
            "    vec4 currentColor = texture2D(srcTexture, coordinate);\n" +
            "    mediump vec3 sum = currentColor.rgb;\n" +
            "    // 计算偏移坐标的颜色值总和\n" +
            "    for (int i = 0; i < SHIFT_SIZE; i++) {\n" +
            "        sum += texture2D(srcTexture, blurShiftCoords[i].xy).rgb;\n" +
            "        sum += texture2D(srcTexture, blurShiftCoords[i].zw).rgb;\n" +
            "    }\n" +
            "    // 求出平均值\n" +
            "    lowp vec4 newColor = vec4(sum * 1.0 / float(2 * SHIFT_SIZE + 1), currentColor.a);\n" +
            "    return newColor;\n" +
            "}\n";

    private static final String VERTEX_SHADER_TWO_TEXCOORDS = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    @Override
    public void r() {
        super.r();
        // The texture named by textureId is deleted after the parent's cleanup, and -1 then marks
        // that no texture is held.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    @Override
    protected void s() {
        super.s();
    }

    @Override
    public void t() {
        super.t();
        // Every setter below sends its value to one of these locations, so their values are only
        // meaningful after this lookup.
        radiusLocation = GLES20.glGetUniformLocation(j(), "radius");
        centerLocation = GLES20.glGetUniformLocation(j(), "centerPosition");
        aspectRatioLocation = GLES20.glGetUniformLocation(j(), "aspectRatio");
        angleLocation = GLES20.glGetUniformLocation(j(), "angle");
        filterTypeLocation = GLES20.glGetUniformLocation(j(), "filterType");
    }

    @Override
    public void u() {
        super.u();
        // The stored fields are sent again through their setters, so setRadius clamps a
        // constructor radius here, for example 0.05 becomes 0.1.
        setRadius(radius);
        setCenterPoint(centerPoint);
        setFilterType(filterType);
        setAngle(angle);
    }

    @Override
    public void v(int width, int height) {
        super.v(width, height);
        // When the size is unchanged, setImageSize is skipped and the stored ratio is kept.
        if (width == imageWidth && height == imageHeight) {
            return;
        }
        setImageSize(width, height);
    }

    /**
     * The radius is held in [0.1, 0.9]; 0.95 is stored and sent as 0.9.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        if (this.radius < 0.1f) {
            this.radius = 0.1f;
        } else if (this.radius > 0.9f) {
            this.radius = 0.9f;
        }
        D(radiusLocation, this.radius);
    }

    /**
     * Unlike setCenter, the point is stored and sent as given, without clamping.
     */
    public void setCenterPoint(PointF point) {
        this.centerPoint = point;
        L(centerLocation, this.centerPoint);
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
        I(filterTypeLocation, this.filterType);
    }

    @Override
    public void w(int width, int height) {
        // Once an image size is known its ratio wins over the output size; otherwise the output
        // ratio is used.
        if (imageWidth > 0 || imageHeight > 0) {
            // An image of 1200 × 800 gives a ratio of 1.5 even if the output is 1080 × 1920.
            setAspectRatio(imageWidth * 1.0f / imageHeight);
            super.w(width, height);
        }else {
            // Without an image size, an output of 1080 × 1920 gives a ratio of 0.5625.
            setAspectRatio(width * 1.0f / height);
            super.w(width, height);
        }

    }

    public void setCircleBlur(float radius, float centerX, float centerY) {
        // The filter type changes even when the image size is unknown and the other values are
        // skipped.
        setFilterType(TYPE_CIRCLE);
        if (imageHeight != -1 && imageWidth != -1) {
            this.setRadius(radius);
            // flip y into texture coordinates
            this.setCenterPoint(new PointF(centerX, 1.0f - centerY));
        }
    }

    public void setLinearBlur(float radius, float centerX, float centerY, float angle) {
        setFilterType(TYPE_LINEAR);
        if (imageHeight != -1 && imageWidth != -1) {
            this.setRadius(radius);
            // The angle in degrees is shifted by 90 and converted to radians, so 90 gives 0 and
            // 180 gives 90 × 3.14 / 180 = 1.57.
            this.setAngle((float) ((angle - 90) * 3.14f / 180));
            this.setCenterPoint(new PointF(centerX, 1.0f - centerY));
        }
    }

    /**
     * The size is stored together with its ratio; an 800 × 600 image gives 1.333, which w() then
     * prefers over the output's ratio.
     */
    public void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.aspectRatio = imageWidth * 1.0f / imageHeight;
        setAspectRatio(aspectRatio);
    }

    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_LINEAR = 2;
}
