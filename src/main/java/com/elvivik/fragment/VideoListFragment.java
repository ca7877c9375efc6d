/*
 * Shows a vertical list of videos with an optional featured-video pager and an optional header
 * above it, inserting a native ad view every ITEMS_PER_AD positions and loading those ads one
 * after another. Video JSON comes either from the activity's getData on first use, when it is
 * stored into the arguments bundle, or from that bundle after a delay. Both paths parse videos and
 * call videoList.refresh(), and the loading listener's onLoad rebuilds the adapter rows from
 * videos. setPagerEnabled and setHeaderView take effect only if called before onViewCreated runs;
 * setShuffled is read when data loads and when rows are built.
 */
package com.elvivik.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.elvivik.BaseActivity;
import com.elvivik.DataSet;
import com.elvivik.PlayerActivity;
import com.elvivik.R;
import com.elvivik.adapter.VideoAdapter;
import com.elvivik.extend.RecyclerViewEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Video list
 */

public class VideoListFragment extends Fragment {

    /**
     * Stays null until a data path has parsed the JSON; onLoad reads it without a null check.
     */
    private ArrayList<DataSet.Video> videos;

    private VideoAdapter videoAdapter;
    private RecyclerViewEx videoList;
    private View headerView;
    private TextView noData;

    private boolean shuffled;
    private boolean pagerEnabled;
    private VideoPageAdapter videoPageAdapter;
    /**
     * A pair of field name and query passed to filterBy, read from the "filter" bundle entry only
     * on the stored-data path.
     */
    private String[] filter;

    private AdView bannerAd;

    /**
     * With this value, ad views end up at positions 1, 8, 15 and so on, with six videos between
     * them.
     */
    public static final int ITEMS_PER_AD = 7;

    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onPause() {
        if (bannerAd != null)
            bannerAd.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null)
            bannerAd.resume();
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null)
            bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noData = (TextView) view.findViewById(R.id.no_data); // no data view
        // show banner ad
        bannerAd = ((BaseActivity) getActivity()).showBannerAd(AdSize.SMART_BANNER, view.findViewById(R.id.ad_view)); // pass container view

        // Reused by every onLoad call, which clears it first; setItems copies its contents into
        // the adapter's own list.
        final ArrayList<Object> objects = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        videoAdapter = new VideoAdapter(getContext());
        videoAdapter.setItemClickListener(new VideoAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, int pos) {
                DataSet.Video video = (DataSet.Video) videoAdapter.getItem(pos);
                // Placeholder rows have an empty id, so taps made before data arrives do nothing.
                if (!video.id.equals("")) {
                    Intent intent = new Intent(getContext(), PlayerActivity.class);
                    intent.putExtra("video", video.toJson()); // pass video
                    startActivity(intent);
                    ((BaseActivity) getActivity()).showIntersAd(false); // show interstitial ad
                }
            }
        });

        // setup recycler view
        videoList = (RecyclerViewEx) view.findViewById(R.id.video_list);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(videoAdapter);

        TextView emptyTextView = new TextView(getContext());
        emptyTextView.setText("NO DATA");
        videoList.setEmptyView(emptyTextView);

        // Read once here, so enabling the pager after the view exists adds no pager header.
        if (pagerEnabled) { // if pager enabled
            videoPageAdapter = new VideoPageAdapter(new ArrayList<DataSet.Video>());

            ViewPager vidPager = (ViewPager) LayoutInflater.from(getContext()).inflate(R.layout.item_video_pager, (ViewGroup) view, false);
            // The padding and page margin values are raw pixels, not dp.
            vidPager.setPadding(55, 0, 10, 0);
            vidPager.setPageMargin(20);
            vidPager.setClipToPadding(false);
            vidPager.setPageTransformer(false, new VideoPageTransformer(getContext()));
            vidPager.setAdapter(videoPageAdapter);

            videoList.addHeaderView(vidPager); // add pager view to recycler view

        }

        if (headerView != null) { // if header view has been set
            videoList.addHeaderView(headerView); // add header view to recycler view
        }

        // disable loading more
        videoList.setLoadingMoreEnabled(false);

        videoList.setLoadingListener(new RecyclerViewEx.LoadingListener() {
            @Override
            public void onLoad() {
                objects.clear();

                if (pagerEnabled && videoPageAdapter != null) { // if pager enabled
                    // Up to five videos go to the pager and the rest to the list; with 12 videos,
                    // indices 0 to 4 are featured and 7 are listed. This path does not shuffle.
                    int featured = Math.min(5, videos.size());
                    videoPageAdapter.setItems(new ArrayList<>(videos.subList(0, featured)));
                    objects.addAll(videos.subList(featured, videos.size()));
                } else {
                    if (shuffled) // if videos shuffled
                        Collections.shuffle(videos);
                    objects.addAll(videos);
                }

                // insert native ads
                for (int p = 0; p < objects.size(); p++) {
                    // The list grows as ads are inserted and the loop bound is re-read each time.
                    // With 14 videos, an ad goes in at 1 (size 15), then at 8 (size 16), then at
                    // 15 (size 17). With a single video no ad is inserted.
                    if (p % ITEMS_PER_AD == 1) {
                        try {
                            if (p < objects.size())
                                objects.add(p, new NativeExpressAdView(getContext().getApplicationContext()));
                        } catch (Exception ignored) {
                        }
                    }
                }
                videoAdapter.setItems(objects); // set items

                // Posted to the list's message queue, so ad loading starts after the current
                // onLoad work has finished, beginning at the first ad slot.
                videoList.post(new Runnable() {
                    @Override
                    public void run() {
                        loadNativeAd(1); // load native ads
                    }
                });

                // filter by key
                if (filter != null) {
                    // filterBy drops ad views, so a filtered list holds only videos.
                    videoAdapter.filterBy(filter[0], filter[1]);
                }

            }

            @Override
            public void onMore() {
            }
        });

        loadData(getArguments()); // get videos
    }

    private void loadData(final Bundle b) {
        // A missing "videos" string means this is the first load; once stored, every later call
        // takes the delayed cached path.
        if (b.getString("videos") == null) { // if data not stored
            // get data
            ((BaseActivity) getActivity()).getData(new BaseActivity.DataCallback() {
                @Override
                public void onResponse(boolean success, String data) {
                    // A screen left before the answer drops it; reopening fetches again.
                    if (getActivity() == null) return;
                    if (success) {
                        // The value returned by putData is kept in the arguments bundle, which
                        // serves as the cache for reload and for later view creation.
                        String s = ((BaseActivity) getActivity()).putData("videos", data); // store data of videos
                        b.putString("videos", s);
                        videos = new Gson().fromJson(s, DataSet.class).videos; // parse server json data

                        // An answer without a video list shows the no-data text, as the cached
                        // path does.
                        if (videos == null) noData.setVisibility(View.VISIBLE);
                        else videoList.refresh();

                    } else { // on error
                        // On failure the no-data view shows the error text and is raised above the
                        // list.
                        noData.setText(getString(R.string.data_error));
                        noData.setVisibility(View.VISIBLE);
                        noData.bringToFront();
                    }
                }
            });
        } else { // data already stored in bundle
            // fake loading
            new Handler().postDelayed(new Runnable() {
                // Runs after 2000 ms on the Handler of the calling thread's looper.
                @Override
                public void run() {
                    // parse stored json data
                    videos = new Gson().fromJson(b.getString("videos"), DataSet.class).videos;
                    // An empty list is treated the same as a missing one.
                    if (videos == null || videos.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        if (shuffled) { // if videos shuffled
                            // Both shuffles use a Random seeded with the same nanoTime value, so
                            // the same sequence of swaps is applied twice.
                            long s = System.nanoTime();
                            Collections.shuffle(videos, new Random(s));
                            Collections.shuffle(videos, new Random(s));
                        }

                        // The filter is only picked up here, so the first network load never
                        // applies one.
                        filter = b.getStringArray("filter");

                        videoList.refresh();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Loads the ad at pos, then on success or failure moves on to pos + ITEMS_PER_AD, matching the
     * insertion positions 1, 8, 15. The chain ends once pos reaches the item count, or silently if
     * an exception is thrown, for example when the row at pos is not a View.
     */
    private void loadNativeAd(final int pos) {
        if (pos < videoAdapter.getItemCount()) {
            try {
                //show native ad
                NativeExpressAdView nativeAd = ((BaseActivity) getActivity()).showNativeAd(true, (View) videoAdapter.getItem(pos));
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        loadNativeAd(pos + ITEMS_PER_AD);
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        super.onAdFailedToLoad(error);
                        loadNativeAd(pos + ITEMS_PER_AD);
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    public VideoAdapter getAdapter() {
        return videoAdapter;
    }

    /**
     * Because the first load stores data in the arguments bundle, a reload after that takes the
     * delayed cached path and does not fetch again.
     */
    public void reload() {
        loadData(getArguments());
    }

    public void setShuffled(boolean b) {
        shuffled = b;
    }

    public void setPagerEnabled(boolean b) {
        pagerEnabled = b;
    }

    public void setHeaderView(View v) {
        headerView = v;
    }

    /**
     * Pages for the featured videos. Each page's view is its own key object, and setItems refills
     * the list that was given at construction.
     */
    private class VideoPageAdapter extends PagerAdapter {
        private ArrayList<DataSet.Video> items;

        VideoPageAdapter(ArrayList<DataSet.Video> items) {
            this.items = items;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 93% of the pager width, so part of the next page stays visible.
            return 0.93f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_feat, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            Glide.with(getContext())
                    .load(items.get(pos).url + "?img")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(image);

            ((TextView) view.findViewById(R.id.duration)).setText(items.get(pos).duration);
            ((TextView) view.findViewById(R.id.title)).setText(items.get(pos).title);

            container.addView(view);

            // Unlike list rows, featured pages have no empty-id check before opening the player.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PlayerActivity.class);
                    intent.putExtra("video", items.get(pos).toJson()); // pass video
                    startActivity(intent);
                    ((BaseActivity) getActivity()).showIntersAd(false); // show interstitial ad
                }
            });
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Clears and refills the same list instance, then tells the pager to rebuild its pages.
         */
        private void setItems(ArrayList<DataSet.Video> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }

    /**
     * Shrinks and shifts each page by how far its center is from the pager's center. For a pager
     * 1000 px wide with a page center 500 px off, offsetRate is 0.19 and the scale is 0.81. With
     * 180 dp equal to 360 px at density 2, the page moves 68.4 px toward the center.
     */
    private class VideoPageTransformer implements ViewPager.PageTransformer {

        private ViewPager viewPager;
        private int maxTranslateOffsetX;

        VideoPageTransformer(Context context) {
            maxTranslateOffsetX = dp2px(context, 180);
        }

        @Override
        public void transformPage(View view, float position) {
            if (viewPager == null) {
                // The parent pager is looked up on the first call and reused after that.
                viewPager = (ViewPager) view.getParent();
            }

            int leftInScreen = view.getLeft() - viewPager.getScrollX();
            int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
            int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
            float offsetRate = offsetX * 0.38f / viewPager.getMeasuredWidth();
            float scaleFactor = 1 - Math.abs(offsetRate);
            // The scale stays positive only while the page center is less than about 2.63 pager
            // widths away (1 / 0.38); beyond that the page keeps its last transform.
            if (scaleFactor > 0) {
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setTranslationX(-maxTranslateOffsetX * offsetRate);
            }
        }

        private int dp2px(Context context, float dipValue) {
            float m = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel; 180 dp at density 2.625
            // gives 472.5, which becomes 473.
            return (int) (dipValue * m + 0.5f);
        }
    }

}
