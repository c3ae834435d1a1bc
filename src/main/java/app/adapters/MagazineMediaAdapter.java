/*
 * Fills a list of magazine media rows, each with a title and a 172 by 172 thumbnail that Picasso
 * loads from a fixed thumbnail base URL plus the item's thumbnail name. setMediaItems swaps in the
 * list and refreshes the view. getView reuses a MediaViewHolder tagged on the row and shows the
 * err404 drawable when the thumbnail request cannot be built or the download fails.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.List;

import app.model.MediaListResponse;

import vn.melnonia.mariahospital.R;

public class MagazineMediaAdapter extends BaseAdapter {

    public final Context context;
    public List<MediaListResponse.Media> mediaItems;
    /**
     * Shared by all rows: it is reset for every row in getView, then set either by that row's
     * catch block or by a load's error callback.
     */
    public boolean loadFailed;

    public MagazineMediaAdapter(Context ctx, int magazineId){

        context = ctx;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

    }

    public void setMediaItems(List<MediaListResponse.Media> mediaItems) {
        this.mediaItems = mediaItems;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No rows are shown until setMediaItems has supplied a list.
        return mediaItems == null ? 0 : mediaItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null check, so a list must already be set.
        return mediaItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MediaViewHolder  holder;

        if(convertView == null){

            holder = new MediaViewHolder();

            convertView = LayoutInflater.from(context).inflate( R.layout.item_magazine_media, null);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.magazine_media_thumb);
            holder.titleView = (TextView) convertView.findViewById(R.id.magazie_media_title);

            convertView.setTag(holder);

        }else{
            holder = (MediaViewHolder) convertView.getTag();
        }

        final MediaListResponse.Media media = mediaItems.get(position);

        holder.titleView.setText(media.getTitle());

        final String url = "https://media.clinic.example/contents/magazine/thumbnail/"+media.getThumbnail();

        loadFailed = false;
        try {

            // An IllegalArgumentException while building or starting this request is caught below
            // and turns into the error image.
            RequestCreator request = Picasso.with(context).load(url);
            // Picasso decodes the image at 172 by 172 pixels instead of its full size.
            request.resize(172,172);
            request.into(holder.thumbView,
                            //Callback for error handling
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d("therapy img ok", url);
                                }

                                @Override
                                public void onError() {
                                    // This runs only when the download finishes, after the
                                    // loadFailed check in getView has already passed. It therefore
                                    // sets the error image on this row's holder directly.
                                    loadFailed = true;
                                    Log.e("therapy img bad", url);
                                    holder.thumbView.setImageResource(R.drawable.err404);

                                }
                            }
                    );
        }catch (IllegalArgumentException ex){
            loadFailed = true;
        }

        // loadFailed is cleared for each row, so only a row whose load could not start gets err404
        // here; a failed download gets it in onError.
        if(loadFailed){
            holder.thumbView.setImageResource(R.drawable.err404);
        }

     return convertView;
    }

    public class MediaViewHolder{
        public ImageView thumbView;
        public TextView titleView;
    }

}
