/*
 * Photo colour-adjustment screen: it loads the bitmap to edit, fits a GPUImageView preview to the
 * image's aspect ratio, and builds a scrolling row of eleven adjustment buttons. Each button
 * carries a key string as its tag; selecting a button restores that key's stored slider value, and
 * moving the 0–100 slider stores the value and maps it onto one parameter of a single shared
 * AdjustFilter, which is then reapplied to the preview. On complete, the fragment passes itself to
 * the GPUImageView; the bitmap later delivered to t is wrapped in an EditResult on the UI thread,
 * and onSaveFinished forwards that result to the listener. onRootViewCreated must call loadSource
 * before initViews and initImageView, because they need the bitmap, the filter and the value map.
 */
package com.velritia.collage.ui.tusdk.custom;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.ui.adjust.AdjustFilter;
import com.velritia.collage.ui.common.BaseFragment;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.ItemSelectListener;
import com.velritia.collage.util.AnimUtils;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.ProgressUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.TextButton;
import com.velritia.collagemaker.R;

import analytics.Analytics;

import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.export.GPUImage;

/**
 * 自定义的调色Fragment。
 */
public class CustomAdjustFragment extends BaseFragment implements GPUImage.d_2 {

    /**
     * Sized by updateContainerLayout to the image's fitted preview size.
     */
    private FrameLayout glContainer;           // GLSurfaceView所在容器
	private GPUImageView gpuImageView;
	/**
	 * sourceBitmap feeds the GPU preview; previewBitmap starts as a mutable copy and is replaced
	 * by the bitmap delivered after completion.
	 */
	private Bitmap sourceBitmap;
	private Bitmap previewBitmap;

	private RelativeLayout opacityLayout;       // 透明度设置区域
	private TextSeekBar opacitySeekBar;         // 透明度 seek bar
	private HorizontalScrollView actionScrollView;  // 特效按钮的滚动条
	private LinearLayout actionLayout;          // 特效按钮的布局
	private ImageView cancelButton;                // 取消按钮
	private ImageView completeButton;               // 完成按钮
	private NativeView bannerAdView;
	private ItemSelectListener listener;
	private TextButton selectedButton;      // 当前选择的按钮

	/**
	 * One filter accumulates every adjustment, so changing one slider keeps the values already set
	 * for the others.
	 */
	private AdjustFilter filter;     // 当前选择的滤镜
	// 每个调节项对应的图标
	private final int[] iconIds = new int[]{
			R.mipmap.lsq_style_default_edit_icon_brightness,    // 亮度
			R.mipmap.lsq_style_default_edit_icon_contrast,      // 对比度
			R.mipmap.lsq_style_default_edit_icon_temperature,   // 色温
			R.mipmap.lsq_style_default_edit_icon_saturation,    // 饱和度
			R.mipmap.lsq_style_default_edit_icon_fade,          // 褪色
			R.mipmap.lsq_style_default_edit_icon_highlights,    // 高光
			R.mipmap.lsq_style_default_edit_icon_shadows,       // 阴影
			R.mipmap.lsq_style_default_edit_icon_hue,           // 色调
			R.mipmap.lsq_style_default_edit_icon_vignette,      // 晕影
			R.mipmap.lsq_style_default_edit_icon_sharpness,     // 锐度
			R.mipmap.lsq_style_default_edit_icon_grain,         // 颗粒
	};
	// 每个图标对应的名称
	private final int[] labelIds = new int[]{
			R.string.lsq_filter_set_brightness,    // 亮度
			R.string.lsq_filter_set_contrast,      // 对比度
			R.string.lsq_filter_set_warm,          // 色温
			R.string.lsq_filter_set_saturation,    // 饱和度
			R.string.lsq_filter_set_fade,          // 褪色
			R.string.lsq_filter_set_highlights,    // 高光
			R.string.lsq_filter_set_shadows,       // 阴影
			R.string.lsq_filter_set_hue,           // 色调
			R.string.lsq_filter_set_vignette,      // 晕影
			R.string.lsq_filter_set_sharpness,     // 锐度
			R.string.lsq_filter_set_grain,         // 颗粒
	};

	/**
	 * Index i in iconIds, labelIds and adjustKeys describes the same adjustment, and
	 * applyAdjustment and loadSource refer to keys by index, so all of them must be reordered
	 * together.
	 */
	private final String[] adjustKeys = new String[]{
			"adjust_brightness",   // 亮度
			"adjust_contrast",     // 对比度
			"adjust_warm",         // 色温
			"adjust_saturation",   // 饱和度
			"adjust_fade",         // 褪色
			"adjust_highlight",    // 高光
			"adjust_shadow",       // 阴影
			"adjust_hue",          // 色调
			"adjust_vignette",     // 晕影
			"adjust_sharpness",    // 锐度
			"adjust_grain"         // 颗粒
	};
	/**
	 * Last slider value (0–100) for each key, restored when its button is reselected.
	 */
	private HashMap<String, Integer> adjustValues;
	/**
	 * Both sizes are in dp and are converted with dp2px where used.
	 */
	private final int panelHeight = 136;
	private final int padding = 10;
	private String selectedKey = "adjust_brightness";   // 当前选中的key
	/**
	 * Set by selectAction so that restoring a stored value through setProgress does not reapply it
	 * as a user change.
	 */
	private boolean suppressProgressEvent = false;

	private SingleClickListener clickListener = new SingleClickListener() {
		@Override
		public void onSingleClick(View view) {
			if (view.getId() == R.id.lsq_cancelButton) {
				onCancel();
			} else if (view.getId() == R.id.lsq_completeButton) {
				onComplete();
			} else if (view.getTag() != null && view.getTag() instanceof String) {
				selectAction(view);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The flag is consumed by the next callback. It is set only when setProgress changes the
			// value, since otherwise no callback fires.
			if (suppressProgressEvent) {
				suppressProgressEvent = false;
				return;
			}
			applyAdjustment(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * 调整GLSurfaceView容器大小
	 */
	private void updateContainerLayout() {
		// With a 1080x1920 screen, density 3 and a 1020x1272 preview, leftMargin = (1080-1020)/2 =
		// 30 and topMargin = (1920-408-1272)/2 + 90 = 210.
		Point point = computePreviewSize();
		int height = DensityUtil.getScreenHeight();
		int width = DensityUtil.getScreenWidth();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.width = point.x;
		layoutParams.height = point.y;
		layoutParams.leftMargin = (width - point.x) / 2;
		layoutParams.topMargin = (height - DensityUtil.dp2px(panelHeight) - point.y) / 2 +
				DensityUtil.dp2px(30);
		glContainer.setLayoutParams(layoutParams);
	}

	public static int getLayoutResId() {
		return R.layout.fragment_layout_custom_adjustment;
	}

	/**
	 * 根据实际图片获得预览图的大小
	 * <p>注意： 这里需要反向计算，即从面板大小----》图像大小</p>
	 */
	private Point computePreviewSize() {
		// Available area is the screen minus 10dp on each side, and minus the 136dp panel plus
		// 80dp vertically.
		float width = DensityUtil.getScreenWidth() - DensityUtil.dp2px(padding * 2);
		float height = DensityUtil.getScreenHeight() - DensityUtil.dp2px(panelHeight + 80);

		float rw = sourceBitmap.getWidth();
		float rh = sourceBitmap.getHeight();

		// Picks the scale of the binding dimension: at density 3 the area is 1020x1272, so a
		// 2000x1000 image (ratio 2 > 0.8) scales by width to 1020x510, and a 1000x2000 image
		// (ratio 0.5) scales by height to 636x1272.
		float scale = rw / width;
		if (rw / rh < width / height) {
			scale = rh / height;
		}
		int showWidth = (int) (rw / scale);
		int showHeight = (int) (rh / scale);
		return new Point(showWidth, showHeight);
	}

	// 创建特效按钮
	private void populateActions() {
		actionLayout.removeAllViews();
		for (int i = 0; i < iconIds.length; i++) {
			createActionButton(i);
		}
	}

	protected View createActionButton(int id) {
		// A negative index yields no button; an index past the arrays' length would throw.
		if (id < 0) {
			return null;
		}
		int label = labelIds[id];    // 图标对应的名称
		int icon = iconIds[id];      // 图标对应的图标id
		// On a 1080px-wide screen each item is floor(1080/4.5) = 240px wide.
		int itemWidth = (int) Math.floor((float) DensityUtil.getScreenWidth() / 4.5);  // 每个item占的宽度
		TextButton button = new TextButton(getActivity());
		ViewGroup.MarginLayoutParams llP = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams
				.MATCH_PARENT);
		llP.setMargins(0, 0, 0, 0);
		button.setLayoutParams(llP);

		button.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dp2px(10);
		int padding0 = 0;
		button.setPadding(padding0, padding, padding0, padding);

		// 设置按钮所展示内容的颜色
		button.setSelectColor(getResources().getColor(R.color.light_green));
		button.setTextColor(getResources().getColor(R.color.ui_font_color_white));
		button.setNormalColor(getResources().getColor(R.color.ui_font_color_white));
		button.setTextSize(10);
		String name = getResources().getString(label);
		button.setText(name);
		Drawable top = getContext().getResources().getDrawable(icon);
		top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
		button.setCompoundDrawables(null, top, null, null);

		// selectAction reads this tag back as the adjustment key.
		button.setTag(adjustKeys[id]);          // 使用key填充

		// 设置点击响应
		button.setSelected(false);
		button.setOnClickListener(clickListener);

		// 添加布局
		if (actionLayout != null) {
			actionLayout.addView(button);
		}
		ProgressUtil.bindPressAnimation(button);
		return button;
	}

	private void selectAction(View view) {
		if (selectedButton != null) {
			selectedButton.setSelected(false);
		}
		if (view instanceof TextButton) {
			TextButton button = (TextButton) view;
			button.setSelected(true);
		}

		selectedButton = (TextButton) view;

		String name = view.getTag().toString();
		selectedKey = name;
		LogUtil.log("handleActionClicked name = " + name);
		// 找到当前效果的调节数值
		int value = adjustValues.get(name);
		// 设置数值
		suppressProgressEvent = opacitySeekBar.getProgress() != value;
		opacitySeekBar.setProgress(value);
	}

	/**
	 * Maps slider progress onto filter parameters, with 50 as neutral for most adjustments.
	 * Brightness 75 gives 0.5, contrast spans 0.7 to 1.3, saturation 100 gives 1 + 52.5/50 = 2.05,
	 * hue spans -10 to 10, fade and vignette span 0 to 1, and grain 100 gives 0.06.
	 */
	private void applyAdjustment(int progress) {
		// No-op until initImageView has created the view.
		if (gpuImageView == null) return;
		adjustValues.put(selectedKey, progress);
		float averageProgress = (progress - 50.0f);
		if (selectedKey.equalsIgnoreCase(adjustKeys[0])) {      // 设置亮度
			filter.setBrightness(averageProgress / 50.0f);
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[1])) {       // 设置对比度
			filter.setContrast(1.0f + averageProgress * 0.30f / 50.0f);
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[2])) {     // 设置暖色
			filter.setTemperature(averageProgress / 50.0f);
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[3])) { // 设置饱和度
			if (averageProgress > 0) {
				averageProgress *= 1.05f;
			}
			filter.setSaturation(1.0f + averageProgress / 50.0f);
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[4])) {  // 设置褪色
			filter.setFade((float) progress / 100.0f);
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[5])) {  // 设置高光
			filter.setHighlights(1.0f + averageProgress * 0.75f / 50.0f);
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[6])) { // 设置阴影
			filter.setShadows(1.0f + averageProgress * 0.55f / 50.0f);
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[7])) { // 设置色调
			filter.setHue((progress - (float) 50.0) / 5.0f);
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[8])) { // 设置晕影
			filter.setVignette((float) progress / 100.0f);
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[9])) { // 设置锐度
		} else if (selectedKey.equalsIgnoreCase(adjustKeys[10])) {    // 设置颗粒
			filter.setGrain((float) progress / 100.0f * 0.04f * 1.5f);
		}
		// Reapplies the whole shared filter after each single change.
		gpuImageView.setFilter(filter);
	}

	// 初始化广告
	private void initBannerAd() {
		bannerAdView = (NativeView) findView(R.id.banner_native_view);
		if (AdConfig.getInstance().adShow) {
			// The banner's ad id is replaced only when a non-empty id is configured; otherwise
			// fetchAd runs with whatever id the view already has.
			if (!TextUtils.isEmpty(AdConfig.getInstance().bannerAdmobId)) {
				bannerAdView.setAdId("photopickbanner", AdConfig.getInstance().bannerAdmobId);
			}
			bannerAdView.fetchAd();
			bannerAdView.setCallback(new NativeView.CallbackAdapter() {
				@Override
				public void onClickedAd() {
					Analytics.logEvent("BannerADClicked", "in", "Adjust");
				}

				@Override
				public void onFirstShowAd() {
					Analytics.logEvent("BannerADShow", "in", "Adjust");
					// The banner is revealed only once an ad has first shown.
					showBannerAd();
				}
			});
		} else {
			bannerAdView.setVisibility(View.GONE);
		}
	}

	// 初始化编辑视图
	private void initImageView() {
		updateContainerLayout();
		gpuImageView = new GPUImageView(getContext());
		gpuImageView.setBackgroundColor(0xd2d2d2);
		gpuImageView.setImage(sourceBitmap);
		gpuImageView.setFilter(filter);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Added after updateContainerLayout so the GL view fills the already-sized container.
		glContainer.addView(gpuImageView, layoutParams);
	}


	private void initViews() {
		cancelButton = (ImageView) findView(R.id.lsq_cancelButton);
		completeButton = (ImageView) findView(R.id.lsq_completeButton);
		glContainer = (FrameLayout) findView(R.id.gl_container);
		opacityLayout = (RelativeLayout) findView(R.id.opacity_layout);
		opacitySeekBar = (TextSeekBar) findView(R.id.scn_opacity_seekbar);
		actionScrollView = (HorizontalScrollView) findView(R.id.action_scrollview);
		actionLayout = (LinearLayout) findView(R.id.ly_action_wrapview);

		// Progress is set to the neutral 50 before the listener is attached, so this initial value
		// triggers no adjustment.
		opacitySeekBar.setMax(100);
		opacitySeekBar.setProgress(50);
		opacitySeekBar.setOnSeekBarChangeListener(seekListener);

		cancelButton.setOnClickListener(clickListener);
		completeButton.setOnClickListener(clickListener);

		populateActions();
		initBannerAd();
	}

	private void applyBitmap(Bitmap bitmap) {
		// Wraps the delivered bitmap in a new EditResult and passes it to saveResult.
		EditResult editResult = new EditResult();
		previewBitmap = bitmap;
		editResult.bitmap = bitmap;
		saveResult(editResult);
	}

	public static CustomAdjustFragment newInstance(ItemSelectListener listener) {
		CustomAdjustFragment fragment = new CustomAdjustFragment();
		fragment.listener = listener;
		fragment.setSaveToTemp(true);
		return fragment;
	}

	private void loadSource() {
		sourceBitmap = loadBitmap();
		// A mutable ARGB_8888 copy, so the loaded source bitmap itself is never altered.
		previewBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		adjustValues = new HashMap<>();
		// Defaults match each mapping's neutral point: 50 for centred adjustments, 0 for fade,
		// vignette, sharpness and grain.
		adjustValues.put(adjustKeys[0], 50);
		adjustValues.put(adjustKeys[1], 50);
		adjustValues.put(adjustKeys[2], 50);
		adjustValues.put(adjustKeys[3], 50);
		adjustValues.put(adjustKeys[4], 0);
		adjustValues.put(adjustKeys[5], 50);
		adjustValues.put(adjustKeys[6], 50);
		adjustValues.put(adjustKeys[7], 50);
		adjustValues.put(adjustKeys[8], 0);
		adjustValues.put(adjustKeys[9], 0);
		adjustValues.put(adjustKeys[10], 0);

		filter = new AdjustFilter();
	}

	private void showBannerAd() {
		// Returns early if already visible so the show animation does not replay; an unloaded
		// banner stays hidden.
		if (bannerAdView.hasLoaded()) {
			if (bannerAdView.getVisibility() == View.VISIBLE) {
				return;
			}
			bannerAdView.setVisibility(View.VISIBLE);
			if (AdConfig.getInstance().bannerAnimate) {
				AnimUtils.showWithAnimation(bannerAdView, 0);
			}
		} else {
			bannerAdView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRootViewCreated(ViewGroup parent) {
		LogUtil.log("CustomAdjustFragment loadView");
		loadSource();  //获取图片资源
		initViews();
		initImageView();
	}

	protected void onCancel() {
		handleBack();
	}

	protected void onComplete() {
		LogUtil.logWithTag("lyh---", "handleCompleteButton");
		if (gpuImageView != null) {
			// Hands this fragment, which implements the callback t, to the preview view.
			gpuImageView.b(this);
		}
	}

	@Override
	protected void onSaveFinished(EditResult editResult) {
		if (this.listener != null) {
			this.listener.onItemSelected(this, editResult);
		}
	}

	@Override
	protected void onSaveStart(EditResult editResult) {

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The adjustment layout is registered before view creation is delegated to the base class.
		setLayoutRes(getLayoutResId());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void t(final Bitmap bitmap) {
		// runOnUi routes the bitmap handling onto the UI thread.
		runOnUi(() -> applyBitmap(bitmap));
	}
}
