// Stands in for MultipleImageSelect's base grid adapter: holds the items, and gives each cell a
// square a third of the screen wide.
package com.darsh.multipleimageselect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ImageSelectAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater layoutInflater;
    protected final ArrayList<T> items;
    protected final int size;

    public ImageSelectAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        layoutInflater = LayoutInflater.from(context);
        size = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
