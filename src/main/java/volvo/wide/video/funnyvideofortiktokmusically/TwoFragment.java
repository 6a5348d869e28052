/*
 * Shows a plain list of category names fetched from the category API, and opens
 * categoryactivitylist with the tapped row's index. onCreateView creates the ListView and starts
 * loadcategories. That task clears both lists on the main thread and POSTs to getCategories in the
 * background. It fills the names together with the raw category objects, then attaches the adapter
 * back on the main thread. Because the names and the objects are filled in step, the position
 * passed on is also an index into the static cat_ring.
 */
package volvo.wide.video.funnyvideofortiktokmusically;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoFragment extends Fragment {
    /**
     * Static, so it outlives the fragment and is shared: each category's full JSON object, kept in
     * the same order as cat_name, so a list position indexes both.
     */
    public static ArrayList<Object> cat_ring = new ArrayList<>();
    ArrayList<String> cat_name = new ArrayList<>();
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is passed as is; it is valid in cat_ring only because both lists
                // were filled together.
                startActivity(new Intent(getActivity(), categoryactivitylist.class).putExtra("position", position));
            }
        });
        new loadcategories().execute();
        return listView;
    }

    @SuppressLint("StaticFieldLeak")
    private class loadcategories extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before each request, so recreating the fragment refills the lists instead of
            // appending a second copy of every category.
            cat_ring.clear();
            cat_name.clear();
        }

        @Override
        public String doInBackground(String... strings) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("http://api.mytinyphone.com/getCategories");
            try {
                HttpResponse response = httpClient.execute(httpPost);
                // Expects a JSON object with a categories array of objects carrying catName. A
                // body that is not JSON, or a missing key, throws JSONException and keeps only the
                // rows added before the failure.
                JSONArray categories = new JSONObject(EntityUtils.toString(response.getEntity()).trim()).getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    // The lists grow on the background thread; the adapter is not attached until
                    // onPostExecute, so the view never shows them mid-fill.
                    cat_name.add(category.getString("catName"));
                    cat_ring.add(category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after doInBackground; the adapter wraps cat_name itself, so
            // rows appear in the same order as cat_ring.
            listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, cat_name));
        }
    }
}
