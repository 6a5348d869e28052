/*
 * Fetches ad settings from a server, keyed by this app's package name, stores them in static
 * fields and then opens MainActivity. refresh_check waits for a network, blocks touches and starts
 * loadconfig. Its background step parses the JSON reply; its UI step either goes straight on when
 * no interstitial key arrived or loads an interstitial first. The interstitial listener opens
 * MainActivity only once, on the first load success or failure, and shows the ad over it. The
 * static fields, mainly ads and mInterstitialAd, are read by other screens later, so this activity
 * has to run before them.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class splashscreen extends AppCompatActivity {
    /**
     * Shared interstitial: viewpager shows it and checks whether it is loaded, and the listener
     * set here reloads it after each close.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Static so that other screens can read them; rewarded is the ad unit id categoryactivitylist
     * uses for native ads.
     */
    public static String interstitial_key, rewarded, image, redirect_url;
    /**
     * Whether an interstitial is expected. It is set false when no key arrives or a load fails,
     * and true again on a later successful load. viewpager uses it to decide whether to wait for
     * the ad.
     */
    public static boolean ads = true;
    private final String TAG = splashscreen.class.getSimpleName();
    ProgressBar spin_kit;
    /**
     * 0 until MainActivity has been opened, then 1; this stops later ad callbacks from opening it
     * again.
     */
    int main_opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        main_opened = 0;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        spin_kit = findViewById(R.id.spin_kit);
        refresh_check();
    }

    public void refresh_check() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network: a dialog that can't be cancelled offers Retry, which reruns this
        // check.
        if (activeNetwork == null) {
            new AlertDialog.Builder(splashscreen.this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Please check your internet connection.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            refresh_check();
                        }
                    }).show().setCancelable(false);
        } else {
            // Touches stay blocked until onPostExecute or an ad callback clears the flag.
            spin_kit.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            new loadconfig().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class loadconfig extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("http://adconfig.example/addmob_admin/api.php");
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The package name is the only form field sent, so the server can pick settings for
            // this app.
            nameValuePairs.add(new BasicNameValuePair("package_name", getApplicationContext().getPackageName()));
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
            if (response != null) {
                HttpEntity entity = response.getEntity();
                String response_str;
                try {
                    // Fields are read in order. If one is missing, the ones after it are not set
                    // by this call; a missing "rewarded", for example, leaves interstitial_key as
                    // it was.
                    response_str = EntityUtils.toString(entity).trim();
                    JSONObject config = new JSONObject(response_str);
                    rewarded = config.getString("rewarded");
                    interstitial_key = config.getString("interstitial_key");
                    image = config.getString("image");
                    redirect_url = config.getString("redirect_url");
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
            // interstitial_key is null here when the request or the parsing failed. The app then
            // carries on without interstitials, and viewpager skips waiting for one. Because the
            // field is static, a key set by an earlier run in the same process survives.
            if (interstitial_key == null) {
                ads = false;
                spin_kit.setVisibility(View.INVISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                startActivity(new Intent(splashscreen.this, MainActivity.class));
                return;
            }
            mInterstitialAd = new InterstitialAd(splashscreen.this);
            mInterstitialAd.setAdUnitId(interstitial_key);

            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    ads = true;
                    // onAdLoaded fires again after each reload in onAdClosed, so this guard lets
                    // only the first success open MainActivity.
                    if (main_opened == 0) {
                        main_opened = 1;
                        spin_kit.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Intent myIntent = new Intent(splashscreen.this, MainActivity.class);
                        // MainActivity is started before the ad is shown, so closing the ad
                        // reveals MainActivity.
                        startActivity(myIntent);
                        mInterstitialAd.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Any failed load, including a reload after the ad is closed, sets ads to
                    // false, which makes viewpager stop waiting.
                    ads = false;
                    if (main_opened == 0) {
                        main_opened = 1;
                        spin_kit.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Intent myIntent = new Intent(splashscreen.this, MainActivity.class);
                        startActivity(myIntent);
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                    Toast.makeText(splashscreen.this, "loading", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdClosed() {
                    splashscreen.this.getSharedPreferences("rate", Context.MODE_PRIVATE);
                    // Reloads so that a fresh interstitial is ready for viewpager; the result of
                    // this load arrives through this same listener.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdClicked() {
                }
            });
            // Starts the first load; the listener above decides what happens next.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
