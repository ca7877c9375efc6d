/*
 * Taps the second category on the main screen and checks that a CategoryActivity intent is
 * started. Builds that activity from the intent and checks its toolbar title and that it lists
 * exactly the category's count of videos, all in that category. Checks that tapping its first row
 * passes that video's JSON on.
 */
package com.elvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.elvivik.extend.RecyclerViewEx;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryActivityTest extends AppTestBase {

    @Test
    public void tappedCategoryListsOnlyItsVideosAndOpensThePlayer() throws Exception {
        MainActivity main = startMain().get();
        ListView cats = (ListView) main.findViewById(R.id.list_view);
        // Index 1 is used, so at least two categories must be listed.
        await(() -> cats.getAdapter().getCount() > 1);
        DataSet.Category category = (DataSet.Category) cats.getAdapter().getItem(1);
        cats.performItemClick(cats.getAdapter().getView(1, null, cats), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records started activities, hence the build by hand.
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals(category.title, ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        awaitList(screen);
        assertEquals(category.count, videos(screen).size());
        for (DataSet.Video video : videos(screen)) assertEquals(category.title, video.category);

        RecyclerViewEx rv = (RecyclerViewEx) view(screen, R.id.video_list);
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // Position 0 here is the first video, so this list has no header row.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(videos(screen).get(0).toJson(), shadowOf(screen).getNextStartedActivity().getStringExtra("video"));
    }
}
