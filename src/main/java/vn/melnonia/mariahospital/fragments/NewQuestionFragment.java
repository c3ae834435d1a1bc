/*
 * Lets the user compose and post a question through the API. onCreateView binds the form and
 * starts loadTypes, which fills serverTypes from the first entry of the doctor list. Tapping
 * either select box records which one in selectedBox and opens NewQuestionDialogFragment with a
 * list, and selectValue writes a chosen text into the box that selectedBox names. The post button
 * checks that a doctor, title, content and type are all present before submitQuestion sends them,
 * and a "200" reply pops this fragment off the back stack.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Arrays;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.api.ApiClient;
import app.alert.fragment.BaseFragment;
import app.model.BaseResponse;
import app.model.MapListResponse;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.fragments.dialogs.NewQuestionDialogFragment;

public class NewQuestionFragment extends BaseFragment {

    @BindView(R.id.new_question_post)
    public Button post;
    @BindView(R.id.new_question_select_box)
    public TextView select_box;
    @BindView(R.id.new_question_title)
    public EditText title;
    @BindView(R.id.new_question_content)
    public EditText content;
    @BindView(R.id.new_question_select_box_2)
    public TextView select_box_2;

    /**
     * Empty until a box-1 choice arrives through selectValue; the post button refuses to submit
     * while it is empty.
     */
    public String   selectedDoctor = "";
    /**
     * Either 1 or 2, set in onClick before a dialog opens, so that selectValue knows which box the
     * chosen value belongs to.
     */
    public int      selectedBox    = 1;
    /**
     * Null until loadTypes gets a "200" reply, and the first select box ignores taps until then.
     */
    public String[] serverTypes;
    /**
     * -1 means no type has been chosen yet; otherwise it is the 1-based position of the choice in
     * defaultTypes.
     */
    public int selectedTypeId = -1;
    /**
     * Fixed list shown by the second box; its order decides the ids 1 to 3 sent as the type.
     */
    public String[] defaultTypes = new String[]{
            "시험관 아기"
            , "인공 수정"
            , "기타"
    };

    public static NewQuestionFragment newInstance() {
        return new NewQuestionFragment();
    }

    /**
     * Sends the first box's text, not selectedDoctor; after a box-1 choice the two hold the same
     * value, because selectValue sets both.
     */
    public final void submitQuestion() {
        showProgress(true);
        ApiClient.getApi(getActivity()).postQuestion(select_box.getText().toString(),
                title.getText().toString(),
                content.getText().toString(),
                this.selectedTypeId
        ).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> result, Retrofit call) {
                // A missing body is treated like a network failure, so the progress indicator is
                // still hidden.
                if (result.body() == null) {
                    onFailure(null);
                    return;
                }
                showProgress(false);
                // Logs the request URL of the response for debugging.
                Log.d("new question posting", String.valueOf(result.raw().request().url()));
                String code = result.body().getResultCode();
                // Only a "200" result code goes on to popBackStack(). Any other code, or a failure, just
                // hides the progress indicator and keeps the form as it is.
                if (code.equals("200")) {
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showProgress(false);

            }
        });
    }


    /**
     * The anchor must be a TextView, because its current text is passed as the dialog's default.
     * Its window position and width go into the same bundle under the keys below.
     */
    public void showSelectDialog(View anchor, int box) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        NewQuestionDialogFragment dialog = NewQuestionDialogFragment.newInstance();
        Bundle b = new Bundle();
        b.putIntArray("dialog's location", location);
        b.putInt("dialog's witdh", anchor.getWidth());
        b.putString("dialog's default text", ((TextView) anchor).getText()
                .toString());
        // Box 1 lists serverTypes, and any other value lists defaultTypes.
        if (box == 1) {
            b.putStringArray("dialog's list", serverTypes);
        }
        else {
            b.putStringArray("dialog's list", defaultTypes);
        }
        dialog.setArguments(b);
        // Setting this fragment as target, with request code 1, gives the dialog a reference back
        // to this fragment.
        dialog.setTargetFragment(this, 1);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    public final void loadTypes() {
        showProgress(true);
        // getDoctorList supplies the choices for the first box.
        ApiClient.getApi(getActivity()).getDoctorList().enqueue(new Callback<MapListResponse>() {
            @Override
            public void onResponse(Response<MapListResponse> result, Retrofit call) {
                if (result.body() == null) {
                    onFailure(null);
                    return;
                }
                showProgress(false);
                String code = result.body().getResultCode();
                // Only the first map in items is read, and only the first of its values; with a
                // HashMap of several entries, the HashMap's iteration order decides which value
                // that is. Example: "A,B,C" becomes {"A", "B", "C"}.
                if (code.equals("200")) {
                    HashMap map = result.body().getItems().get(0);
                    String types = (String)map.values().toArray()[0];
                    serverTypes = types.split(",");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showProgress(false);
            }
        });
    }

    /**
     * Box 2 stores the value's position in defaultTypes plus one, so the second entry gives id 2
     * and a value not in the list gives indexOf -1 and so id 0.
     */
    public void selectValue(String value) {
        if (selectedBox == 1) {
            select_box.setText(value);
            selectedDoctor = value;
        } else {
            int index = Arrays.asList(defaultTypes).indexOf(value);
            selectedTypeId = index +1;
            select_box_2.setText(value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_question, container, false);
        ButterKnife.bind(this, rootView);
        post.setOnClickListener(this);
        select_box.setOnClickListener(this);
        select_box_2.setOnClickListener(this);
        // Returning false leaves the EditText's own touch handling in place.
        content.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                switch (v.getId()) {
                    case R.id.new_question_content:
                        // lets the content field scroll inside the scrolling parent until the touch ends
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // ACTION_MASK strips the pointer index bits so that only the action type
                        // is compared.
                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        boolean focused = v.isFocused();
                        Log.d("edit is focused", focused ? " true" : "false");
                        break;
                }

                return result;

            }
        });
        // Runs on every view creation, so serverTypes is refreshed whenever the form is shown
        // again.
        loadTypes();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_question_select_box:
                // Taps on the first box do nothing until loadTypes has filled serverTypes.
                if (serverTypes != null) {
                    selectedBox = 1;
                    showSelectDialog(v, 1);
                }
                break;
            case R.id.new_question_select_box_2:
                selectedBox = 2;
                showSelectDialog(v, 2);
                break;

            case R.id.new_question_post:

                // Title and content are trimmed, so input of only whitespace counts as empty; each
                // check is logged with its length or the type id before the error dialog appears.
                if (selectedDoctor.length() == 0 || title.getText().toString().trim().length() == 0 || content
                        .getText().toString().trim().length() == 0 || selectedTypeId == -1) {
                    Log.e("DOCTOR",Integer.toString(selectedDoctor.length()));
                    Log.e("TITLE", Integer.toString(title.getText().toString().trim().length()));
                    Log.e("CONTENT", Integer.toString(content.getText().toString().trim().length()));
                    Log.e("TYPE : ", Integer.toString(selectedTypeId));
                    showNetworkErrorDialog(this, "Missing info");
                } else {
                    submitQuestion();
                }
                break;

        }
    }
}
