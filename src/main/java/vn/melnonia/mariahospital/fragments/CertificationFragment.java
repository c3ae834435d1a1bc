/*
 * Registers a patient using a branch, patient number, phone and name, then opens a timer dialog
 * that receives incoming SMS messages. Before that, it makes sure a Firebase messaging token
 * exists. startTokenRefresh starts a refresh service, shows a blocking progress dialog and arms a
 * 10-second timeout. Either the FCM_REFRESH_ACTION broadcast or the timeout then calls
 * showTokenErrorDialog, which offers a retry or an exit only if the token is still null. The SMS
 * and token receivers are registered in onResume and unregistered in onPause, so they only act
 * while the fragment is resumed. Results come back through onCertificationSucceeded and
 * onCertificationFailed; only success moves on to the login activity.
 */
package vn.melnonia.mariahospital.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.api.ApiClient;
import app.alert.fragment.BaseFragment;
import app.model.AuthResponse;
import app.model.BranchInfo;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.fragments.dialogs.CertificationTimerDialogFragment;
import vn.melnonia.mariahospital.fragments.dialogs.LoginDialogFragment;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;
import vn.melnonia.mariahospital.services.FcmTokenRefreshService;

public class CertificationFragment extends BaseFragment implements View.OnClickListener, LoginDialogFragment.ItemSelectListener {
    @BindView(R.id.certificate_patient_number) public EditText patient_number;
    @BindView(R.id.certificate_patient_phone) public EditText patient_phone;
    @BindView(R.id.certificate_recommend_name) public EditText recommend_name;
    @BindView(R.id.certificate_patient_name) public EditText patient_name;
    @BindView(R.id.certificate_btn) public Button btn;

    @BindView(R.id.certificate_branch) public EditText branch_name;
    @BindView(R.id.certificate_guest_btn) public Button guest_login;

    /**
     * The token receiver's filter in onResume uses this action, so a broadcast must carry exactly
     * this string to reach the receiver and cancel the timeout.
     */
    public static String FCM_REFRESH_ACTION = "vn.melnonia.maria.REFRESH_FB_TOKEN_DONE";
    public FCMTokenRefreshReciver reciver = new FCMTokenRefreshReciver();
    /**
     * Assigned only in startTokenRefresh, so showTokenErrorDialog expects a refresh to have been
     * started before it runs.
     */
    public AlertDialog progressDialog;
    /**
     * 0 means no branch is chosen yet. The submit button does nothing until applyBranch stores a
     * nonzero id.
     */
    public long branchId = 0;
    /**
     * Holds the padded number the request was sent with. The timer dialog arguments and the
     * success handler read it from here, so all three use the same value.
     */
    public String certPatientNumber;

    /**
     * A Handler created without a Looper binds to the thread that builds the fragment, so
     * tokenTimeout runs on that thread.
     */
    public Handler timeoutHandler = new Handler();
    /**
     * Posted with a 10000 ms delay by startTokenRefresh. The refresh receiver removes it, so it
     * only fires when no broadcast arrives within that time.
     */
    public Runnable tokenTimeout = new Runnable() {

        @Override
        public void run() {
            //응답 없이 10초가 지났을 때 실행됨.
            showTokenErrorDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_certification, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override public void initViews() {
        // If a token already exists, no refresh starts, no progress dialog is created and no
        // timeout is posted.
        btn.setOnClickListener(this);
        branch_name.setOnClickListener(this);
        guest_login.setOnClickListener(this);

        // 토큰이 아직 없으면 갱신을 시작함.
        if(FirebaseInstanceId.getInstance().getToken() == null)
            startTokenRefresh();
    }

    @Override public void onPause() {
        super.onPause();
        // Must stay paired with the registrations in onResume, because unregistering a receiver
        // that was never registered throws.
        getActivity().unregisterReceiver(smsReceiver);
        getActivity().unregisterReceiver(reciver);
    }

    @Override public void onResume() {
        super.onResume();
        // 리시버 설정
        IntentFilter intentFilter = new IntentFilter();
        // SMS_ACTION is an instance field initialised at construction, so it is already set here
        // even though it is declared further down.
        intentFilter.addAction(SMS_ACTION);
        IntentFilter f = new IntentFilter();
        f.addAction(FCM_REFRESH_ACTION);

        getActivity().registerReceiver(smsReceiver, intentFilter);
        getActivity().registerReceiver(reciver, f);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.certificate_btn:
                // A branch must be chosen and number, phone and name must be non-blank after
                // trimming; otherwise the click is silently ignored. The recommender name is
                // optional.
                if (branchId != 0 && patient_number.getText().toString().trim().length() != 0 &&
                        patient_phone.getText().toString().trim().length() != 0
                        && patient_name.getText().toString().trim().length() != 0)
                    requestAuthentication();
                break;
            case R.id.certificate_guest_btn:
                ((LoginActivity) getActivity()).continueAsGuest();
                break;
            case R.id.certificate_branch:
                // The branch field's window position, width and current text go to the dialog as
                // arguments. The chosen branch returns through onLoginItemSelected because this
                // fragment is set as the dialog's target.
                int[] location = new int[2];
                view.getLocationInWindow(location);

                LoginDialogFragment selectBranchDialog = LoginDialogFragment.newInstance();
                Bundle args = new Bundle();
                args.putIntArray("dialog's location", location);
                args.putInt("dialog's witdh", view.getWidth());
                args.putString("dialog's default text", ((TextView) view).getText().toString());
                selectBranchDialog.setTargetFragment(this, 1);
                selectBranchDialog.setArguments(args);
                selectBranchDialog.show(getActivity().getSupportFragmentManager(), "dialog");

                break;
        }
    }

    @Override public boolean isBackAllowed() {
        return false;
    }

    public final void requestAuthentication() {
        showProgress(true);

        // Stored in the field before the call so that showCertTimer and the success dialog reuse
        // the exact number the server received.
        certPatientNumber = padToEightDigits(patient_number.getText().toString());
        String number = patient_phone.getText().toString();

        ApiClient.getApi(getActivity()).getUserNumber(number, certPatientNumber, branchId, patient_name.getText().toString()).enqueue(new Callback<AuthResponse>() {
            @Override public void onResponse(Response<AuthResponse> response, Retrofit call) {
                // A null body goes through onFailure, so the progress indicator is hidden either
                // way. Network failures show nothing beyond that.
                if (response.body() == null) {
                    onFailure(null);
                    return;
                }
                showProgress(false);

                // Only a "200" result opens the timer, with the auth number the server returned.
                // Any other code shows the failure status dialog.
                if (response.body().getResultCode().equals("200")) {
                    showCertTimer(response.body().getAuthNum());
                } else {
                    showCertFailedDialog();
                }
            }

            @Override public void onFailure(Throwable error) {
                showProgress(false);
            }
        });
    }

    /**
     * Passes every value the timer dialog needs as arguments and sets this fragment as its target
     * so it can report back. The instance is kept in timerDialog so onSmsReceived can forward
     * messages to it.
     */
    public final void showCertTimer(long authNumber) {
        timerDialog = new CertificationTimerDialogFragment();
        Bundle args = new Bundle();

        args.putString("Certification patient's number", certPatientNumber);
        args.putString("Certification patient's phone", patient_phone.getText().toString());
        args.putString("Certification recommend name", recommend_name.getText().toString());
        args.putString("Certification patient's name", patient_name.getText().toString());
        args.putLong("Certification patient's branch", branchId);
        args.putLong("Certification authenticate number", authNumber);

        timerDialog.setArguments(args);
        timerDialog.setTargetFragment(this, 1);

        timerDialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    public final void showTokenErrorDialog() {
        // The timeout and the broadcast can both arrive after the fragment is detached, when
        // getActivity and getString would not work.
        if (!isAdded()) return;

        if(progressDialog.isShowing())
            progressDialog.dismiss();

        // If the token arrived in the meantime, only the progress dialog is dismissed. Otherwise
        // the positive button restarts the refresh and the negative one finishes the activity.
        if (FirebaseInstanceId.getInstance().getToken() == null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("정보를 받아오는데 실패하였습니다. 다시 시도하시겠습니까? \n 아니오를 누르면 앱을 종료합니다. \n 오류가 지속되면 앱을 종류 후 잠시 후 다시 시도해 주시기 바랍니다.")
                    .setPositiveButton(getString(R.string.dialog_logout_positive_text), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startTokenRefresh();
                        }
                    })
                    .setNegativeButton(getString(R.string.dialog_logout_negative_text), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((BaseActivity)getActivity()).finishActivity();
                        }
                    }).show();
        }
    }

    @Override
    public void onLoginItemSelected(BranchInfo branch) {
        // Called by the branch dialog through its target-fragment link once the user picks a
        // branch.
        applyBranch(branch);
    }

    /**
     * Setting a nonzero branchId here is what lets the submit click go through.
     */
    public void applyBranch(BranchInfo branch) {
        branch_name.setText(branch.getBranchName());
        branchId = branch.getBranchId();
    }

    /**
     * Each call opens a new progress dialog and re-arms the 10000 ms timeout, so a retry from the
     * error dialog repeats the whole wait.
     */
    public final void startTokenRefresh() {
        if (!isAdded()) return;

        progressDialog = ProgressDialog.show(getActivity(), null, "서버로부터 정보를 받아오는 중입니다....");

        Intent intent = new Intent(getActivity(), FcmTokenRefreshService.class);
        getActivity().startService(intent);

        IntentFilter intentFilter = new IntentFilter(FCM_REFRESH_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        timeoutHandler.postDelayed(tokenTimeout, 10000);
    }

    public class FCMTokenRefreshReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the same check as the timeout and then removes the pending timeout, so
            // showTokenErrorDialog does not run a second time for the same refresh.
            showTokenErrorDialog();
            /* If the broadcase is called, we have no need to call
             * below CallBackFunction showTokenErrorDialog.
             */
            timeoutHandler.removeCallbacks(tokenTimeout);
        }
    }

    /**
     * Null until the first successful authentication response. Until then, onSmsReceived drops
     * incoming messages.
     */
    public CertificationTimerDialogFragment timerDialog;

    public BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A long SMS can arrive as several parts, and each part is forwarded on its own with
            // its sender.
            for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent))
                onSmsReceived(sms.getOriginatingAddress(), sms.getMessageBody());
        }
    };

    public void onSmsReceived(String sender, String body) {
        if (timerDialog != null)
            timerDialog.extractAuthNumber(sender, body);
    }

    public String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    public void onCertificationSucceeded() {
        showCertSucceededDialog();
    }
    public void onCertificationFailed() {
        showCertFailedDialog();
    }

    /**
     * The button finds the status dialog by the tag "NoticeDialogTag", which must match the tag
     * showStatusDialog shows it under. This failure dialog only closes itself.
     */
    public final void showCertFailedDialog() {
        String title = getResources().getString(R.string.status_dialog_cer_failed_title);
        String subtitle = getResources().getString(R.string.status_dialog_cer_failed_subtitle);
        String desc = getResources().getString(R.string.status_dialog_cer_failed_desc);
        String btn = getResources().getString(R.string.status_dialog_cer_failed_btn);
        showStatusDialog(title, subtitle, desc,
                         StatusDialogFragment.DialogType.CER_FAILED.ordinal(),
                         btn, null, new View.OnClickListener() {
                             @Override public void onClick(View v) {
                                 ((StatusDialogFragment) getFragmentManager().findFragmentByTag("NoticeDialogTag")).dismiss();
                             }
                         }, null);
    }

    /**
     * Unlike the failure dialog, this button also finishes login, passing the chosen branch id and
     * the same padded patient number the request used.
     */
    public final void showCertSucceededDialog() {
        String title = getResources().getString(R.string.status_dialog_cer_succeed_title);
        String subtitle = getResources().getString(R.string.status_dialog_cer_succeed_subtitle);
        String desc = getResources().getString(R.string.status_dialog_cer_succeed_desc);
        String btn = getResources().getString(R.string.status_dialog_cer_succeed_btn);
        showStatusDialog(title, subtitle, desc,
                         StatusDialogFragment.DialogType.CER_SUCCEED.ordinal(),
                         btn, null, new View.OnClickListener() {
                             @Override public void onClick(View v) {
                                 ((StatusDialogFragment) getFragmentManager().findFragmentByTag("NoticeDialogTag")).dismiss();
                                 ((LoginActivity)getActivity()).onLoginSuccess(branchId, certPatientNumber);
                             }
                         }, null);
    }
}
