/*
 * Shows the ringtone list for one category and mixes native ads into it. onCreate reads the
 * category's "catid" from TwoFragment.cat_ring at the index passed in the "position" extra.
 * refresh_check then either shows a retry dialog when there is no active network or starts
 * loadringtones. That task clears six static parallel lists, fills them from the server's
 * "ringtones" array on a background thread, and on the UI thread binds ca_ring to a
 * categoryvideolistadapter before asking for native ads. Ads are spliced into all six lists at the
 * same index, so any change to one list must be made to all of them.
 */
package volvo.wide.video.funnyvideofortiktokmusically;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class categoryactivitylist extends AppCompatActivity {
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    int position;
    ProgressBar spin_kit;
    categoryvideolistadapter ringtoneListAdapter;
    /**
     * Parallel lists: entry i of each describes the same row. They are static, so they outlive
     * this activity, and they are emptied at the start of each load.
     */
    public static ArrayList<String> ca_title = new ArrayList<>();
    public static ArrayList<String> ca_downloadUrl = new ArrayList<>();
    public static ArrayList<String> ca_downloads = new ArrayList<>();
    public static ArrayList<String> ca_id = new ArrayList<>();
    public static ArrayList<String> ca_catname = new ArrayList<>();
    /**
     * Row objects handed to the adapter: one JSONObject per ringtone, with UnifiedNativeAd objects
     * inserted among them once ads arrive.
     */
    public static ArrayList<Object> ca_ring = new ArrayList<>();
    LinearLayout lnr;
    String cat_id;
    private AdLoader adLoader;
    /**
     * Collects ads across listener calls; the whole list is inserted once the loader has finished.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Insertion cursor for ads, moved forward by four per ad; nothing resets it when a new load
     * starts.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categoryactivitylist);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        lnr = findViewById(R.id.lnr);
        spin_kit = findViewById(R.id.spin_kit);
        mRecyclerView = findViewById(R.id.recycler_viewfirst);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // position defaults to 0 when the extra is absent, so the first category is used. If
        // "catid" is missing, cat_id stays null and string concatenation puts the text "null" into
        // the request URL.
        JSONObject category = (JSONObject) TwoFragment.cat_ring.get(position);
        try {
            cat_id = category.getString("catid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refresh_check();
    }

    public void refresh_check() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is connected. Retry reruns this same
        // check, and setCancelable(false) keeps the dialog open until Retry is tapped.
        if (activeNetwork == null) {
            new AlertDialog.Builder(categoryactivitylist.this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Please check your internet connection.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            refresh_check();
                        }
                    }).show().setCancelable(false);
        } else {
            new loadringtones().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class loadringtones extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Touches stay blocked from here until one of the ad callbacks set up in onPostExecute
            // clears the flag; onPostExecute itself never clears it.
            spin_kit.setVisibility(View.VISIBLE);
            lnr.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // removeAll with the list itself as the argument empties it. All six lists are cleared
            // together so their indexes stay aligned.
            ca_title.removeAll(ca_title);
            ca_downloadUrl.removeAll(ca_downloadUrl);
            ca_downloads.removeAll(ca_downloads);
            ca_id.removeAll(ca_id);
            ca_catname.removeAll(ca_catname);
            ca_ring.removeAll(ca_ring);
        }

        @Override
        public String doInBackground(String... strings) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The query parameters travel in the URL and the form body below is empty. Only the
            // first 100 items are asked for.
            HttpPost httpPost = new HttpPost("http://api.mytinyphone.com/getRecentRingtones?start=0&limit=100&categoryId=" + cat_id);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpResponse response = null;
            try {
                response = httpClient.execute(httpPost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the request fails, response stays null and the lists stay empty, so onPostExecute
            // binds an empty adapter.
            if (response != null) {
                HttpEntity entity = response.getEntity();
                String response_str;
                try {
                    response_str = EntityUtils.toString(entity).trim();
                    JSONObject json = new JSONObject(response_str);
                    JSONArray ringtones = json.getJSONArray("ringtones");
                    for (int i = 0; i < ringtones.length(); i++) {
                        JSONObject ringtone = (JSONObject) ringtones.get(i);
                        // Every field is read before any list is touched. An item missing a field
                        // therefore throws before anything is added: earlier items are kept, that
                        // item and all later ones are dropped, and the six lists keep the same
                        // length.
                        String title = ringtone.getString("title");
                        String downloadUrl = ringtone.getString("downloadUrl");
                        String downloads = ringtone.getString("downloads");
                        String id = ringtone.getString("id");
                        String catName = ringtone.getString("catName");
                        ca_title.add(title);
                        ca_downloadUrl.add(downloadUrl);
                        ca_downloads.add(downloads);
                        ca_id.add(id);
                        ca_catname.add(catName);
                        ca_ring.add(ringtone);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Replaces the vertical LinearLayoutManager set in onCreate with a one-column grid.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(categoryactivitylist.this, 1);
            mRecyclerView.setLayoutManager(mLayoutManager);
            ringtoneListAdapter = new categoryvideolistadapter(categoryactivitylist.this, ca_ring);
            mRecyclerView.setAdapter(ringtoneListAdapter);
            // splashscreen.rewarded, filled in by the splash screen's config request, serves as
            // the native ad unit id here.
            AdLoader.Builder builder = new AdLoader.Builder(categoryactivitylist.this, splashscreen.rewarded);
            adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    mNativeAds.add(unifiedNativeAd);
                    // The listener runs once per loaded ad, and isLoading turns false only after
                    // the last requested ad, so all collected ads are inserted in one pass.
                    // Example with 10 ringtones and 5 ads: ads go to indexes 4 and 8, then
                    // min(12,12)=12, then min(16,13)=13, then min(17,14)=14, for 15 rows in all.
                    if (!adLoader.isLoading()) {
                        for (UnifiedNativeAd ad : mNativeAds) {
                            index = Math.min(index + 4, ca_ring.size());
                            // The same index is used in every list, so row i still matches across
                            // all six; the five string lists get the placeholder "ads".
                            ca_title.add(index, "ads");
                            ca_downloadUrl.add(index, "ads");
                            ca_downloads.add(index, "ads");
                            ca_id.add(index, "ads");
                            ca_catname.add(index, "ads");
                            ca_ring.add(index, ad);
                        }
                    }

                    // Runs on every ad callback, including those before the last ad. The list
                    // therefore refreshes, and the spinner and touch block go away, as soon as the
                    // first ad arrives.
                    ringtoneListAdapter.notifyDataSetChanged();

                    spin_kit.setVisibility(View.INVISIBLE);
                    lnr.setVisibility(View.INVISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed ad only unblocks the screen; the ringtones already bound stay on
                    // screen without ads.
                    spin_kit.setVisibility(View.INVISIBLE);
                    lnr.setVisibility(View.INVISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                }
            }).build();

            // Requests up to five native ads; each success calls the listener above.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
    }
}
