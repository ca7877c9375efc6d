/*
 * Opens one category's video list: the category comes as JSON in the "category" extra, and its
 * title goes on the toolbar. A video list fragment then gets the stored videos and a filter naming
 * the category field and that title.
 */
package com.elvivik;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.google.gson.Gson;
import com.elvivik.fragment.VideoListFragment;

/**
 * Lists the videos of one category passed as a JSON extra under "category".
 */
public class CategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The extra must be present: Gson gives null for a null string, and the title read below
        // would then fail.
        DataSet.Category category = new Gson().fromJson(
                getIntent().getStringExtra("category"), DataSet.Category.class);
        getSupportActionBar().setTitle(category.title);

        // The stored dataset, filtered by the category's title.
        VideoListFragment catVideo = VideoListFragment.newInstance();
        catVideo.getArguments().putString("videos", getData("videos", null));
        catVideo.getArguments().putStringArray("filter", new String[]{"category", category.title});
        openFragment(catVideo);
    }
}
