/*
 * Lists either branch names or fixed question strings in one text-row layout. The constructor used
 * sets the mode, and getCount, getItem and getView branch on it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.model.BranchInfo;

import vn.melnonia.mariahospital.R;

public class QuestionAdapter extends BaseAdapter {

	public enum ListMode {
		BRANCH, NEW_QUESTION
	}

	public Context context;
	public List<BranchInfo> items;
	public String[] questions;
	/**
	 * Ordinal of ListMode, fixed by whichever constructor ran.
	 */
	public int mode;

	public QuestionAdapter(Context context, List<BranchInfo> items) {
		this.context = context;
		this.items = items;
		this.mode = ListMode.BRANCH.ordinal();
	}

	public QuestionAdapter(Context context, String[] questions) {
		this.context = context;
		this.questions = questions;
		this.mode = ListMode.NEW_QUESTION.ordinal();
	}

	@Override
	public int getCount() {
		// In BRANCH mode items must not be null; an empty list counts 0, the same as its size.
		if (mode == ListMode.BRANCH.ordinal())
			return (items.isEmpty() ? 0 : items.size());
		else {
			return (questions == null) ? 0 : questions.length;
		}
	}

	@Override
	public Object getItem(int position) {
		// When the list is empty or questions is null, this returns the Integer 0 rather than an
		// item.
		if (mode == ListMode.BRANCH.ordinal())
			return (items.isEmpty() ? 0 : items.get(position));
		else {
			return (questions == null) ? 0 : questions[position];
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_question, null);
			holder = new QuestionHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.new_question_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (QuestionHolder) convertView.getTag();
		}

		// Both modes share one row layout: BRANCH shows the branch name, and the other mode shows
		// the question string as given.
		if (mode == ListMode.BRANCH.ordinal()) {
			holder.textView.setText(items.get(position).getName());
		} else {
			holder.textView.setText(questions[position]);
		}
		return convertView;
	}

	public class QuestionHolder {
		public TextView textView;
	}
}
