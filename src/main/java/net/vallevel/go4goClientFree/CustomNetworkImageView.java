package net.vallevel.go4goClientFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image view that can instead show a bitmap supplied locally.
 */
public class CustomNetworkImageView extends NetworkImageView {
	private Bitmap localBitmap;
	private boolean hasLocalBitmap;

	public CustomNetworkImageView(Context paramContext) {
		this(paramContext, null);
	}

	public CustomNetworkImageView(Context paramContext,
			AttributeSet paramAttributeSet) {
		this(paramContext, paramAttributeSet, 0);
	}

	public CustomNetworkImageView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	/**
	 * Starting a network load drops the local bitmap, so a later layout does not put it back.
	 */
	@Override
	public void setImageUrl(String paramString,
			ImageLoader paramImageLoader) {
		this.hasLocalBitmap = false;
		super.setImageUrl(paramString, paramImageLoader);
	}

	@Override
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2,
			int paramInt3, int paramInt4) {
		// The bitmap is set again after the parent's layout, so a local bitmap stays in place.
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		if (this.hasLocalBitmap) {
			setImageBitmap(this.localBitmap);
		}
	}

	public void setLocalImageBitmap(Bitmap paramBitmap) {
		// A null bitmap leaves the flag unchanged.
		if (paramBitmap != null) {
			this.hasLocalBitmap = true;
		}
		this.localBitmap = paramBitmap;
		requestLayout();
	}
}
