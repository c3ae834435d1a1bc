/*
 * Launch screen that asks the server for the app version as soon as it is created, then acts on
 * the answer. Result code "301" shows the update dialog from BaseActivity, and any other code goes
 * straight to the login screen. A failed call or an empty body shows a network error whose button
 * also goes on to login.
 */
package vn.melnonia.mariahospital.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.model.BaseResponse;
import app.api.ApiClient;
import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

public class IntroActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkVersion();
    }

    public final void checkVersion(){
        Call<BaseResponse> baseResponseApiCall = ApiClient.getApi(this).checkAppVersion();
        baseResponseApiCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit call) {
                BaseResponse baseResponse = response.body();
                // An empty body is handled as a failure, so the user still gets the error dialog
                // with its way on to login.
                if (baseResponse == null) {
                    onFailure(null);
                    return;
                }
                // equals is called on the result code itself, so this line needs a non-null result
                // code.
                if(baseResponse.getResultCode().equals("301")){
                    // Goes through showNetworkError, so the dialog offers the store and exit
                    // buttons and is skipped if an error dialog is already flagged.
                    showNetworkError("301");
                }else{
                    proceedToLogin(IntroActivity.this);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Without an answer the network error is shown; its button goes on to login.
                showStatusDialog(getString(R.string.dialog_network_error_title),
                        getString(R.string.dialog_network_error_subtitle), null,
                        StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(),
                        getString(R.string.dialog_network_error_btn), null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                proceedToLogin(IntroActivity.this);
                            }
                        }, null);
            }
        });
    }

    public final void openLoginActivity(){
        Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Static helper used from the callbacks. openLoginActivity starts LoginActivity and finishes
     * this screen.
     */
    public static void proceedToLogin(final IntroActivity introActivity) {
        introActivity.openLoginActivity();
    }
}
