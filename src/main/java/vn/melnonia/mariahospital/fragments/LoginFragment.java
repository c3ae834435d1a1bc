/*
 * Login screen for patients, with a switch between patient and member panels, a branch picker
 * dialog and a guest entry. onCreateView restores the last name and branch from storage and opens
 * the patient panel. attemptLogin validates the form and sends the name, padded patient number,
 * branch and push token. On a "200" result it stores the login details, including the branch and
 * guest flag HomeFragment later reads, before calling LoginActivity.enterApp. The branch picker
 * reports back through onLoginItemSelected, which updates both the label and branchId.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;

import retrofit.Retrofit;
import retrofit.Callback;
import retrofit.Response;

import app.model.BranchInfo;
import app.model.ContactResponse;
import app.alert.fragment.BaseFragment;
import app.api.ApiClient;
import app.map.SettingsStore;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.dialogs.LoginDialogFragment;

public class LoginFragment extends BaseFragment implements View.OnClickListener, LoginDialogFragment.ItemSelectListener {

    @BindView(R.id.login_member_btn) public Button btn_switch_member;
    @BindView(R.id.login_patient_btn) public Button btn_switch_patient;
    @BindView(R.id.login_member_layer) public LinearLayout layout_member;
    @BindView(R.id.login_patient_layer) public LinearLayout layout_patient;
    @BindView(R.id.login_btn) public Button btn_login;
    @BindView(R.id.login_branch) public TextView tv_patient_branch_name;
    @BindView(R.id.login_patient_name) public EditText et_patient_name;
    @BindView(R.id.login_patient_number) public EditText et_patient_number;
    @BindView(R.id.login_guest_btn) public Button guest_login;

    /**
     * 0 means no branch has been chosen, and attemptLogin refuses to send while it is 0. The value
     * is set from storage in onCreateView or from the dialog through setBranch.
     */
    public long branchId = 0L;

    /**
     * Names the two panels; in this file it is referenced only by showPatientLogin and
     * showMemberLogin.
     */
    public enum LoginMode {
        PATIENT,
        MEMBER
    }

    /**
     * Registers this fragment as the click listener for both panel switches, the login button, the
     * branch label and the guest button, all dispatched by onClick.
     */
    @Override
    public void initViews() {
        btn_switch_member.setOnClickListener(this);
        btn_switch_patient.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_patient_branch_name.setOnClickListener(this);
        guest_login.setOnClickListener(this);
    }

    @Override public boolean isBackAllowed() {
        ((BaseActivity) getActivity()).showLogoutDialog();
        return true;
    }

    public final void showPatientLogin() {
        // The selected mode is evaluated but not kept
        LoginMode.PATIENT.ordinal();
        // The active tab gets the highlighted background, and resource 0 removes the other tab's
        // background entirely.
        btn_switch_patient.setBackgroundResource(R.drawable.shape_login_btn_active);
        btn_switch_member.setBackgroundResource(0);
        // setTextAppearance(int) was added in API 23 and older versions need the Context overload,
        // so both branches apply the same two styles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btn_switch_patient.setTextAppearance(R.style.LoginLayoutBtnTextActivedStyle);
            btn_switch_member.setTextAppearance(R.style.LoginLayoutBtnTextDefaultStyle);
        } else {
            btn_switch_patient.setTextAppearance(getContext(), R.style.LoginLayoutBtnTextActivedStyle);
            btn_switch_member.setTextAppearance(getContext(), R.style.LoginLayoutBtnTextDefaultStyle);
        }
        layout_patient.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the hidden panel occupying its space in the layout.
        layout_member.setVisibility(View.INVISIBLE);
    }

    public final void showMemberLogin() {
        // The selected mode is evaluated but not kept
        LoginMode.MEMBER.ordinal();
        btn_switch_patient.setBackgroundResource(0);
        btn_switch_member.setBackgroundResource(R.drawable.shape_login_btn_active);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btn_switch_patient.setTextAppearance(R.style.LoginLayoutBtnTextDefaultStyle);
            btn_switch_member.setTextAppearance(R.style.LoginLayoutBtnTextActivedStyle);
        } else {
            btn_switch_patient.setTextAppearance(getContext(), R.style.LoginLayoutBtnTextDefaultStyle);
            btn_switch_member.setTextAppearance(getContext(), R.style.LoginLayoutBtnTextActivedStyle);
        }
        layout_patient.setVisibility(View.INVISIBLE);
        layout_member.setVisibility(View.VISIBLE);
    }

    public final void attemptLogin() {
        // Validation fails silently. With no branch, or with a name or number that is empty after
        // trimming (for example "   "), the method returns without a message or a request.
        if (branchId == 0 || et_patient_name.getText().toString().trim().equals("")
                || et_patient_number.getText().toString().trim().equals("")) {
            return;
        }
        showProgress(true);
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        // The padded number is final so the callback stores exactly the value that was sent. The
        // name is sent untrimmed, although it was checked in trimmed form.
        final String patient_number = padToEightDigits(et_patient_number.getText().toString());

        ApiClient.getApi(getActivity())
                .login(et_patient_name.getText().toString(), patient_number, branchId,
                        fcmToken, BaseActivity.defaultFlag)
                .enqueue(new Callback<ContactResponse>() {
                    @Override
                    public void onResponse(Response<ContactResponse> response, Retrofit call) {
                        // A missing body goes through onFailure so the progress indicator is still
                        // hidden.
                        if (response.body() == null) {
                            onFailure(null);
                            return;
                        }
                        showProgress(false);
                        // Non-"200" codes only hide the progress and leave the form as it was.
                        if (response.body().getResultCode().equals("200")) {
                            SettingsStore settingsStore = MariaHospitalApplication.getInstance().getStorage();
                            settingsStore.putString("Login patient number", patient_number);
                            settingsStore.putString("Login patient name",
                                    et_patient_name.getText().toString());
                            settingsStore.putString("Login hospital name",
                                    response.body().getContact().getTitle());
                            settingsStore.putString("Login hospital phone",
                                    response.body().getContact().getTelephone());
                            // The stored branch and the cleared guest flag are the values
                            // HomeFragment reads to choose pregnancy mode and to allow every
                            // section.
                            settingsStore.putLong("Login patient's branch", branchId);
                            settingsStore.putBoolean("Guest is using app", false);
                            ((LoginActivity)getActivity()).enterApp();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showProgress(false);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, rootView);
        SettingsStore settingsStore = MariaHospitalApplication.getInstance().getStorage();
        // A null default leaves the name field empty when no login has been stored.
        et_patient_name.setText(settingsStore.getString("Login patient name", null));
        branchId = settingsStore.getLong("Login patient's branch", 0L);
        // Finds the display name for the restored branch. If no BranchInfo matches, as with the
        // default 0, the label keeps its layout text.
        for (BranchInfo info : ((BaseActivity) getActivity()).getItems()) {
            if (info.getSeq() == branchId) {
                tv_patient_branch_name.setText(info.getName());
                break;
            }
        }
        // The patient panel is always the starting one; focus and the soft keyboard then go to the
        // patient number field.
        showPatientLogin();
        et_patient_number.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return rootView;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    public static long getBranchId(LoginFragment loginFragment) {
        return loginFragment.branchId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_member_btn :
                showMemberLogin();
                break;
            case R.id.login_patient_btn :
                showPatientLogin();
                break;
            case R.id.login_branch :
                // The label's window position, its width and its current text are passed to the
                // dialog under these keys. This fragment is set as the dialog's target with
                // request code 1.
                int[] location = new int[2];
                v.getLocationInWindow(location);
                LoginDialogFragment dialogFragment = LoginDialogFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putIntArray("dialog's location", location);
                bundle.putInt("dialog's witdh", v.getWidth());
                TextView textView = (TextView) v;
                bundle.putString("dialog's default text", textView.getText().toString());
                dialogFragment.setTargetFragment(this, 1);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
            case R.id.login_btn :
                attemptLogin();
                break;
            case R.id.login_guest_btn:
                ((LoginActivity)getActivity()).continueAsGuest();
                break;
        }
    }

    @Override
    public void onLoginItemSelected(BranchInfo info) {
        setBranch(info);
    }

    /**
     * Keeps the visible branch name and branchId in step, both taken from the same BranchInfo.
     */
    public void setBranch(BranchInfo info) {
        tv_patient_branch_name.setText(info.getName());
        branchId = info.getSeq();
    }
}
