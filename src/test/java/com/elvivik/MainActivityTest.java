/*
 * Drives MainActivity over the shared data server: the three tabs, search, the category sheet, the
 * menu, back, and two load failures. The failure tests stop the server and restart a DataServer on
 * the same port in finally. data.url is fixed for the run, and later tests must still reach it.
 */
package com.elvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivik.extend.DialogView;
import com.elvivik.extend.RecyclerViewEx;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import dataserver.DataServer;

public class MainActivityTest extends AppTestBase {

    @Test
    public void newTabShowsPagerListAdSlotsAndBanner() throws Exception {
        MainActivity main = startMain().get();
        assertEquals(main.getString(R.string.title_new), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals(3, ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu().size());
        List<DataSet.Video> all = main.getDataSet("videos", null).videos;
        RecyclerViewEx rv = (RecyclerViewEx) view(main, R.id.video_list);
        // Position 0 is the pager header. The list holds the stored videos from index 5 on, in
        // order.
        ViewPager pager = (ViewPager) rv.getLayoutManager().findViewByPosition(0);
        assertEquals(5, pager.getAdapter().getCount());
        // The rest fill the list, with a native-ad slot every 7 rows from index 1.
        ArrayList<Object> items = list(main).getAdapter().getItems();
        assertEquals(titles(all.subList(5, all.size())), titles(videos(main)));
        // videos(main) leaves the ad slots out, so the title lists compare equal.
        assertTrue(items.get(1) instanceof NativeExpressAdView && items.get(8) instanceof NativeExpressAdView);
        // Waited for, as the banner reaches ad_view only after setup.
        await(() -> ((ViewGroup) view(main, R.id.ad_view)).getChildAt(0) instanceof Banner);
    }

    @Test
    public void popularTabListsTheWholeDatasetAgain() throws Exception {
        MainActivity main = startMain().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_pop);
        assertEquals(main.getString(R.string.title_pop), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // Compared as sets, so the Popular order may differ, and repeated titles count once.
        await(() -> videos(main).size() == main.getDataSet("videos", null).videos.size());
        assertEquals(new HashSet<>(titles(main.getDataSet("videos", null).videos)), new HashSet<>(titles(videos(main))));
    }

    @Test
    public void favouritesTabShowsNoDataThenStoredFavouritesOnResume() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_fav);
        // No favlist is stored yet, so the tab opens on the no-data view.
        await(() -> view(main, R.id.no_data).getVisibility() == View.VISIBLE);
        // Index 3 needs at least four stored videos. The favlist value is JSON with a videos array
        // holding that one video.
        DataSet.Video video = main.getDataSet("videos", null).videos.get(3);
        main.putData("favlist", "{\"videos\":[" + video.toJson() + "]}");
        // Favourites are read again on resume, so the stored one shows without reselecting the
        // tab.
        controller.pause().resume();
        await(() -> videos(main).size() == 1 && videos(main).get(0).id.equals(video.id));
    }

    @Test
    public void searchFiltersByTitleAndEmptyQueryRestores() throws Exception {
        MainActivity main = startMain().get();
        int rows = list(main).getAdapter().getItemCount();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.nav_src).getActionView();
        String title = videos(main).get(2).title;
        // Drops three letters and upper-cases the rest, so "Sunset beach" gives "SET BEACH": the
        // match ignores case and takes any part of the title. With submit false the filtering
        // follows the text change at once, with no wait.
        search.setQuery(title.substring(3).toUpperCase(), false);
        assertEquals(title, videos(main).get(0).title);
        // A count of 1 means no other video matched and no ad slot was added.
        assertEquals(1, list(main).getAdapter().getItemCount());
        search.setQuery("no such video", false);
        RecyclerViewEx rv = (RecyclerViewEx) view(main, R.id.video_list);
        // With no match the recycler shows two children: the header, then the empty view with NO
        // DATA.
        await(() -> rv.getChildCount() == 2 && "NO DATA".equals(((TextView) rv.getChildAt(1)).getText().toString()));
        search.setQuery("", false);
        // An empty query gives back the full row count, ad slots included.
        assertEquals(rows, list(main).getAdapter().getItemCount());
    }

    @Test
    public void categorySheetListsCategoriesWithCountsAndBackCollapsesIt() throws Exception {
        MainActivity main = startMain().get();
        BottomSheetBehavior sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet));
        main.findViewById(R.id.fab_cat).performClick();
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        ListView cats = (ListView) main.findViewById(R.id.list_view);
        List<DataSet.Category> expected = main.getDataSet("videos", null).categories;
        await(() -> cats.getAdapter().getCount() == expected.size());
        for (int i = 0; i < expected.size(); i++) {
            // Rows are built from the adapter rather than read from the screen, so every category
            // is checked.
            View row = cats.getAdapter().getView(i, null, cats);
            assertEquals(expected.get(i).title, ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("" + expected.get(i).count, ((TextView) row.findViewById(R.id.count)).getText().toString());
        }
        // With the sheet open, back collapses it and shows no quit dialog.
        main.onBackPressed();
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuAboutOpensDialog() throws Exception {
        MainActivity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.nav_abt);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogView && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuMoreOpensPublisherSearchInStore() throws Exception {
        MainActivity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.nav_mor);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:" + main.getString(R.string.publisher), store.getDataString());
    }

    @Test
    public void backShowsQuitDialogWithRateQuitAndBanner() throws Exception {
        MainActivity main = startMain().get();
        main.onBackPressed();
        DialogView quit = (DialogView) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        await(() -> ((ViewGroup) quit.findViewById(R.id.ad_view)).getChildAt(0) instanceof Banner);
        quit.findViewById(R.id.rate_btn).performClick();
        assertEquals("market://details?id=com.elvivik", shadowOf(main).getNextStartedActivity().getDataString());
        quit.findViewById(R.id.quit_btn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fetchErrorShowsDataError() throws Exception {
        int port = server.port();
        // With the server stopped the fetch fails, which shows data_error rather than no_data.
        server.stop();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView noData = (TextView) view(main, R.id.no_data);
            await(() -> noData.getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.data_error), noData.getText().toString());
        } finally {
            server = new DataServer(port, DataServer.CATALOGUE);
        }
    }

    @Test
    public void firstLoadSurvivesAnAnswerWithNoListsAndALeftScreen() throws Exception {
        int port = server.port();
        server.stop();
        CountDownLatch answer = new CountDownLatch(1);
        // Takes the freed port, so the app's requests land here; paths outside /p/ get
        // HttpServer's 404.
        HttpServer bare = HttpServer.create(new InetSocketAddress(port), 0);
        bare.createContext("/p/", ex -> {
            try {
                // Each answer waits on the latch, so the first activity is destroyed while its
                // request is open.
                answer.await();
            } catch (InterruptedException e) {
                return;
            }
            // A 200 answer holding only takedown, with no video or category lists.
            byte[] body = "{\"takedown\":false}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // The default executor runs handlers on one dispatcher thread, where the second request
        // would wait behind the blocked first. The cached pool lets both wait at once.
        bare.setExecutor(Executors.newCachedThreadPool());
        bare.start();
        try {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Releases both answers: one to the destroyed activity, one to the new one.
            answer.countDown();
            TextView noData = (TextView) view(main, R.id.no_data);
            await(() -> noData.getVisibility() == View.VISIBLE);
            // A further second checks that a late answer does not change the message.
            settle(1000);
            assertEquals(main.getString(R.string.no_data), noData.getText().toString());
        } finally {
            bare.stop(0);
            server = new DataServer(port, DataServer.CATALOGUE);
        }
    }

    private static List<String> titles(List<DataSet.Video> videos) {
        List<String> titles = new ArrayList<>();
        for (DataSet.Video v : videos) titles.add(v.title);
        return titles;
    }
}
