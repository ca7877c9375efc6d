/*
 * Plays one video that arrives as JSON in the video extra, and lets the user add it to or remove
 * it from the favorites stored under favlist. Related videos from the stored videos dataset are
 * listed below the player, with a header view that shows the title and duration on top. Favorites
 * are read fresh from preferences on every check and written back in full as {"videos":[...]}, the
 * same shape getList parses. Pausing the screen releases every player.
 */
package com.elvivik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.elvivik.extend.PlayerX;
import com.elvivik.fragment.VideoListFragment;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends BaseActivity {

    /**
     * Replaced from the stored "favlist" on each indexOfFavorite call.
     */
    private ArrayList<DataSet.Video> favList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        final DataSet.Video video = new Gson().fromJson(
                getIntent().getStringExtra("video"), DataSet.Video.class);
        /*Set fav button*/
        final FloatingActionButton fav = (FloatingActionButton) findViewById(R.id.fab_fav);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOfFavorite reloads favList first, so the list saved below is the stored
                // list plus this one change.
                int index = indexOfFavorite(video);
                // An index of -1 means the video is not yet a favorite; in both branches the icon
                // is switched to match the new state.
                if(index != -1) {
                    favList.remove(index);
                    Snackbar.make(view, "Succeeded remove from favorite collection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    fav.setImageResource(R.drawable.ic_favorite_border);
                }else {
                    favList.add(video);
                    Snackbar.make(view, "Succeeded add to favorite collection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    fav.setImageResource(R.drawable.ic_favorite);
                }
                // The list is wrapped in a videos object so that getList can read it back as a
                // DataSet.
                putData("favlist", "{\"videos\":"+new Gson().toJson(favList)+"}");
            }
        });
        // The starting icon shows whether this video is already stored.
        if(indexOfFavorite(video) != -1) fav.setImageResource(R.drawable.ic_favorite);
        /*Set player*/
        PlayerX videoView = (PlayerX) findViewById(R.id.video_view);
        videoView.setUp(video.url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, video.title);
        videoView.titleTextView.setVisibility(View.INVISIBLE);
        // The thumbnail is fetched from the video URL with ?img appended, cached on disk and
        // cropped to 900 by 300.
        Glide.with(this).load(video.url+"?img").diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(900, 300)
                .centerCrop().into(videoView.thumbImageView);

        // The app's package name is sent as a request header with the stream.
        Map<String, String> headData = new HashMap<>();
        headData.put("package",getPackageName());
        videoView.headData = headData;
        View headerView = getLayoutInflater().inflate(R.layout.item_player,null);
        // The download button is made visible when the stored dataset has takedown set; the videos
        // key is read with no default.
        if(getDataSet("videos",null).takedown)
            headerView.findViewById(R.id.down_btn).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.down_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extra = new Bundle(); extra.putString("package", getPackageName());
                // Opens the video URL with ?inf appended in a browser, passing the package name as
                // an extra HTTP header through Browser.EXTRA_HEADERS.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video.url+"?inf"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Browser.EXTRA_HEADERS, extra); startActivity(intent);

            }
        });
        ((TextView)headerView.findViewById(R.id.video_title)).setText(video.title);
        ((TextView)headerView.findViewById(R.id.video_info)).setText(video.duration);

        VideoListFragment relVideo = VideoListFragment.newInstance();
        // The related list is the whole stored videos dataset, shuffled, with the player header
        // placed above it.
        relVideo.getArguments().putString("videos", getData("videos", null));
        relVideo.setShuffled(true); relVideo.setHeaderView(headerView);
        openFragment(relVideo);
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player has used the press itself; only otherwise does an
        // interstitial show and the screen close.
        if(!JCVideoPlayer.backPress()) {
            showIntersAd(false);
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Looks the video up by id in a freshly loaded favList. Example: when nothing is stored, "{}"
     * parses to a DataSet whose videos is null, so the method returns -1 and favList keeps its
     * earlier contents, which the click then adds to.
     */
    private int indexOfFavorite(DataSet.Video video){
        if(getList("favlist","{}")!=null){
            favList = getList("favlist","{}");
            for(int i=0; i<favList.size(); i++)
                if(favList.get(i).id.equals(video.id))
                    return i;
            return -1;
        }else return -1;
    }
}
