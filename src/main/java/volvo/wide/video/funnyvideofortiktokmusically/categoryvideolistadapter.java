/*
 * Adapts one mixed list of ringtone JSON objects and native ads to a RecyclerView. getItemViewType
 * tells the two apart by their runtime type, and onCreateViewHolder picks a layout from that type.
 * onBindViewHolder fills in either the title and download count, or the ad's headline.
 */
package volvo.wide.video.funnyvideofortiktokmusically;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

import org.json.JSONObject;

public class categoryvideolistadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int RINGTONE = 0, AD = 1;
    Context context;
    ArrayList<Object> ringtones;

    public categoryvideolistadapter(Context context, ArrayList<Object> ringtones) {
        this.context = context;
        this.ringtones = ringtones;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a UnifiedNativeAd counts as a ringtone, so an element of another
        // type reaches the JSONObject cast in onBindViewHolder and throws ClassCastException
        // there.
        return ringtones.get(position) instanceof UnifiedNativeAd ? AD : RINGTONE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == AD ? android.R.layout.simple_list_item_1 : R.layout.ringtone_row;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // An empty anonymous holder is enough, because each bind looks up its text views by id on
        // the item view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = ringtones.get(position);
        if (item instanceof UnifiedNativeAd) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(((UnifiedNativeAd) item).getHeadline());
        } else {
            // optString gives an empty string for a missing key, so a ringtone without a title
            // shows a blank row instead of throwing.
            JSONObject ringtone = (JSONObject) item;
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(ringtone.optString("title"));
            ((TextView) holder.itemView.findViewById(R.id.downloads)).setText(ringtone.optString("downloads") + " downloads");
        }
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, not copied, so RecyclerView sees changes to it only after
        // the adapter is notified.
        return ringtones.size();
    }
}
