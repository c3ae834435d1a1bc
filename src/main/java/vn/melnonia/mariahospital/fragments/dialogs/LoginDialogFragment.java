package vn.melnonia.mariahospital.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.adapters.QuestionAdapter;
import app.model.BranchInfo;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;

/**
 * Dialog listing the branches, placed at a screen location passed in the arguments. The chosen
 * BranchInfo goes to the ItemSelectListener.
 */
public class LoginDialogFragment extends DialogFragment implements View.OnClickListener {
    public QuestionAdapter adapter;

    @BindView(R.id.dialog_login_listview)
    public ListView lv;

    @BindView(R.id.dialog_login_defaul_text)
    public TextView patientHouse;

    /**
     * create a new instance of this dialog
     */
    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    /**
     * a interface for selecting item in dialog
     * implemented by the target fragment
     * called from onItemClick()
     */
    public interface ItemSelectListener {
        public void onLoginItemSelected(BranchInfo branchInfo);
    }

    public List<BranchInfo> items;

    /**
     * get the status bar's pixel height
     * to move dialog window down from top of screen to the status bar's height
     */
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when no such resource exists. The height then stays 0 and no
        // offset is applied.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    public LoginDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_login, container, false);
        ButterKnife.bind(this, v);

        //location on screen passed in the arguments
        int[] location = getArguments().getIntArray("dialog's location");
        //width passed in the arguments
        int listIconWidth = getArguments().getInt("dialog's witdh");
        //get and format this window
        Window w = getDialog().getWindow();
        w.requestFeature(Window.FEATURE_NO_TITLE);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width key is spelled "dialog's witdh", and callers must use that exact spelling. A
        // missing key gives a width of 0.
        w.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = w.getAttributes();
        //set top-left coordinates of the window to the passed location
        params.x = location[0];
        // The location array needs at least two entries. For example, a y of 300 with a 72 px
        // status bar gives params.y 228.
        params.y = location[1] - getStatusBarHeight();
        w.setAttributes(params);

        //make patientHouse's width match the passed width
        ViewGroup.LayoutParams houseParams = patientHouse.getLayoutParams();
        houseParams.width = listIconWidth;
        patientHouse.setLayoutParams(houseParams);

        //get a copy of the branch list and remove one branch from it
        items = new ArrayList<>(((BaseActivity) getActivity()).getItems());
        // List.remove(Object) drops only the first element that BranchInfo.equals matches. If none
        // matches, the list is unchanged.
        items.remove(new BranchInfo(10,"샘플지점","1 Example Street, Sample City",null));

        //format ListView
        adapter = new QuestionAdapter(getActivity(), items);
        ViewGroup.LayoutParams listParams = lv.getLayoutParams();
        listParams.width = listIconWidth;
        lv.setLayoutParams(listParams);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> ad, View view, int position, long id) {
                //ignore clicks while the fragment is not added
                if(!isAdded()) return;

                BranchInfo info = (BranchInfo) ad.getItemAtPosition(position);

                dismiss();

                // The cast needs getTargetFragment() to implement ItemSelectListener, otherwise it throws
                // ClassCastException.
                ItemSelectListener listener = (ItemSelectListener) getTargetFragment();
                //pass branch info to listener
                listener.onLoginItemSelected(info);
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
