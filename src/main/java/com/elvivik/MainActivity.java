/*
 * Runs the main screen: a bottom navigation that switches among three video list fragments, a
 * hideable bottom sheet listing categories fetched from the network, and a toolbar search that
 * filters the visible list by title. The field fragment holds whichever list was last opened
 * through the navigation, and onResume and the search box both act on it. The back button first
 * closes the sheet, and otherwise shows a quit dialog that carries a banner ad and a rate button.
 */
package com.elvivik;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.elvivik.adapter.CategoryAdapter;
import com.elvivik.extend.DialogView;
import com.elvivik.extend.ListViewEx;
import com.elvivik.fragment.VideoListFragment;

import java.util.ArrayList;

public class MainActivity extends BaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Fragment now on screen, set only by onNavigationItemSelected; it is cast to
     * VideoListFragment wherever it is used.
     */
    private Fragment fragment;
    /**
     * Each tab's fragment is created on its first selection and reused after that, so switching
     * back does not build a new list.
     */
    private Fragment popFragment;
    private Fragment newFragment;
    private Fragment favFragment;
    private CategoryAdapter catAdapter;

    private BottomNavigationView bottomNav;
    private BottomSheetBehavior bottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Bottom navigation
        bottomNav = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(this);
        // Checking the item does not open anything by itself, so the handler is called directly;
        // this shows item 1's fragment and sets fragment before the search box or onResume read
        // it.
        bottomNav.getMenu().getItem(1).setChecked(true);
        onNavigationItemSelected(bottomNav.getMenu().getItem(1));
        //Bottom category sheet
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // A peek height of 0 together with hideable keeps the sheet out of sight until the button
        // expands it.
        bottomSheet.setPeekHeight(0);
        bottomSheet.setHideable(true);
        // The adapter starts empty; loadCategories fills it when the network answer arrives.
        catAdapter = new CategoryAdapter(this, new ArrayList<>());
        final ListViewEx catList = (ListViewEx) findViewById(R.id.list_view);
        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent categoryIntent = new Intent(getApplicationContext(), CategoryActivity.class);
                // The tapped category goes to the category screen as a JSON string under the extra
                // key category.
                categoryIntent.putExtra("category", DataSet.toJson(catAdapter.getItem(position)));
                startActivity(categoryIntent);
            }
        });
        catList.setAdapter(catAdapter);
        //Fab as menu
        FloatingActionButton fabCat = (FloatingActionButton) findViewById(R.id.fab_cat);
        fabCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        loadCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Item 2 is treated as the favorites tab. The player screen can rewrite the stored
        // favlist, so on return the videos argument is refreshed from it before reload.
        if(bottomNav.getMenu().getItem(2).isChecked()){
            fragment.getArguments().putString("videos", getData("favlist", "{}"));
            ((VideoListFragment) fragment).reload();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.topnav, menu);

        MenuItem searchItem = menu.findItem(R.id.nav_src);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter runs on every keystroke; a list whose adapter is still null is
                // skipped. Returning false leaves the search view's default handling in place.
                if(((VideoListFragment)fragment).getAdapter()!=null)
                    ((VideoListFragment)fragment).getAdapter().filterBy("title", newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.nav_abt) {
            DialogView dialogView = new DialogView(this, R.layout.dialog_info, R.style.AppTheme_Dialog, true);
            dialogView.show();
        } else if(id == R.id.nav_mor){
            // The pub: prefix makes openStore run a store search for the publisher instead of
            // opening a single app's page.
            openStore("pub:" + getString(R.string.publisher));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        boolean consumed = true;
        switch(item.getItemId()) {
            case R.id.nav_pop:
                getSupportActionBar().setTitle( R.string.title_pop );
                // The popular list reuses its fragment and switches shuffling on, while the new
                // list switches paging on instead.
                if(popFragment==null) popFragment = VideoListFragment.newInstance();
                ((VideoListFragment)popFragment).setShuffled(true);
                fragment = openFragment( popFragment );
                break;
            case R.id.nav_new:
                getSupportActionBar().setTitle( R.string.title_new );
                if(newFragment==null) newFragment = VideoListFragment.newInstance();
                ((VideoListFragment)newFragment).setPagerEnabled(true);
                fragment = openFragment( newFragment );
                break;
            case R.id.nav_fav:
                getSupportActionBar().setTitle( R.string.title_fav );
                if(favFragment==null)
                    favFragment = VideoListFragment.newInstance();
                // Unlike the other tabs, favorites rebuilds its videos argument from preferences
                // on every selection, using {} when nothing has been stored yet.
                favFragment.getArguments().putString("videos", getData("favlist","{}"));
                fragment = openFragment( favFragment );
                break;
            default:
                // Returning false for an unknown item tells the navigation view not to mark it
                // selected.
                consumed = false;
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // With a peek height of 0, collapsing the sheet hides it completely.
        if(bottomSheet.getState()==BottomSheetBehavior.STATE_EXPANDED)
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else {
            DialogView dv = new DialogView(this,
                    R.layout.dialog_quit, R.style.AppTheme_Dialog, true);
            dv.findViewById(R.id.quit_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quit shows the back-button ad and then calls the inherited back handling
                    // directly, because this class's own onBackPressed would only open the dialog
                    // again.
                    showIntersAd(true);
                    MainActivity.super.onBackPressed();
                }
            });
            dv.findViewById(R.id.rate_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rate opens the store page for this app's own package.
                    openStore(getPackageName());
                }
            });
            // The banner is added into the dialog's ad_view container once it loads.
            showBannerAd(AdSize.MEDIUM_RECTANGLE, dv.findViewById(R.id.ad_view));
            dv.show();
        }
    }

    private void loadCategories() {
        // The sheet lists the dataset's categories; on a failed fetch or an answer without
        // categories it stays as it is.
        getData(new DataCallback() {
            @Override
            public void onResponse(boolean isSuccess, String json) {
                // On a failed fetch categories stays null, so the adapter keeps its current items
                // and is not cleared.
                ArrayList<DataSet.Category> categories = isSuccess ? new Gson().fromJson(json, DataSet.class).categories : null;
                if (categories != null) {
                    catAdapter.clear();
                    catAdapter.addAll(categories);
                }
            }
        });
    }
}
