/*
 * Wraps a filter tile whose child views are found by id in this layout's own hierarchy and cached
 * on the first successful lookup. These are the image, title, selection overlay, more button, and
 * download and rate badges. All three constructors run initViews, which calls every getter once to
 * fill the cache. The show and hide methods only toggle visibility through those getters.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritia.collagemaker.R;

public class FilterItemView extends RelativeLayout {

	private RelativeLayout wrapView;
	private ImageView imageView;
	private TextView titleView;
	private RelativeLayout selectedView;
	private RelativeLayout btnMore;
	private ImageView ivDownload;
	private ImageView ivRate;


	public FilterItemView(Context context) {
		super(context);

		initViews();
	}

	/**
	 * Primes the cache. A child missing from the hierarchy at this point leaves its field null,
	 * and its getter looks it up again on the next call.
	 */
	private void initViews() {
		getWrapView();
		getImageView();
		getTitleView();
		getSelectedView();
		getBtnMore();
		getIvDownload();
		getIvRate();
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the tile layout does not shift when
	 * the button is toggled.
	 */
	public void hideMoreButton() {
		getBtnMore().setVisibility(INVISIBLE);
	}

	public void hideSelected() {
		getSelectedView().setVisibility(INVISIBLE);
	}

	public void showSelected() {
		getSelectedView().setVisibility(VISIBLE);
	}

	public void showMoreButton() {
		getBtnMore().setVisibility(VISIBLE);
	}


	/**
	 * findViewById runs only while the field is still null, so later calls reuse the cached view.
	 */
	public RelativeLayout getBtnMore() {
		if (btnMore == null) {
			btnMore = findViewById(R.id.btn_filter_more);
		}
		return btnMore;
	}

	public ImageView getImageView() {

		if (imageView == null)
			imageView = findViewById(R.id.lsq_item_image);
		return imageView;
	}
	public ImageView getIvDownload() {

		if (ivDownload == null)
			ivDownload = (ImageView) findViewById(R.id.gr_download);
		return ivDownload;
	}
	public ImageView getIvRate() {

		if (ivRate == null)
			ivRate = (ImageView) findViewById(R.id.gr_rate);
		return ivRate;
	}
	public RelativeLayout getSelectedView() {

		if (selectedView == null)
			selectedView = (RelativeLayout) findViewById(R.id.lsq_item_selected);
		return selectedView;
	}
	public TextView getTitleView() {

		if (titleView == null)
			titleView = (TextView) findViewById(R.id.lsq_item_title);
		return titleView;
	}



	public RelativeLayout getWrapView() {

		if (wrapView == null)
			wrapView = (RelativeLayout) findViewById(R.id.lsq_item_wrap);
		return wrapView;
	}
	public FilterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public FilterItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

}
