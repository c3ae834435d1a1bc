/*
 * Binds a list of Video entries to list rows, reusing each row's views through a MediaHolder kept
 * in the view tag. setItems swaps the list and triggers a redraw. getView fills the text fields,
 * then asks Picasso for a 172 by 172 thumbnail built from a fixed server path plus the video's
 * thumbnail name; on failure the err404 drawable is shown.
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

import java.util.List;

import app.alert.fragment.BaseFragment;
import app.model.VideoListResponse.Video;

import vn.melnonia.mariahospital.R;

public class MediaAdapter extends BaseAdapter {
	/**
	 * A BaseFragment.ServiceType ordinal fixed at construction; it decides whether rows get a
	 * description.
	 */
	public final int category;
	public List<Video> items;
	public Context context;
	/**
	 * Shared by every row: getView clears it on each call, and that call's failure paths set it.
	 */
	public boolean imageFailed;

	public MediaAdapter(Context context, int category) {
		this.context = context;
		this.category = category;
	}

	public void setItems(List<Video> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaHolder holder;
		imageFailed = false;
		if (null == convertView) {
			holder = new MediaHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_theraphy_media, null);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.theraphy_media_thumb);
			holder.titleView = (TextView) convertView.findViewById(R.id.theraphy_media_title);
			holder.durationView = (TextView) convertView.findViewById(R.id.theraphy_media_duration);
			holder.descView = (TextView) convertView.findViewById(R.id.theraphy_media_desc);
			convertView.setTag(holder);
		} else {
			holder = (MediaHolder) convertView.getTag();
		}


		final Video entity = items.get(position);
		holder.titleView.setText(entity.getTitle());
		// For the YOGA ordinal the description view is not written, so it keeps its inflated or
		// recycled text.
		if (category != BaseFragment.ServiceType.YOGA.ordinal())
			holder.descView.setText(entity.getDescription());
		// Splits the runtime seconds into minutes and seconds; 125 gives min 2 and sec 5, shown as
		// "Duration 2 : 5". The label is then hidden.
		int min = (int) (entity.getRuntime() / 60);
		int sec = (int) (entity.getRuntime() - min * 60);
		holder.durationView.setText("Duration " + min + " : " + sec);
		holder.durationView.setVisibility(View.GONE);


		String url = "https://appcms.hospital.example/contents/videos/thumbnail/" + entity.getThumbnail();
		try {
			RequestCreator requestCreator = Picasso.with(context).load(url);
			requestCreator.resize(172, 172);
			requestCreator.into(holder.thumbView, new Callback() {
				@Override
				public void onError() {
					imageFailed = true;
					holder.thumbView.setImageResource(R.drawable.err404);
					Log.e("therapy img bad", url);
				}

				@Override
				public void onSuccess() {
					Log.d("therapy img ok", url);
				}
			});
		} catch (IllegalArgumentException e) {
			// Picasso throws IllegalArgumentException for a request it rejects, such as an empty
			// path; the check below then shows the error image.
			imageFailed = true;
		}

		// Covers only the synchronous failure; an asynchronous load error sets the image inside
		// onError instead.
		if (imageFailed)
			holder.thumbView.setImageResource(R.drawable.err404);

		return convertView;
	}

	public class MediaHolder {
		public ImageView thumbView;
		public TextView titleView;
		public TextView durationView;
		public TextView descView;
	}
}
