/*
 * Shows board posts as expandable rows whose detail area is a WebView filled with the post's web
 * page. setData must run before rows are shown or addItems is called, because it creates the
 * per-position expandedStates and loadedStates lists that getView and the click handler read and
 * write. Tapping a row flips its stored state. Expanding configures the WebView, fetches the page
 * with OkHttp in loadPage, and once the page finishes animates the detail open through expand;
 * collapsing runs collapse. boardType picks which board URL loadPage builds.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.anim.HeightAnimation;
import app.map.DensityUtil;
import app.model.BoardListResponse.Post;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import vn.melnonia.mariahospital.R;

public class NewsAdapter extends BaseAdapter {
	public Context context;
	public List<Post> items;
	/**
	 * One flag per position, parallel to items, so a row keeps its expansion when its view is
	 * recycled for another position.
	 */
	public ArrayList<Boolean> expandedStates;
	/**
	 * Set to true once a post's page has finished loading in its WebView.
	 */
	public ArrayList<Boolean> loadedStates;
	/**
	 * Ordinal of BoardType; loadPage indexes BoardType.values() with it, so a value outside 0..4
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public int boardType;
	public View parentView;
	
	public enum BoardType {NO, USE, NEWS, PROGRAM, LECTURE}

	public NewsAdapter(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
	}
	@Override
	public int getCount() {
		return (items == null)?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NewsViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.items_maria_news, null);

			holder = new NewsViewHolder();

			holder.holderLayout = (LinearLayout) convertView.findViewById(R.id.item_maria_news_holder);

			holder.topText = (TextView) convertView.findViewById(R.id.item_maria_news_top);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_maria_news_title);
			holder.bottomText = (TextView) convertView.findViewById(R.id.item_maria_news_bot);
			holder.detailScroll = (ScrollView) convertView.findViewById(R.id.item_maria_news_detail_holder);
			holder.detailWeb = (WebView) convertView.findViewById(R.id.item_maria_news_detail);

			convertView.setTag(holder);
		}else{
			holder = (NewsViewHolder) convertView.getTag();
		}

		holder.topText.setText("조회수 : " + items.get(position).getHit());
		holder.titleText.setText(items.get(position).getTitle());

		// Takes the first ten characters of the write date; a wdate shorter than ten characters
		// throws StringIndexOutOfBoundsException.
		holder.bottomText.setText("작성자: " + items.get(position).getWriter() + "   |   " + items.get(position).getWdate().substring(0,10));


		// The row is restored from expandedStates because a recycled view may carry another post's
		// state. Collapsed rows get a zero-height detail area; expanded rows copy the WebView's
		// layout height.
		if (expandedStates.get(position) == false) {
			ViewGroup.LayoutParams layoutParams = holder.detailScroll.getLayoutParams();
			layoutParams.height = 0;
			holder.detailScroll.setLayoutParams(layoutParams);
			holder.holderLayout.setBackgroundResource(R.drawable.bg_news_item_collapsed);
			holder.expanded = false;
		} else {
			ViewGroup.LayoutParams layoutParams = holder.detailScroll.getLayoutParams();
			holder.holderLayout.setBackgroundResource(R.drawable.bg_news_item_expanded);
			layoutParams.height = holder.detailWeb.getLayoutParams().height;
			holder.detailScroll.setLayoutParams(layoutParams);
			holder.expanded = true;
			// The row may hold another post's page, so this post's page is loaded again.
			loadPage(position, holder.detailWeb);
		}

		holder.holderLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Both the holder flag and expandedStates are flipped, so a later getView
						// for this position restores the same state.
						holder.expanded = !holder.expanded;
						expandedStates.set(position, holder.expanded);
						if (holder.expanded == true) {
							setItemBackground(holder.holderLayout, 1);
							holder.detailWeb.getSettings().setJavaScriptEnabled(true);
							holder.detailWeb.getSettings().setUseWideViewPort(true);
							holder.detailWeb.getSettings().setLoadWithOverviewMode(true);
							// The WebView stays hidden, on a nearly transparent background (alpha
							// 1 of 255), until onPageFinished makes it visible.
							holder.detailWeb.setVisibility(View.INVISIBLE);
							holder.detailWeb.setBackgroundColor(Color.argb(1, 0, 0, 0));

							// With caching off, resources the page references are requested from
							// the network rather than the WebView cache.
							holder.detailWeb.getSettings().setAppCacheEnabled(false);
							holder.detailWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

							// Mixed content mode exists from Lollipop on; compatibility mode lets
							// an https page load some http resources.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								holder.detailWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
							}
							holder.detailWeb.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageFinished(WebView view, String url) {
									// Waits 100 ms so the WebView can lay out and report its
									// height before expand reads it through detailView.getHeight().
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											expand(holder.detailScroll, holder.detailWeb);
										}
									}, 100);
									view.setVisibility(View.VISIBLE);
									loadedStates.set(position, true);
								}
							});
							// The client above is set before loading, so onPageFinished fires for
							// this load and triggers the expand animation.
							loadPage(position, holder.detailWeb);
						} else {
							collapse(holder.detailScroll, holder.detailWeb, holder.holderLayout);
						}
					}
				}
		);
		return convertView;
	}

	public class NewsViewHolder {
		public LinearLayout holderLayout;
		public TextView topText;
		public TextView titleText;
		public TextView bottomText;
		public ScrollView detailScroll;
		public WebView detailWeb;

		public boolean expanded = false;
	}

	/**
	 * Requires setData to have run, since items and both state lists must already exist. New posts
	 * start collapsed and unloaded, while earlier flags are kept.
	 */
	public void addItems(List<Post> items) {
		this.items.addAll(items);
		for (int i = 0; i < items.size(); i++) {
			expandedStates.add(false);
			loadedStates.add(false);
		}
		notifyDataSetChanged();
	}

	public final void setItemBackground(View itemView, int state) {
		// Setting a background resource resets the padding, so it is restored afterwards
		int paddingBottom = itemView.getPaddingBottom();
		int paddingTop = itemView.getPaddingTop();
		int paddingRight = itemView.getPaddingRight();
		int paddingLeft = itemView.getPaddingLeft();
		// State 1 selects the expanded background; any other value selects the collapsed one.
		if (state == 1) {
			itemView.setBackgroundResource(R.drawable.bg_news_item_expanded);
		} else {
			itemView.setBackgroundResource(R.drawable.bg_news_item_collapsed);
		}
		itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	@SuppressWarnings("deprecation")
	public final void collapse(final View view, View detailView, final LinearLayout holderlayout) {
		// Zero dp converts to zero pixels, so the scroll area animates from the detail's current
		// height down to 0 over 500 ms.
		int defaultHeight = DensityUtil.dpToPx(0,	context);
		Animation anim = new HeightAnimation(detailView.getHeight(), defaultHeight, view);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// setItemBackground applies the same drawable again but restores the padding that
				// the plain call reset.
				holderlayout.setBackgroundResource(R.drawable.bg_news_item_collapsed);
				setItemBackground(holderlayout, 0);
			}
		});
		anim.setDuration(500);
		parentView.startAnimation(anim);
		// The tag on the scroll view records whether it was last expanded (true) or collapsed
		// (false).
		view.setTag(false);
	}

	@SuppressWarnings("deprecation")
	public final void expand(final View view, View detailView) {
		int defaultheight = DensityUtil.dpToPx(0, context);
		// Reads detailView.getHeight(), so it must run after the WebView has laid out; the click
		// handler defers it 100 ms after onPageFinished.
		Animation anim = new HeightAnimation(defaultheight, detailView.getHeight(), view);
		anim.setDuration(500);
		parentView.startAnimation(anim);
		view.setTag(true);
	}

	public final void loadPage(int position, final WebView webView) {
		String url = null;
		// Maps the board type to a page URL ending in the post's idx; LECTURE gives the
		// openspace10 view, and NO and NEWS both fall to the default openspace2 URL.
		switch (BoardType.values()[boardType]) {
			case USE:
				url = "https://www.hospital.example/app/clinic/board/community_view.asp?code1=openspace1&idx="
						+ items.get(position).getIdx();
				break;
			case PROGRAM:
				url = "https://www.hospital.example/app/simsin/program/program_06_view.asp?idx="
						+ items.get(position).getIdx();
				break;
			case LECTURE:
				url = "https://www.hospital.example/app/clinic/board/community_view.asp?code1=openspace10&idx="
						+ items.get(position).getIdx();
				break;
			default:
				url = "https://www.hospital.example/app/clinic/board/community_view.asp?code1=openspace2&idx="
						+ items.get(position).getIdx();
				break;
		}
		// Each call makes a new client; the request runs asynchronously through enqueueRequest,
		// and the returned Call is not kept.
		OkHttpClient httpClient = new OkHttpClient();
		final String pageUrl = url;
		try {
			enqueueRequest(httpClient, pageUrl, new okhttp3.Callback() {
				// OkHttp runs this callback on a background thread, so the WebView is touched only
				// through a Handler on the main looper.
				@Override
				public void onResponse(okhttp3.Call call, Response response) throws IOException {
					// Unsuccessful responses and network failures leave the WebView showing
					// whatever it had before.
					if (response.isSuccessful()) {
						String html = response.body().string();
						// Strip the page chrome and fit images to the view width
						html += "<script type=\"text/javascript\">\n    $(function(){\n" +
								"$('.two_depth').empty();\n" +
								"$('.container').empty();\n" +
								"$('.footer_wrap').empty();\n" +
								"$('img').attr('style','max-width:100%; height:auto');\n" +
								"    })\n  " + "</script>";
						final String result = html;

						Handler handler = new Handler(context.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Passing pageUrl as base URL lets relative links, images and scripts
								// resolve against the post's own address.
								webView.loadDataWithBaseURL(pageUrl, result, "text/html", "UTF-8", null);
							}
						});
					}
				}

				@Override
				public void onFailure(okhttp3.Call call, IOException e) {
				}
			});
		} catch (IOException e) {
		}
		// Runs right after the request is enqueued, before any response arrives.
		Log.d("Notice url", pageUrl);
	}

	/**
	 * Builds a GET request for url, queues it on the client and returns the Call; the callback
	 * later receives either onResponse or onFailure.
	 */
	public final okhttp3.Call enqueueRequest(OkHttpClient httpClient, String url, okhttp3.Callback callback) throws IOException {

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		okhttp3.Call call = httpClient.newCall(requestBuilder.build());
		call.enqueue(callback);
		return call;
	}

	/**
	 * Replaces the list and the board type, then rebuilds both state lists with one false per
	 * post, so every row starts collapsed. items must not be null.
	 */
	public void setData(List<Post> items, int boardType) {
		this.items = items;
		this.boardType = boardType;
		expandedStates = new ArrayList<Boolean>();
		loadedStates = new ArrayList<Boolean>();
		for (int i = 0; i < items.size(); i++) {
			expandedStates.add(false);
			loadedStates.add(false);
		}
		notifyDataSetChanged();
	}
}
