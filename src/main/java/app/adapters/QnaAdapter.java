/*
 * Shows questions as expandable rows holding the question text and, when replies exist, the
 * answer, both converted from HTML with trailing newlines removed. addItems supplies the data and
 * must run before rows are shown, because it builds the expandedStates list. getView reads that
 * list to restore a recycled row, and the click handler updates it. Expanding and collapsing
 * animate the detail scroll area's height with a HeightAnimation started on rootView, using the
 * detail layout's current height as the open size.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.anim.HeightAnimation;
import app.map.DensityUtil;
import app.model.QuestionListResponse.Question;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.fragments.QnAFragment;

public class QnaAdapter extends BaseAdapter {

	public Context context;
	public View rootView;
	public List<Question> items;
	/**
	 * One flag per item, rebuilt by addItems; true means the row's detail is open.
	 */
	public ArrayList<Boolean> expandedStates;

	public QnaAdapter(Context context, QnAFragment qnAFragment, View rootView) {
		this.context = context;
		this.rootView = rootView;
	}

	@Override
	public int getCount() {
		return (items == null)?0:items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		QnaHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qna, null);
			holder = new QnaHolder();
			holder.qnaLayout = (LinearLayout) convertView.findViewById(R.id.qna_item);
			holder.detailScroll = (ScrollView) convertView.findViewById(R.id.qna_item_detail_holder);
			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.qna_item_detail);
			holder.titleText = (TextView) convertView.findViewById(R.id.qna_item_title);
			holder.dateText = (TextView) convertView.findViewById(R.id.qna_item_date);
			holder.dotImage = (ImageView) convertView.findViewById(R.id.qna_item_dot);
			holder.questionText = (TextView) convertView.findViewById(R.id.qna_q_content);
			holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.qna_a_Holder);
			holder.answerText = (TextView) convertView.findViewById(R.id.qna_a_content);

			convertView.setTag(holder);
		}else{
			holder = (QnaHolder) convertView.getTag();
		}

		Question question = items.get(position);

		// Height and background are restored from expandedStates because a recycled row may still
		// hold another question's state.
		if (expandedStates.get(position) == false) {
			ViewGroup.LayoutParams layoutParams = holder.detailScroll.getLayoutParams();
			layoutParams.height = 0;
			holder.detailScroll.setLayoutParams(layoutParams);
			holder.qnaLayout.setBackgroundResource(R.drawable.bg_qna_item);
			holder.expanded = false;
		} else {
			ViewGroup.LayoutParams layoutParams = holder.detailScroll.getLayoutParams();
			holder.qnaLayout.setBackgroundResource(R.drawable.shape_bg_qna_item_pressed);
			// Copies the detail layout's layout-param height to the scroll area, so an expanded
			// row keeps its open size when it is rebound.
			layoutParams.height = holder.detailLayout.getLayoutParams().height;
			holder.detailScroll.setLayoutParams(layoutParams);
			holder.expanded = true;
		}
		holder.titleText.setText(question.getQuestionTitle());
		// Takes the first ten characters of the write date; a shorter value throws
		// StringIndexOutOfBoundsException.
		String date = question.getQuestionWdate().substring(0, 10);
		holder.dateText.setText("작성일:" + date);
		holder.questionText.setText(trimTrailingNewlines(Html.fromHtml(question.getQuestionContent())));

		holder.answerText.setText(trimTrailingNewlines(Html.fromHtml(question.getAnswerContent())));

		// A reply count of zero shows a gray dot and hides the answer block; any other count shows
		// a red dot and the answer.
		if(question.getReplyCount() == 0){
			holder.dotImage.setImageResource(R.drawable.qna_dot_gray);
			holder.answerLayout.setVisibility(View.GONE);
		}else{
			holder.dotImage.setImageResource(R.drawable.qna_dot_red);
			holder.answerLayout.setVisibility(View.VISIBLE);
		}

		holder.qnaLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Flipping both the holder flag and expandedStates keeps this position's
						// state when the view is recycled.
						holder.expanded = !holder.expanded;
						expandedStates.set(position, holder.expanded);
						if (holder.expanded == true) {
							holder.qnaLayout.setBackgroundResource(R.drawable.shape_bg_qna_item_pressed);
							// The pressed background is set at once, while collapse restores the
							// plain background only when its animation ends.
							expand(holder.detailScroll, holder.detailLayout);
						} else {
							collapse(holder.detailScroll, holder.detailLayout, holder.qnaLayout);
						}
					}
				}
		);
		return convertView;
	}

	public class QnaHolder {
		public LinearLayout qnaLayout;
		public LinearLayout detailLayout;
		public TextView titleText;
		public TextView dateText;
		public ImageView dotImage;
		public ScrollView detailScroll;
		public TextView questionText;
		public LinearLayout answerLayout;
		public TextView answerText;

		public boolean expanded = false;
	}
	@SuppressWarnings("deprecation")
	public final void collapse(final View view, View detailView, final LinearLayout holderlayout) {
		// Zero dp is zero pixels, so the scroll area animates from the detail layout's height down
		// to 0 over 500 ms.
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
				holderlayout.setBackgroundResource(R.drawable.bg_qna_item);
			}
		});
		anim.setDuration(500);
		rootView.startAnimation(anim);
		// The tag records whether the scroll area was last expanded (true) or collapsed (false).
		view.setTag(false);
	}

	@SuppressWarnings("deprecation")
	public final void expand(final View view, View detailView) {
		int defaultheight = DensityUtil.dpToPx(0, context);
		// Animates from 0 to the detail layout's measured height; a detail that has not been laid
		// out yet reports 0.
		Animation anim = new HeightAnimation(defaultheight, detailView.getHeight(), view);
		anim.setDuration(500);
		rootView.startAnimation(anim);
		view.setTag(true);
	}

	/**
	 * Removes newline characters from the end only, so "answer\n\n" becomes "answer" and newlines
	 * inside the text stay. Empty or all-newline input returns empty. Html.fromHtml ends
	 * paragraphs with newlines, which would otherwise add blank space at the bottom of the row.
	 */
	public final CharSequence trimTrailingNewlines(CharSequence s) {
		if (s.length() > 0) {
			while (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
				s = s.subSequence(0, s.length() - 1);
			}
		}
		return s;
	}

	/**
	 * The first call adopts the given list and later calls append to it. expandedStates is rebuilt
	 * for the whole list, so every row, old or new, becomes collapsed.
	 */
	public void addItems(List<Question> items) {
		if (this.items == null) this.items = items;
		else this.items.addAll(items);
		expandedStates = new ArrayList<Boolean>();

		for (int i = 0; i < this.items.size(); i++) {
			expandedStates.add(false);
		}
		notifyDataSetChanged();
	}

}
