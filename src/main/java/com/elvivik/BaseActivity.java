package com.elvivik;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Base for every screen. The statics are shared by all subclasses, so the preference store, the
 * network loader, the interstitial and its counter stay the same when moving between activities.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so subclasses must call super.onCreate before any getData, getDataSet,
     * getList or putData call.
     */
    private static SharedPreferences pref;                                      //Global preference
    private static boolean ads = true;                                          //Ads switch
    // The system property data.url (ending in "/") points the loader at another data server.
    private static Retrofit DataLoader                                          //DataSet loader (interface)
            = new Retrofit.Builder()
            .baseUrl(System.getProperty("data.url", "https://dataserver.example/"))
            .addConverterFactory(GsonConverterFactory.create()).build();
    private static InterstitialAd intersAd;                                     //Interstitial ad
    /**
     * Counts non-back interstitial requests. With the counter%5!=1 rule, the calls made at counter
     * 1, 6, 11 and so on go to StartApp even when the interstitial is loaded.
     */
    private static int counter;                                                 //Inters ad counter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the package name as the file name. Stored JSON strings are keyed by tag, e.g.
        // "favlist".
        pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    /**Open play store to an app, or to a publisher search
     *
     * @param id of the app, or a "pub:" search query
     */
    public void openStore(String id){
        // A "pub:" anywhere in the id selects a store search instead of an app page. The market:
        // scheme is tried first, and the web URL is used only when no app can handle it.
        if(id.contains("pub:")){
            try {
                Uri uri = Uri.parse("market://search?q=" + id);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("http://play.google.com/store/search?q=" + id);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }else{
            try {
                Uri uri = Uri.parse("market://details?id=" + id);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + id);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**Replace current fragment with another one
     *
     * @param frag fragment you want to open
     * @return new fragment
     */
    public Fragment openFragment(Fragment frag){
        // An interstitial is requested only when a different fragment already fills the holder.
        // Opening the first fragment, or reopening the one shown, shows no ad.
        if(getSupportFragmentManager().findFragmentById(R.id.fragment_holder) != null
                && getSupportFragmentManager().findFragmentById(R.id.fragment_holder) != frag){
            showIntersAd(false);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_holder, frag)
                .commit();
        // Returns the argument so callers can open a fragment and keep it in one statement.
        return frag;
    }

    /*
     *
     * Dataset Operation
     *
     * */

    /** Interface for callback when dataset is loaded via network
     *
     */
    public interface DataCallback {
        void onResponse(boolean isSuccess, String json);
    }

    /**
     * POSTs the form field "package" to p/{id} relative to the base URL.
     */
    interface DataService {
        @FormUrlEncoded @POST("p/{id}")
        Call<ResponseBody> request(@Path("id") String token, @Field("package") String packageName);
    }

    /**Access datatset via network
     *
     * @param callback to wait for response
     */
    public void getData(final DataCallback callback){
        DataService service = DataLoader.create(DataService.class);
        Call<ResponseBody> call = service.request(getString(R.string.data_key),
                getPackageName());
        // Runs asynchronously. The callback gets exactly one call: true with the whole body, or
        // false with null on a non-2xx status, a body read error or a network failure.
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call
                    , @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    try {
                        callback.onResponse(true, response.body().string());
                    } catch (IOException e) {
                        callback.onResponse( false,null );
                    }
                } else callback.onResponse(false,null);
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                callback.onResponse(false,null);
            }
        });
    }

    /**Retrieve dataset via last json save
     *
     * @param tag of request
     * @param defVal default values
     * @return json string
     */
    public String getData(String tag, String defVal){
        // Returns defVal when nothing is stored under tag.
        return pref.getString(tag, defVal);
    }

    /**Get dataset via last json save
     *
     * @param tag of reques
     * @param defVal default values
     * @return dataset object
     */
    public DataSet getDataSet(String tag, String defVal){
        // With defVal "{}" and nothing stored, Gson gives a DataSet whose lists are null.
        return new Gson().fromJson(getData(tag, defVal), DataSet.class);
    }

    /**Get dataset via last json save
     *
     * @param tag of request
     * @param defVal default values
     * @return list of videos
     */
    public ArrayList<DataSet.Video> getList(String tag, String defVal){
        return new Gson().fromJson(getData(tag, defVal), DataSet.class).videos;
    }

    /**Add tagged json to preference
     *
     * @param tag of request
     * @param json string to keep
     * @return last json saved
     */
    @SuppressLint("ApplySharedPref")
    public String putData(String tag, String json){
        // commit() writes synchronously, so another activity reading right after sees the new
        // value. The lint warning for it is suppressed. The json is returned unchanged.
        pref.edit().putString(tag, json).commit(); return json;
    }

    /*
     *
     * Ad Operation
     *
     * */

    /**First start for ads operation
     *
     * @param savedInstance of the activity
     */
    public void initAds(Bundle savedInstance){
        if(ads){
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID",
                    new SDKAdPreferences()
                            .setGender(SDKAdPreferences.Gender.FEMALE), true);
            MobileAds.initialize(getApplicationContext(), getString(R.string.ad_appid));
            // Created once per process with the application context, so later activities reuse it
            // instead of building another.
            if(intersAd == null){
                intersAd = new InterstitialAd(getApplicationContext());
                intersAd.setAdUnitId(getString(R.string.ad_inters));
                intersAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Reloads after each close so the next showIntersAd call finds an ad
                        // ready.
                        intersAd.loadAd(new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build());
                    }
                });
                intersAd.loadAd(new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build());
            }
        }
    }

    /**Show Interstitial Ads
     *
     * @param isBackBtn whether called from back button
     */
    public void showIntersAd(boolean isBackBtn){
        if(ads){
            // The back-button path hands over to StartApp and does not advance the counter.
            if(isBackBtn){
                StartAppAd.onBackPressed(getApplicationContext());
            }else{
                if(intersAd!= null && intersAd.isLoaded() && counter%5!=1){
                    intersAd.show();
                }else{
                    // Loads only when neither loading nor loaded, to avoid stacking requests.
                    if(intersAd!= null && !intersAd.isLoading() && !intersAd.isLoaded())
                        intersAd.loadAd(new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build());
                    StartAppAd.showAd(getApplicationContext());
                }
                counter++;
            }
        }
    }

    /**Displaying banner ad to the specified view
     *
     * @param adSize of the ad
     * @param view to place the ad in
     * @return AdView object
     */
    public AdView showBannerAd(AdSize adSize, final View view){
        // Returns the AdView before it has loaded, or null when ads are off. view must be a
        // ViewGroup.
        if(ads){
            final AdView adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.ad_banner));
            adView.setAdSize(adSize);
            adView.loadAd(new AdRequest.Builder().setGender(
                    AdRequest.GENDER_FEMALE).build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Removing before adding keeps a repeated load from adding the same child
                    // twice.
                    if(view!=null) {
                        ((ViewGroup)view).removeView(adView);
                        ((ViewGroup)view).addView(adView);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // On failure a StartApp banner takes the ad's place in the container.
                    if(view!=null) {
                        Banner banner = new Banner(getApplicationContext());
                        ((ViewGroup)view).removeView(banner);
                        ((ViewGroup)view).addView(banner);
                    }
                }
            });
            return adView;
        }
        return null;
    }

    /**Displaying native ad to the specified view
     *
     * @param small if it small size
     * @param view to place the ad in
     * @return AdView object
     */
    public NativeExpressAdView showNativeAd(boolean small, final View view) {
        if(ads){
            final NativeExpressAdView adView;
            // A NativeExpressAdView passed in is configured in place and never re-added. Any other
            // view is treated as a container whose children are replaced.
            if(view instanceof NativeExpressAdView)
                adView = (NativeExpressAdView) view;
            else adView = new NativeExpressAdView(getApplicationContext());
            if(small){
                adView.setAdUnitId(getString(R.string.ad_nativesmall));
                // Full width, 80 dp high for small and 250 dp for large.
                adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
            }else{
                adView.setAdUnitId(getString(R.string.ad_naivelarge));
                adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 250));
            }
            adView.loadAd(new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(view!=null && !(view instanceof NativeExpressAdView)) {
                        ((ViewGroup)view).removeAllViews();
                        ((ViewGroup)view).addView(adView);
                    }
                }
            });
            return adView;
        }else return null;
    }
}
