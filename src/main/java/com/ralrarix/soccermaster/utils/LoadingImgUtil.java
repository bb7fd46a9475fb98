/*
 * Shows remote images in image views through the shared Universal Image Loader instance, using
 * three preset option sets: a plain style, a rounded style and a fading banner style. Each preset
 * shows one drawable while loading, for an empty address and on failure. Each also caches in
 * memory and on disc and decodes to RGB_565. The loader must already be initialized with a
 * configuration before any of these calls.
 */
package com.ralrarix.soccermaster.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralrarix.soccermaster.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class LoadingImgUtil {

	/**
	 * IN_SAMPLE_INT shrinks the decoded image by a whole-number factor toward the view size.
	 * RGB_565 uses two bytes per pixel and has no alpha.
	 */
	private static DisplayImageOptions LIVESCORE_PIC_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.wusaishi).showImageForEmptyUri(R.drawable.wusaishi)
			.showImageOnFail(R.drawable.wusaishi).resetViewBeforeLoading(true).delayBeforeLoading(10).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * EXACTLY_STRETCHED scales to the exact target size. A corner radius of 2000 px exceeds half
	 * of any side under 4000 px, so the corners merge into a full oval.
	 */
	private static DisplayImageOptions ROUNDED_PIC_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.wusaishi).showImageForEmptyUri(R.drawable.wusaishi)
			.showImageOnFail(R.drawable.wusaishi).resetViewBeforeLoading(true).delayBeforeLoading(10).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(2000)).build();

	/**
	 * Fades each image in over 1500 ms.
	 */
	private static DisplayImageOptions BANNER_PIC_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.startup).showImageForEmptyUri(R.drawable.startup)
			.showImageOnFail(R.drawable.startup).resetViewBeforeLoading(true).delayBeforeLoading(10).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(1500)).build();

	public static void loadLiveScoreImg(String url, ImageView imgview) {
		ImageLoader.getInstance().displayImage(url, imgview, LIVESCORE_PIC_OPTIONS);
	}

	public static void loadRounedImg(String url, ImageView imgview) {
		ImageLoader.getInstance().displayImage(url, imgview, ROUNDED_PIC_OPTIONS);
	}

	/**
	 * Uses the caller's options as given, so the shape and placeholders depend entirely on them.
	 */
	public static void loadRounedImg(String url, ImageView imgview, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imgview, options);
	}

	public static void loadBannerImg(String url, ImageView imgview, ImageLoadingListener imageLoadingListener) {
		ImageLoader.getInstance().displayImage(url, imgview, BANNER_PIC_OPTIONS, imageLoadingListener);
	}
}
