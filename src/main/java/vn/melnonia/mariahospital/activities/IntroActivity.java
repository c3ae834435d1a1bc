package vn.melnonia.mariahospital.activities;

import android.content.Intent;
import android.os.Bundle;

import app.model.BaseResponse;
import app.api.ApiClient;
import n.e_2;
import n.s;
import n.t;

public class IntroActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkVersion();
    }

    public final void checkVersion(){
        // Result code "301" shows the two-button update dialog. Any other code goes straight to
        // login.
        t<BaseResponse> baseResponseApiCall = ApiClient.getApi(this).getMainApi();
        baseResponseApiCall.I(new e_2<BaseResponse>() {
            @Override
            public void a(s<BaseResponse> response, t call) {
                BaseResponse baseResponse = response.a();
                // getResultCode() must not be null, or calling equals throws NullPointerException.
                if(baseResponse.getResultCode().equals("301")){
                    showNetworkError("301");
                }else{
                    proceedToLogin(IntroActivity.this);
                }
            }

            @Override
            public void b(Throwable t) {

            }
        });
    }

    public final void openLoginActivity(){
        Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes the intro screen, so Back from login does not return to it.
        finish();
    }

    public static void proceedToLogin(final IntroActivity introActivity) {
        introActivity.openLoginActivity();
    }
}
