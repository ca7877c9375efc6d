/*
 * Binds each category of the given list to an item_category row, writing its title and its video
 * count into the row's two text views.
 */
package com.elvivik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvivik.DataSet;
import com.elvivik.R;

import java.util.ArrayList;

/**
 * ListView adapter for categories: each row shows the title and the count of videos
 */
public class CategoryAdapter extends ArrayAdapter<DataSet.Category> {

    public CategoryAdapter(Context context, ArrayList<DataSet.Category> items) {
        super(context, R.layout.item_category, items);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Reuses the row the ListView offers for recycling. A new row is inflated without
        // attaching, since the ListView adds it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_category, parent, false);
        // The count is passed through String.valueOf, so a number is shown as digits rather than
        // taken by setText as a string resource id.
        DataSet.Category category = getItem(pos);
        ((TextView) view.findViewById(R.id.title)).setText(category.title);
        ((TextView) view.findViewById(R.id.count)).setText(String.valueOf(category.count));
        return view;
    }
}
