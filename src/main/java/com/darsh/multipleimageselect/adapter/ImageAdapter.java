/*
 * Binds each image in the list to a square grid cell, reusing cells through a cached view holder.
 * The cell's selected look follows the item's isSelected flag, and the picture is loaded from its
 * path with Glide.
 */
package com.darsh.multipleimageselect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

public class ImageAdapter extends ImageSelectAdapter<Image> {

    public ImageAdapter(Context context, ArrayList<Image> images) {
        super(context, images);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ImageViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_view_item_image_select, null);
            holder = new ImageViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image_view_image_select);
            holder.alphaView = view.findViewById(R.id.view_alpha);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }
        holder.imageView.getLayoutParams().width = size;
        holder.imageView.getLayoutParams().height = size;
        // The overlay is sized to match the image so its tint covers the picture exactly.
        holder.alphaView.getLayoutParams().width = size;
        holder.alphaView.getLayoutParams().height = size;
        // Both branches set alpha and foreground, because a recycled cell would otherwise keep the
        // selected look of the item it showed before. The cast requires the layout root to be a
        // FrameLayout.
        if (items.get(position).isSelected) {
            holder.alphaView.setAlpha(0.5f);
            ((FrameLayout) view).setForeground(context.getResources().getDrawable(R.drawable.ic_done_white));

        } else {
            holder.alphaView.setAlpha(0);
            ((FrameLayout) view).setForeground(null);
        }
        Glide.with(context).load(items.get(position).path).placeholder(R.drawable.image_placeholder).into(holder.imageView);

        return view;
    }

    private static class ImageViewHolder {
        public ImageView imageView;
        public View alphaView;
    }
}
