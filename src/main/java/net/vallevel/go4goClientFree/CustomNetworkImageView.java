/*
 * Extends Volley's NetworkImageView so a locally supplied bitmap can replace the network image.
 * setLocalImageBitmap stores the bitmap and requests layout; onLayout then reapplies it, and
 * setImageUrl clears the flag so a new URL shows the network image again.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class CustomNetworkImageView extends NetworkImageView {
	private Bitmap localBitmap;
	private boolean hasLocalBitmap;

	public CustomNetworkImageView(Context context) {
		this(context, null);
	}

	public CustomNetworkImageView(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomNetworkImageView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageUrl(String url,
			ImageLoader imageLoader) {
		this.hasLocalBitmap = false;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		// The parent's layout may set the network or default image, so the local bitmap is set
		// afterwards to take precedence.
		super.onLayout(changed, left, top, right, bottom);
		if (this.hasLocalBitmap) {
			setImageBitmap(this.localBitmap);
		}
	}

	public void setLocalImageBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			this.hasLocalBitmap = true;
		}
		this.localBitmap = bitmap;
		requestLayout();
	}
}
