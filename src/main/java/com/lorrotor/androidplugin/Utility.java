package com.lorrotor.androidplugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Finds the plug-in's layouts, views, drawables and styles by resource name, so the code needs no
 * generated R class.
 */
public class Utility {

	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static View inflateView(Context context, String layoutName) {
		return LayoutInflater.from(context).inflate(getResourceId(context, layoutName, "layout"), null);
	}

	/** Inflates with the parent's layout params; with attachToRoot the view is added to parent. */
	public static View inflateView(ViewGroup parent, String layoutName, boolean attachToRoot) {
		Context context = parent.getContext();
		return LayoutInflater.from(context).inflate(getResourceId(context, layoutName, "layout"), parent, attachToRoot);
	}

	/** The child with the id of this name, or null when the view has none. */
	public static View getViewByName(View root, String idName) {
		int id = getResourceId(root.getContext(), idName, "id");
		return id == 0 ? null : root.findViewById(id);
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getResourceId(context, name, "style");
	}

	/** A message time in seconds, e.g. "03-18 21:05" in the device's time zone. */
	public static String getTimeString(long time) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time * 1000));
	}

	/**
	 * Shrinks width x height, keeping its ratio, until the shorter side fits maxShortSide and the
	 * longer maxLongSide; smaller sizes stay. E.g. 1000x750 with 640 and 960 gives 853x640.
	 */
	public static int[] scaleWidthAndHeight(int width, int height, int maxShortSide, int maxLongSide) {
		float shortSide = Math.min(width, height);
		float longSide = Math.max(width, height);
		float scale = Math.min(1f, Math.min(maxShortSide / shortSide, maxLongSide / longSide));
		return new int[] { Math.round(width * scale), Math.round(height * scale) };
	}
}
