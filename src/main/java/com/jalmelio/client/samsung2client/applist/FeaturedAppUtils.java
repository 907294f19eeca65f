/*
 * Fills the icon and text views of a featured app tile from an AppListItem and converts icons into
 * bitmaps. The seven-argument setAppIcon picks the store or enterprise large icon from AppList and
 * falls back to a default. The handler-based overload adds a background resize through
 * ResizeDrawableTask. resizeDrawable takes that task so it can stop as soon as the task is
 * cancelled, and gets its source bitmap from drawableToBitmap.
 */
package com.jalmelio.client.samsung2client.applist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.R;

/**
 * Helpers shared by the featured app views: filling a tile's icon and texts, and turning
 * drawables into (resized) bitmaps.
 */
public class FeaturedAppUtils {

	/**
	 * Shows the item's large icon. A real icon is also sent to a ResizeDrawableTask, which reports
	 * the bitmap sized to imageSizePx to resizeHandler. An icon still loading arrives later through
	 * iconHandler or playHandler; until then the default icon shows.
	 */
	static void setAppIcon(View layout, int id, AppListItem item, AppList.IconResponseHandler iconHandler,
			DownloadPlayIconTask.PlayIconResponseHandler playHandler, ResizeDrawableTask.ResizeDrawableResponseHandler resizeHandler, int imageSizePx) {
		// The cast selects the Drawable overload; with no default given, the default_icon resource
		// shows while loading.
		Drawable icon = setAppIcon(layout, id, item, iconHandler, playHandler, (Drawable) null, imageSizePx);
		// A null icon means it is still loading, so nothing is resized yet; a size of zero or less
		// also skips the resize.
		if (icon != null && resizeHandler != null && imageSizePx > 0)
			new ResizeDrawableTask(item.mApplicationId, icon, imageSizePx, resizeHandler).execute();
	}

	/**
	 * Shows the item's large icon, or defaultIcon (R.drawable.default_icon when null) while it
	 * loads. Returns the item's icon, null while it loads.
	 */
	static Drawable setAppIcon(View layout, int id, AppListItem item, AppList.IconResponseHandler iconHandler,
			DownloadPlayIconTask.PlayIconResponseHandler playHandler, Drawable defaultIcon, int imageSizePx) {
		ImageView image = (ImageView) layout.findViewById(id);
		// Store items and enterprise items load icons from different sources, each reporting late
		// arrivals to its own handler.
		Drawable icon = item.mAppStore ? AppList.GetLargePlayIcon(item, layout.getResources(), playHandler)
				: AppList.GetLargeIcon(item, layout.getResources(), iconHandler);
		if (icon != null)
			image.setImageDrawable(icon);
		else if (defaultIcon != null)
			image.setImageDrawable(defaultIcon);
		else
			image.setImageResource(R.drawable.default_icon);
		return icon;
	}

	static void setAppNameText(View layout, int textViewId, AppListItem item) {
		((TextView) layout.findViewById(textViewId)).setText(item.mDispName);
	}

	static void setCategoriesText(View layout, int textViewId, AppListItem item) {
		((TextView) layout.findViewById(textViewId)).setText(item.mCategoryDisplay);
	}

	static void setTypeText(View layout, int textViewId, AppListItem item) {
		((TextView) layout.findViewById(textViewId)).setText(item.mAppStore ? R.string.play_store : R.string.enterprise);
	}

	/**
	 * The bitmap behind a drawable: a LayerDrawable gives its first layer's. Other drawables are
	 * drawn into a new bitmap. Returns null when there is nothing to draw.
	 */
	static Bitmap drawableToBitmap(Drawable drawable) {
		// Only the first layer is used, so any other layers are left out of the bitmap.
		if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() > 0)
			drawable = ((LayerDrawable) drawable).getDrawable(0);
		// The drawable's bitmap is returned as it is, at its own size.
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Drawables without an intrinsic size, such as plain colours, report -1 and give null.
		if (width <= 0 || height <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * A new bitmap of the icon that fits in imageSizePx by imageSizePx, keeping its aspect ratio.
	 * Returns null when the task was cancelled or the icon has no bitmap.
	 */
	static Bitmap resizeDrawable(Drawable icon, int imageSizePx, ResizeDrawableTask task) {
		if (task.isCancelled())
			return null;
		Bitmap bitmap = drawableToBitmap(icon);
		// Cancellation is checked again after the conversion, so a cancelled task skips the
		// scaling.
		if (bitmap == null || bitmap.isRecycled() || task.isCancelled())
			return null;
		// The longer side becomes imageSizePx: a 200 by 100 icon at 96 px gives scale 0.48, so 96
		// by 48. The max keeps a very thin side at 1 px.
		double scale = (double) imageSizePx / Math.max(bitmap.getWidth(), bitmap.getHeight());
		int width = Math.max(1, (int) (bitmap.getWidth() * scale + 0.5));
		int height = Math.max(1, (int) (bitmap.getHeight() * scale + 0.5));
		Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(resized).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return resized;
	}
}
