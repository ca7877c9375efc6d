/*
 * Feeds a RecyclerView from a mixed list in which each View element becomes a native ad row and
 * every other element is cast to DataSet.Video and shown as a video row. Five empty placeholder
 * videos fill the list until setItems copies real rows into it. filterBy narrows that same list in
 * place and keeps the full list in items_copy while a filter is active. Clicks on video rows are
 * passed to the registered ItemClickListener together with the position they were bound at.
 */
package com.elvivik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivik.DataSet;
import com.elvivik.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * RecyclerView adapter for videos and native ad views
 */

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Object> items;
    /**
     * Holds the unfiltered rows only while a filter is active; an empty list means no filter is in
     * force.
     */
    private ArrayList<Object> items_copy;

    public interface ItemClickListener {
        void onClick(View v, int pos);
    }
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private static final int ITEM_VIEW_TYPE = 1;
    private static final int CUST_VIEW_TYPE = 0;

    @Override
    public int getItemViewType(int position) {
        // Any View in the list is drawn as an ad container row, regardless of its concrete class.
        return (items.get(position) instanceof View) ? CUST_VIEW_TYPE : ITEM_VIEW_TYPE;
    }


    public VideoAdapter(Context context) {
        this.context = context;
        items_copy = new ArrayList<>();

        // placeholder items shown until data is set
        items = new ArrayList<>();
        // Placeholder rows have empty fields, including an empty id, which the fragment's click
        // handler checks before opening a video.
        items.add(new DataSet.Video("", "", "", "", ""));
        items.add(new DataSet.Video("", "", "", "", ""));
        items.add(new DataSet.Video("", "", "", "", ""));
        items.add(new DataSet.Video("", "", "", "", ""));
        items.add(new DataSet.Video("", "", "", "", ""));
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
                viewHolder = new ItemViewHolder(itemView);
                break;
            default:
                View nativeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native, parent, false);
                viewHolder = new NativeViewHolder(nativeView);
                break;
        }
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        int viewType = getItemViewType(pos);
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                try {
                    // The listener captures pos at bind time, so the reported position is the one
                    // the row was last bound at.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null)
                                itemClickListener.onClick(v, pos);
                        }
                    });
                    ((ItemViewHolder) holder).bind((DataSet.Video) items.get(pos));
                } catch (Exception e) {
                    // A failed cast or bind is only logged, and the row keeps whatever it showed
                    // before.
                    Log.e("BIND HOLDER", e.toString());
                }
                break;
            default:
                final ViewGroup nativeContainer = (ViewGroup) holder.itemView;
                View child = (View) items.get(pos);
                // A recycled container may still hold an earlier ad view, so it is emptied first.
                if (nativeContainer.getChildCount() > 0)
                    nativeContainer.removeAllViews();
                // An Android View can have only one parent, and addView on a view that still has
                // one throws, so the ad view is detached from its previous container first.
                if (child.getParent() != null)
                    ((ViewGroup) child.getParent()).removeView(child);
                nativeContainer.addView(child);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private class NativeViewHolder extends RecyclerView.ViewHolder {

        NativeViewHolder(View view) {
            super(view);

        }

    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title, category, duration;

        ItemViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            category = (TextView) view.findViewById(R.id.category);
            duration = (TextView) view.findViewById(R.id.duration);
        }

        void bind(DataSet.Video item) {
            // Loads the thumbnail from the video url with "?img" appended, caching both the source
            // and transformed images on disk.
            Glide.with(context)
                    .load(item.url + "?img")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(image);
            title.setText(item.title);
            category.setText(item.category);
            duration.setText(item.duration);
        }

    }
    public void filterBy(String field, String query) {

        // Snapshots the full list only on the first call, so later calls filter the snapshot
        // rather than the already narrowed list; for example, 10 rows filtered by "a" leave 4, and
        // a following "ab" search scans all 10 again.
        if (items_copy.size() == 0)
            items_copy.addAll(items);

        items.clear();

        query = query.toLowerCase(Locale.getDefault());

        // An empty query restores the full list and clears the snapshot, ending the filter.
        if (query.length() == 0) {
            items.addAll(items_copy);
            items_copy.clear();
        } else {
            for (Object i : items_copy) {
                // Ad views never match, so filtered results contain only videos; a field other
                // than "title" or "category" yields an empty list.
                if (i instanceof DataSet.Video) {
                    if (field.equals("title") && ((DataSet.Video) i).title.toLowerCase(Locale.getDefault()).contains(query))
                        items.add(i);
                    else if (field.equals("category") && ((DataSet.Video) i).category.toLowerCase(Locale.getDefault()).contains(query))
                        items.add(i);
                }
            }
        }

        notifyDataSetChanged();

    }

    // set items
    public void setItems(ArrayList<Object> items) {
        // A null argument keeps the current rows, but the change notification still fires;
        // otherwise rows are copied into the existing list rather than keeping the caller's list.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    // get items
    public ArrayList<Object> getItems() {
        // Returns the live list, so changes made through it bypass the change notification.
        return items;
    }

    public Object getItem(int pos) {
        return items.get(pos);
    }
}
