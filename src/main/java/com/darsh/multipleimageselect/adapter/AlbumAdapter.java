/*
 * Binds each album in the list to a grid cell using the view-holder pattern. A cell is inflated
 * once, with its image and title views cached in its tag; it is then reused when recycled, and the
 * cover is loaded through Glide.
 */
package com.darsh.multipleimageselect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.models.Album;

import java.util.ArrayList;

public class AlbumAdapter extends ImageSelectAdapter<Album> {

    public AlbumAdapter(Context context, ArrayList<Album> albums) {
        super(context, albums);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AlbumViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_view_item_album_select, null);
            holder = new AlbumViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image_view_album_image);
            holder.titleView = (TextView) view.findViewById(R.id.text_view_album_name);
            view.setTag(holder);
        } else {
            holder = (AlbumViewHolder) view.getTag();
        }
        // Width and height both take size, and they are set on every bind so a recycled cell
        // always gets the current square size.
        holder.imageView.getLayoutParams().width = size;
        holder.imageView.getLayoutParams().height = size;
        holder.titleView.setText(items.get(position).name);
        // centerCrop fills the square without distortion, and the placeholder shows until the
        // cover arrives.
        Glide.with(context).load(items.get(position).cover).placeholder(R.drawable.image_placeholder).centerCrop().into(holder.imageView);
        return view;
    }

    private static class AlbumViewHolder {
        public ImageView imageView;
        public TextView titleView;
    }
}
