/*
 * Gathers either web account credentials or a branch, name and patient number, and sends one
 * Retrofit request. On success it either pops back or replaces itself with a result screen.
 * loginType comes from the arguments in onCreateView and drives which layer is shown, what back
 * does and which request onClick sends. The branch comes from a LoginDialogFragment opened by
 * tapping the branch field; it returns through onLoginItemSelected. Until then brancId stays -1,
 * which blocks a patient submit. Every request turns progress on before enqueueing, and turns it
 * off in onResponse or onFailure.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.api.ApiClient;
import app.alert.fragment.BaseFragment;
import app.model.BaseResponse;
import app.model.BranchInfo;
import app.model.HormoneResponse;
import app.model.IvfInfoResponse;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.fragments.dialogs.LoginDialogFragment;

/**
 * Login screen with two modes chosen by loginType. CONSULT shows the account and password layer
 * and calls loginOnline. Other types show branch, name and patient number, then call
 * submitVitroLogin for VITRO and submitSecureLogin for the rest.
 */
public class SecureLoginFragment extends BaseFragment implements LoginDialogFragment.ItemSelectListener {
    @BindView(R.id.secure_login_branch)
    public EditText branch;
    @BindView(R.id.secure_login_patient_name)
    public EditText name;
    @BindView(R.id.secure_login_patient_number)
    public EditText number;
    @BindView(R.id.secure_login_btn)
    public Button btn_login;
    @BindView(R.id.secure_login_home_btn)
    public Button btn_home;
    @BindView(R.id.secure_login_patient_layer)
    public LinearLayout layout_patient;
    @BindView(R.id.secure_login_online_layer)
    public LinearLayout layout_online;
    @BindView(R.id.secure_login_online_account)
    public EditText account;
    @BindView(R.id.secure_login_online_pass)
    public EditText pass;
    /**
     * Sentinel -1 means no branch has been picked yet; onClick refuses the patient login while it
     * holds -1.
     */
    public int brancId = -1;
    /**
     * Holds an AlertType ordinal taken from the "Secure login key" argument; it is compared
     * against CONSULT and VITRO.
     */
    public int loginType;

    public static SecureLoginFragment newInstance() {

        SecureLoginFragment fragment = new SecureLoginFragment();
        return fragment;
    }

    @Override
    public boolean isBackAllowed() {
        // 전문 상담 로그인에서는 backward 누를 시 강제로 main화면으로 이동
        if (loginType == AlertType.CONSULT.ordinal()) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, not just this
            // one.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return super.isBackAllowed();
    }

    /**
     * Sends the raw account and password text. onClick only checks that the trimmed text is
     * non-blank, so surrounding spaces reach the server.
     */
    public final void loginOnline() {
        showProgress(true);
        ApiClient.getApi(getActivity())
                .loginWebUser(account.getText().toString(), pass.getText().toString())
                .enqueue(new Callback<BaseResponse>() {

                    @Override
                    public void onResponse(final Response<BaseResponse> result, Retrofit call) {
                        // A detached fragment or a missing body goes through onFailure, which
                        // hides progress and shows the network error. The isAdded check keeps
                        // getFragmentManager from running on a detached fragment.
                        if (!isAdded() || result.body() == null) {
                            onFailure(null);
                            return;
                        }
                        showProgress(false);
                        Log.d("Online Login url", result.raw().request().url().toString());
                        // A result code other than "200" leaves the screen unchanged; ApiInterceptor
                        // shows the code's dialog (e.g. "501").
                        if (result.body().getResultCode().equals("200")) {
                            // Only result code "200" leaves this screen, by popping it off the
                            // back stack.
                            getFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showProgress(false);
                        showNetworkError();
                    }
                });
    }

    /**
     * Sends the branch id, the patient number passed through padToEightDigits, and the name. An
     * HTTP 500 shows a dialog, a missing body goes to onFailure, and result codes "200" or "501"
     * open MyResultFragment. Any other code leaves the screen as it is.
     */
    public final void submitSecureLogin() {
        showProgress(true);
        ApiClient.getApi(getActivity())
                .getTestResult(brancId, padToEightDigits(number.getText().toString()), name.getText().toString())
                .enqueue(new Callback<HormoneResponse>() {

                    @Override
                    public void onResponse(final Response<HormoneResponse> result, Retrofit call) {
                        showProgress(false);
                        Log.d("Secure login result: ", result.raw().request().url().toString());

                        // A value of 500 from result.code() shows the "HTTP500" dialog and stops
                        // before any result code is read.
                        if(result.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                            showNetworkErrorDialog(SecureLoginFragment.this, "HTTP500");
                            return;
                        }
                        // A response without a body takes the same path as a transport failure.
                        if (result.body() == null) {
                            onFailure(null);
                            return;
                        }
                        // Both codes open the result screen; the code itself goes into the bundle,
                        // so the next screen receives which one it was.
                        if (result.body().getResultCode().equals("200") ||
                                result.body().getResultCode().equals("501")) {
                            MyResultFragment fragment = MyResultFragment.newInstance();
                            Bundle bundle = new Bundle();
                            bundle.putString("Secure response's result code", result.body().getResultCode());
                            bundle.putSerializable("Secure data for MyResultFragment", result.body().getHormone());
                            fragment.setArguments(bundle);
                            replaceFragment(getActivity(), fragment);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showProgress(false);
                        showNetworkError();
                    }
                });
    }

    /**
     * Same flow as submitSecureLogin, but it calls getIvfInfo and hands the IVF info to
     * AlertVitroFragment under its own bundle key.
     */
    public final void submitVitroLogin() {
        showProgress(true);
        ApiClient.getApi(getActivity())
                .getIvfInfo(brancId, padToEightDigits(number.getText().toString()), name.getText().toString())
                .enqueue(new Callback<IvfInfoResponse>() {

                    @Override
                    public void onResponse(final Response<IvfInfoResponse> result, Retrofit call) {
                        showProgress(false);
                        Log.d("Secure login vitro: ", result.raw().request().url().toString());

                        if(result.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                            showNetworkErrorDialog(SecureLoginFragment.this, "HTTP500");
                            return;
                        }
                        if (result.body() == null) {
                            onFailure(null);
                            return;
                        }
                        // As in submitSecureLogin, only "200" and "501" move on; any other code
                        // keeps this screen.
                        if (result.body().getResultCode().equals("200") ||
                                result.body().getResultCode().equals("501")) {
                            AlertVitroFragment fragment = AlertVitroFragment.newInstance();
                            Bundle bundle = new Bundle();
                            bundle.putString("Secure response's result code", result.body().getResultCode());
                            bundle.putSerializable("Secure data for AlertVitroFragment", result.body().getIvfInfo());
                            fragment.setArguments(bundle);
                            replaceFragment(getActivity(), fragment);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showProgress(false);
                        showNetworkError();
                    }
                });
    }

    public int getLoginType() {
        return loginType;
    }

    @Override
    public void onLoginItemSelected(BranchInfo branchInfo) {
        branch.setText(branchInfo.getName());
        brancId = branchInfo.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_secure_login, container, false);
        // Bundle.getInt returns 0 when the key is absent, which is the first AlertType ordinal.
        loginType = getArguments().getInt("Secure login key");
        navigateToTab(2);
        // The fields are null until this bind, so the visibility changes below must come after it.
        ButterKnife.bind(this, rootView);
        // Only one of the two layers is made visible, matching the fields that onClick validates
        // for this loginType.
        if(loginType == AlertType.CONSULT.ordinal())
            layout_online.setVisibility(View.VISIBLE);
        else
            layout_patient.setVisibility(View.VISIBLE);
        // The patient name and number are cleared on every view creation, so values typed earlier
        // are not shown again.
        name.setText("");
        number.setText("");
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secure_login_branch:
                // The branch field's window position, its width and its current text go to the
                // dialog in its arguments.
                int[] coord = new int[2];
                v.getLocationInWindow(coord);
                LoginDialogFragment fragment = LoginDialogFragment.newInstance();
                Bundle args = new Bundle();
                args.putIntArray("dialog's location", coord);
                args.putInt("dialog's witdh", v.getWidth());
                // The cast holds because the only view with this id is the branch EditText, which
                // is a TextView.
                args.putString("dialog's default text", ((TextView)v).getText().toString());
                // Setting this fragment as the target with request code 1 lets the dialog reach
                // this ItemSelectListener.
                fragment.setTargetFragment(SecureLoginFragment.this, 1);
                fragment.setArguments(args);
                fragment.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
            case R.id.secure_login_btn:
                // Consult mode needs a non-blank account and password; otherwise the tap does
                // nothing. The return stops the patient checks below from running.
                if(loginType == AlertType.CONSULT.ordinal()) {
                    if (!account.getText().toString().trim().equals("") && !pass.getText().toString().trim().equals(""))
                        loginOnline();
                    return;
                }
                // A patient login needs a picked branch and a non-blank name and number; a missing
                // value silently ignores the tap.
                if(brancId == -1 || name.getText().toString().trim().equals("") || number.getText().toString().trim().equals(""))
                    return;
                if(loginType == AlertType.VITRO.ordinal())
                    submitVitroLogin();
                else
                    submitSecureLogin();
                break;
            case R.id.secure_login_home_btn:
                // Remove values left in back stack
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        branch.setOnClickListener(this);
        btn_home.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }
}
