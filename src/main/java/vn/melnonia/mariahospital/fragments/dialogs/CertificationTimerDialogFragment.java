/*
 * Counts down in a dialog while the user types a numeric auth code, which is sent to
 * registerPatient() with the patient details from the arguments and the push token. A result code
 * equal to "200" closes the dialog, tells the target CertificationFragment and cancels the timer.
 * Any other response, a network failure or unparsable input only marks the field red so the user
 * can retry. The creating and timerRunning flags, shared by the timer, onSaveInstanceState and
 * onResume, move a timeout's dismiss() past a saved state into the next onResume.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;

import androidx.fragment.app.DialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.api.ApiClient;
import app.model.BaseResponse;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;
import vn.melnonia.mariahospital.fragments.CertificationFragment;

/**
 * Dialog that gives 120 seconds to enter an auth number and send it through registerPatient(). Success and
 * timeout both report back to a CertificationFragment.
 */
public class CertificationTimerDialogFragment extends DialogFragment {
    /**
     * Patient details read from the dialog arguments in onCreateView and passed unchanged to
     * registerPatient; an absent string key becomes "" and an absent branch becomes 0.
     */
    public String patientNumber;
    public String patientPhone;
    public long branch;
    public long authNumber;
    public String recommendName;
    public String patientName;

    /**
     * Cancelled by the cancel button and after a successful submit, so onFinish, and with it
     * onCertificationFailed, runs only if neither happens before the time runs out.
     */
    public CountDownTimer countDownTimer;
    /**
     * Cleared by onSaveInstanceState and set again by the next onResume. While it is false, onFinish skips dismiss() and
     * leaves onResume to make that call.
     */
    public boolean creating = true;
    /**
     * True from the first tick until onFinish. onResume reads it to tell whether the countdown ended
     * while creating was false.
     */
    public boolean timerRunning = false;

    @BindView(R.id.dialog_certificate_timer)
    public TextView timer;

    @BindView(R.id.dialog_certificate_error)
    public TextView error;

    @BindView(R.id.dialog_certificate_auth_number)
    public EditText input;

    @BindView(R.id.dialog_certificate_btn)
    public Button btn;

    @BindView(R.id.dialog_certificate_cancel_btn)
    public Button btn_cancel;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle b) {
        View v = layoutInflater.inflate(R.layout.dialog_fragment_certification_timer, vg, false);
        // requestFeature has to run before the dialog's content view is set, which DialogFragment
        // does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside touches don't close the dialog; only the cancel button, the
        // timeout and a successful submit dismiss it.
        setCancelable(false);
        ButterKnife.bind(this, v);

        //get dialog arguments
        Bundle bundle = getArguments();
        patientName = bundle.getString("Certification patient's name", "");
        patientNumber = bundle.getString("Certification patient's number","");
        patientPhone = bundle.getString("Certification patient's phone","");
        branch = bundle.getLong("Certification patient's branch",0);
        authNumber = bundle.getLong("Certification authenticate number", 0);
        // 0 is the default for an absent key, so it means no prefilled code.
        if(authNumber!=0)
            input.setText(""+authNumber);
        recommendName = bundle.getString("Certification recommend name","");

        //create and start timer
        countDownTimer = new CountDownTimer(120000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For 95000 ms left: minute = 1, seconds = (95000 - 60000) / 1000 = 35, shown as
                // "01:35".
                int minute = (int) (millisUntilFinished/60000);
                timerRunning = true;
                timer.setText(String.format("%02d",minute) + ":" +
                        String.format("%02d",(millisUntilFinished-minute*60000)/1000));
            }

            @Override
            public void onFinish() {
                timer.setText("0:0");
                timerRunning = false;

                //dismiss self unless the state has been saved
                if(creating) dismiss();

                //notify the target fragment
                CertificationFragment f = (CertificationFragment) getTargetFragment();
                // The cast needs the target to be a CertificationFragment; it is notified even
                // when dismiss() was deferred to onResume.
                f.onCertificationFailed();
            }
        }.start();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //extract string inside input, parse into long auth number
                    String auth = input.getText().toString();
                    // Empty or non-numeric text, or a number beyond long range, throws
                    // NumberFormatException; leading zeros are lost, so "0042" is sent as 42.
                    long authNum = Long.parseLong(auth);
                    submitCertification(authNum);
                } catch (NumberFormatException e) {
                    //if inputted string cannot be parsed into long
                    //highlight error
                    highlightError();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps onFinish from reporting failure after the user has
                // already closed the dialog.
                countDownTimer.cancel();
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the countdown finished while creating was false, onFinish skipped dismiss(), so the call
        // is made here instead.
        if(!creating && !timerRunning) {
            dismiss();
        }
        // Reset so a timeout while the fragment is resumed dismisses directly from onFinish.
        creating = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // dismiss() commits a fragment transaction, which throws IllegalStateException once state
        // is saved, so onFinish must not call it until onResume sets creating again.
        creating = false;
    }

    public void extractAuthNumber(String extractedInput, String SMS) {
        // Takes the first run of four consecutive digits, e.g. "code 58213" fills "5821"; with no
        // match the field is left unchanged.
        Pattern pattern = Pattern.compile("(\\d{4})");
        Matcher matcher = pattern.matcher(SMS);
        if(matcher.find()) {
            input.setText(matcher.group(1));
        }
    }

    public final void highlightError() {
        error.setVisibility(View.VISIBLE);
        input.setBackgroundResource(R.drawable.border_red_input);
    }

    public void submitCertification(long authNumber) {
        // A null token is only logged; the request is still sent with pushKey null.
        String pushKey = FirebaseInstanceId.getInstance().getToken();
        if(pushKey == null)
            Log.e("Certification push key","not found");

        ApiClient.getApi(getActivity())
                .registerPatient(
                        patientName,
                        patientNumber,
                        patientPhone,
                        branch,
                        authNumber,
                        BaseActivity.defaultFlag,
                        pushKey,
                        recommendName
                ).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit call) {
                // A response without a body is treated as a failure, ending in highlightError as
                // well.
                if (response.body() == null) {
                    onFailure(null);
                    return;
                }

                Log.d("Certificatng url", String.valueOf(response.raw().request().url()));
                if(response.body().getResultCode().equals("200")) {
                    Log.d("Certify result code", response.body().getResultCode().toString());
                    // Cancelling the timer stops its onFinish from also reporting a failure after
                    // success was reported.
                    dismiss();
                    CertificationFragment f = (CertificationFragment) getTargetFragment();
                    f.onCertificationSucceeded();
                    countDownTimer.cancel();
                }
                else {
                    highlightError();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The dialog stays open with the timer running, so the user can correct the code
                // and submit again.
                highlightError();
            }
        });
    }
}
