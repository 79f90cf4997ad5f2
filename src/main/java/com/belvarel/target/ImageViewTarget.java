/*
 * Adapts an ImageView to the image-loading target contract. Bitmaps and drawables are set straight
 * on the view, and scale type and maximum size come from the live view while viewRef still yields
 * it. When the superclass reports no usable width or height, the view's private mMaxWidth or
 * mMaxHeight field is read by reflection instead. getWrappedView and getImageView hand out the
 * same view, cast to ImageView.
 */
package com.belvarel.target;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.imageloader.lib.core.scale.ViewScaleType;
import com.imageloader.lib.log.ErrorLogger;

import java.lang.reflect.Field;

/**
 * Image-aware wrapper for an {@link ImageView}. Falls back to the view's maximum width and height
 * when no size is known.
 */
public class ImageViewTarget extends ImageAware {

    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public ViewScaleType getViewScaleType() {
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        // Reached when viewRef no longer yields a view, so the superclass default applies.
        return super.getViewScaleType();
    }

    @Override
    protected void displayBitmap(Bitmap bitmap, View concreteView) {
        ((ImageView) concreteView).setImageBitmap(bitmap);
    }

    @Override
    public int getMaxWidth() {
        int width = super.getMaxWidth();
        // Only a non-positive size from the superclass triggers the reflective lookup, and a
        // result of 0 still means no size is known.
        if (width <= 0) {
            ImageView imageView = (ImageView) this.viewRef.get();
            if (imageView != null) {
                width = readIntField(imageView, "mMaxWidth"); // Check maxWidth parameter
            }
        }
        return width;
    }

    @Override
    public int getMaxHeight() {
		int height = super.getMaxHeight();
		if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
				height = readIntField(imageView, "mMaxHeight"); // Check maxHeight parameter
            }
        }
		return height;
	}

	
    @Override
    public View getWrappedView() {
        return getImageView();
    }
    
    public ImageView getImageView(){
    	// Calls the superclass directly: going through getWrappedView here would recurse forever,
    	// since that override calls this method.
    	return (ImageView)super.getWrappedView();
    }
    
    // Reads a private int field of ImageView by reflection; 0 when unset or unreadable.
    private static int readIntField(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			// Keeps only a real bound. Both 0 and an unbounded Integer.MAX_VALUE yield 0, while
			// 300 gives 300.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return value;
	}
    
    @Override
    protected void displayDrawable(Drawable drawable, View concreteView) {
    	ImageView iv=(ImageView) concreteView;
    	iv.setImageDrawable(drawable);
    	// A frame animation set on an ImageView shows only its first frame until start is called.
    	if(drawable instanceof AnimationDrawable){
    		((AnimationDrawable)drawable).start();
    	}
    }
}
