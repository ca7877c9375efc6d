/*
 * Opens PlayerActivity by tapping a New tab row, then checks the player's set-up, the favourite
 * toggle and the download button. openThirdRow returns the activity and hands back the tapped
 * video through a one-slot array.
 */
package com.elvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Browser;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import com.elvivik.extend.PlayerX;
import com.elvivik.extend.RecyclerViewEx;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayerActivityTest extends AppTestBase {

    /** Taps the third list row of the New tab and opens the player it asks for. */
    private static PlayerActivity openThirdRow(DataSet.Video[] tapped) throws Exception {
        MainActivity main = startMain().get();
        RecyclerViewEx rv = (RecyclerViewEx) view(main, R.id.video_list);
        // Below the pager header, the rows are a video, a native-ad slot, then the third row.
        tapped[0] = (DataSet.Video) list(main).getAdapter().getItem(2);
        // Scrolled first, as findViewHolderForAdapterPosition gives null for rows not laid out.
        rv.scrollToPosition(3);
        await(() -> rv.findViewHolderForAdapterPosition(3) != null);
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Started activities are only recorded, so the player is built from the captured intent.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void tappedRowPlaysWithHeaderThumbnailAndRelatedVideos() throws Exception {
        DataSet.Video[] video = new DataSet.Video[1];
        PlayerActivity player = openThirdRow(video);
        PlayerX playerX = (PlayerX) player.findViewById(R.id.video_view);
        assertEquals(video[0].url, playerX.url);
        // objects[0] holds the title given to the player. The player's own title view stays
        // invisible, and the activity's video_title shows the title.
        assertEquals(video[0].title, playerX.objects[0]);
        assertEquals(View.INVISIBLE, playerX.titleTextView.getVisibility());
        assertEquals("com.elvivik", playerX.headData.get("package"));
        assertEquals(video[0].title, ((TextView) view(player, R.id.video_title)).getText().toString());
        assertEquals(video[0].duration, ((TextView) view(player, R.id.video_info)).getText().toString());
        // The stand-in server answers a PNG only to url?img.
        await(() -> playerX.thumbImageView.getDrawable() != null);
        awaitList(player);
        // The related list holds the whole stored dataset.
        assertEquals(player.getDataSet("videos", null).videos.size(), videos(player).size());
    }

    @Test
    public void favouriteToggleStoresAndRemovesTheVideo() throws Exception {
        DataSet.Video[] video = new DataSet.Video[1];
        PlayerActivity player = openThirdRow(video);
        FloatingActionButton fav = (FloatingActionButton) player.findViewById(R.id.fab_fav);
        fav.performClick();
        // One tap stores the video first in favlist and fills the icon. A second tap removes it
        // and brings back the border icon, and favlist then reads as empty.
        assertEquals(video[0].id, player.getList("favlist", "{}").get(0).id);
        assertEquals(R.drawable.ic_favorite, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertTrue(player.getList("favlist", "{}").isEmpty());
        assertEquals(R.drawable.ic_favorite_border, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadFollowsTakedownAndOpensInfoWithPackageHeader() throws Exception {
        DataSet.Video[] video = new DataSet.Video[1];
        PlayerActivity player = openThirdRow(video);
        View download = view(player, R.id.down_btn);
        // This dataset has takedown true. The no-lists test's answer has takedown false.
        assertTrue(player.getDataSet("videos", null).takedown);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The info link is the video URL with ?inf appended. The package name goes along as a
        // header in the Browser.EXTRA_HEADERS bundle.
        assertEquals(video[0].url + "?inf", intent.getDataString());
        assertEquals("com.elvivik", intent.getBundleExtra(Browser.EXTRA_HEADERS).getString("package"));
    }
}
