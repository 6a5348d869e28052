/*
 * Shows an image whose URL comes from the static splashscreen.image, and opens
 * splashscreen.redirect_url in a viewer when that image is tapped. Both fields are read at run
 * time: image when the screen is created, redirect_url at each tap. When image is null no download
 * starts and the view stays empty; when redirect_url is null a tap does nothing. loadimage fetches
 * the bytes off the main thread and sets the decoded bitmap on the main thread.
 */
package volvo.wide.video.funnyvideofortiktokmusically;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class complet extends AppCompatActivity {
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complet);
        image = findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (splashscreen.redirect_url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(splashscreen.redirect_url)));
                }
            }
        });
        if (splashscreen.image != null) {
            new loadimage().execute(splashscreen.image);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class loadimage extends AsyncTask<String, String, Bitmap> {

        @Override
        public Bitmap doInBackground(String... urls) {
            try {
                // A new client for each download; an IOException is only logged and the method
                // falls through to return null.
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(urls[0]));
                byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                // decodeByteArray returns null when the bytes are not a decodable image, such as
                // an error page's text.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap clears the view, so a failed download leaves the image blank.
            image.setImageBitmap(bitmap);
        }
    }
}
