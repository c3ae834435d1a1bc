/*
 * Shared base for the app's activities. It wraps the context for custom fonts and hides the soft
 * keyboard when a touch falls outside the focused text field. It also shows status dialogs under
 * the one tag "NoticeDialogTag". Error codes are mapped to a dialog's texts and buttons, and
 * showNetworkError and showDefaultError do nothing while dialogShowing is set, until a button
 * listener clears it. It loads the branch list from the application object at creation, opens the
 * store listing, and finishes the activity on some back presses.
 */
package vn.melnonia.mariahospital.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.FragmentTransaction;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.ArrayList;
import java.util.List;

import app.alert.fragment.BaseFragment;
import app.model.BranchInfo;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.LoginFragment;
import vn.melnonia.mariahospital.fragments.SecureLoginFragment;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

public class BaseActivity extends AppCompatActivity {
    public static int defaultFlag = 1;
    /**
     * Set when showNetworkError or showDefaultError puts up a dialog, and cleared again only by
     * that dialog's button listeners.
     */
    public boolean dialogShowing;
    /**
     * Filled in onCreate from the application's hospital list; getItems returns this same
     * reference.
     */
    public ArrayList<BranchInfo> items;

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped before it is attached, so the Calligraphy wrapper can supply
        // fonts to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Checks only up and move events while an EditText has focus. Views whose class name
        // starts with android.webkit. are left alone.
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText
                && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. For
            // example, raw x 500, view left 20 and the view's screen x 120 give 500 + 20 - 120 =
            // 400, which is then tested against the view's left and right edges.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
                    || y > v.getBottom())
                hideKeyboard(this);
        }
        // The event is always passed on, so hiding the keyboard does not swallow the touch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden for the whole window whichever
     * view has focus. A null activity, window or decor view makes the method do nothing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null
                && activity.getWindow() != null
                && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    0);
        }
    }

    /**
     * The positive button finishes this activity, and the negative button finds the dialog by its
     * tag and dismisses it. This dialog keeps the default cancelable setting, unlike those shown
     * by showStatusDialog and showNetworkError.
     */
    public void showLogoutDialog() {
        String title = getResources().getString(R.string.dialog_logout_title);
        String sub = getResources().getString(R.string.dialog_logout_subtitle);
        String desc = getResources().getString(R.string.dialog_logout_desc);
        String btn = getResources().getString(R.string.dialog_logout_positive_text);
        String negativeBtn = getResources().getString(R.string.dialog_logout_negative_text);

        StatusDialogFragment statusDialogFragment = new StatusDialogFragment(
                title, sub,
                desc, StatusDialogFragment.DialogType.LOGOUT_ALERT.ordinal(),
                btn,
                negativeBtn,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatusDialogFragment dialog =
                                (StatusDialogFragment) getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
                        dialog.dismiss();
                    }
                });
        statusDialogFragment.show(getSupportFragmentManager(), "NoticeDialogTag");
    }

    public List<BranchInfo> getItems() {
        return items;
    }

    public void openStore() {
        final String appPackageName = getPackageName();
        // The first attempt targets the store app directly, using a details URI built from this
        // package name.
        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));

        final PackageManager pm = getPackageManager();
        // Looks through every activity that can open the URI for the one in the
        // com.android.vending package, so the URI opens there rather than in a chooser.
        final List<ResolveInfo> otherApps = pm.queryIntentActivities(intent, 0);
        boolean installed = false;
        for (final ResolveInfo otherApp: otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                installed = true;

                final ActivityInfo otherAppActivity = otherApp.activityInfo;
                final ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name);

                // These flags start the store in its own task, apart from this app's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(componentName);
                startActivity(intent);
                break;
            }
        }
        // When no such activity is found, the same listing is opened as a web page by whatever app
        // handles the https link.
        if (!installed) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        // finishActivity runs in both cases, right after the store is launched.
        finishActivity();
    }

    public void finishActivity() {
        finish();
    }

    public void goToLogin(){
        // Starts the login screen and finishes this one, so back does not return here.
        Intent login = new Intent(BaseActivity.this, LoginActivity.class);
        startActivity(login);
        finish();
    }

    /**
     * Shows a non-cancelable status dialog under the shared tag. Unlike showNetworkError, it
     * neither checks nor sets dialogShowing. It uses show, whose commit is not allowed after the
     * state is saved, instead of commitAllowingStateLoss.
     */
    public void showStatusDialog(String title, String sub, String desc, int type, String positiveText,
                                    String negativeText, View.OnClickListener positiveListener,
                                    View.OnClickListener negativeListener){
        StatusDialogFragment statusDialogFragment = new StatusDialogFragment(
                title, sub,
                desc, type,
                positiveText,
                negativeText,
                positiveListener,
                negativeListener);
        // Closed only by its buttons, so showDefaultError's listener clears dialogShowing.
        statusDialogFragment.setCancelable(false);
        statusDialogFragment.show(getSupportFragmentManager(), "NoticeDialogTag");
    }


    public void showNetworkError(String errorCode) {
        // Looked up before the flag check so that case 1 can tell whether a login fragment is on
        // screen. The cast expects the container to hold a BaseFragment or nothing.
        BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // A call that arrives while a dialog is flagged is dropped, and its error code is never
        // shown.
        if (!dialogShowing) {
            dialogShowing = true;
            String title = "";
            String sub = "";
            String desc = "";

            // Default listener: clears the flag and dismisses the dialog found by its tag.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShowing = false;
                    StatusDialogFragment dialog =
                            (StatusDialogFragment) getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
                    dialog.dismiss();
                }
            };

            // Used only for "103". It clears the flag and goes to login, which finishes this
            // activity.
            View.OnClickListener loginButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShowing = false;
                    goToLogin();
                }
            };

            // First "301" button: dismisses the dialog, then opens the store, which also finishes
            // this activity.
            View.OnClickListener updateButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShowing = false;
                    StatusDialogFragment dialog =
                            (StatusDialogFragment) getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
                    dialog.dismiss();
                    openStore();
                }
            };
            // Second "301" button: dismisses the dialog and finishes the activity.
            View.OnClickListener onNegativeButtonClicked = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShowing = false;
                    StatusDialogFragment dialog =
                            (StatusDialogFragment) getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
                    dialog.dismiss();
                    finishActivity();
                }
            };

            Resources resources = getResources();
            String btn = resources.getString(R.string.dialog_network_error_btn);
            String negativeBtn = resources.getString(R.string.dialog_network_error_btn_negative);

            int subType = -1;
            // errorCode must not be null, because a switch on a null String throws NullPointerException.
            // Unlisted codes keep subType at -1, so a dialog with empty title, sub and desc is
            // still shown.
            switch (errorCode){
                case "103":
                    subType = 0;
                    break;
                case "300":
                    subType = 1;
                    break;
                case "301":
                    subType = 2;
                    break;
                case "401":
                    subType = 3;
                    break;
                case"501":
                    subType = 4;
                    break;
                case"HTTP500":
                    subType = 5;
                    break;
                case"Activity not found":
                    subType = 6;
                    break;
                case "Missing info":
                    subType = 7;
                    break;
            }

            // subType picks the texts. Case 1 fills them only when the current fragment is a
            // LoginFragment or SecureLoginFragment, so elsewhere code "300" keeps empty strings.
            // Cases 0, 2, 3, 4, 6 and 7 use fixed texts written in the code instead of string
            // resources. Cases 5 to 7 set desc to null.
            switch (subType){
                case 0:
                    title = "세션 만료";
                    sub = "로그인 필요한 서비스입니다";
                    desc = "개인정보 보호를 위해 로그아웃되었습니다. 로그인 화면으로 이동합니다.";
                    break;
                case 1:
                    if(currentFragment instanceof LoginFragment || currentFragment instanceof SecureLoginFragment){
                        title = resources.getString(R.string.error_300_login_title);
                        sub = resources.getString(R.string.error_300_login_subtitle);
                        desc = resources.getString(R.string.error_300_login_desc);
                    }
                    break;
                case 2:
                    title = "업데이트 알림";
                    desc = "새 업데이트가 있습니다. 앱을 최신버전으로 업데이트하시겠습니까? “아니오”를 누르시면 앱이 종료됩니다.";
                    sub = "";
                    break;
                case 3:
                    title = "로그인 실패";
                    sub = "인증되지 않은 사용자";
                    desc = "이 기기에서 인증되지 않은 사용자입니다.";
                    break;
                case 4:
                    title = "인증 실패";
                    sub = "사용자 인증에 실패하였습니다.";
                    desc = "입력하신 정보를 다시 확인해 주세요.";
                    break;
                case 5:
                    title = getResources().getString(R.string.dialog_network_error_title);
                    sub = getResources().getString(R.string.dialog_network_error_subtitle);
                    desc = null;
                    break;
                case 6:
                    title = "카카오톡이 설치되어 있지 않습니다.";
                    sub = "해당 기능을 사용하시려면 카카오톡을 설치해주세요.";
                    desc = null;
                    break;
                case 7:
                    title = "상담글 등록 실패";
                    sub = "상담글 등록에 실패하였습니다. \n누락된 항목이 없는지 다시 확인해 주시기 바랍니다";
                    desc = null;
                    break;
            }
            StatusDialogFragment statusDialogFragment;
            // Buttons are chosen by the raw code. "103" has one button that goes to login. "301"
            // has two: the first uses updateButtonListener and opens the store, the second finishes
            // the activity. Every other code gets one button whose listener clears the flag and
            // dismisses the dialog.
            switch (errorCode) {
                case "103":
                    statusDialogFragment = new StatusDialogFragment(
                            title,
                            sub,
                            desc,
                            StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(),
                            btn,
                            null,
                            loginButtonListener,
                            null);
                    break;
                case "301":
                    statusDialogFragment = new StatusDialogFragment(
                            title,
                            sub,
                            desc,
                            StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(),
                            btn,
                            negativeBtn,
                            updateButtonListener,
                            onNegativeButtonClicked);
                    break;
                default:
                    statusDialogFragment = new StatusDialogFragment(
                            title,
                            sub,
                            desc,
                            StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(),
                            btn,
                            null,
                            onClickListener,
                            null);
                    break;
            }
            statusDialogFragment.setCancelable(false);
            // The dialog is added through a transaction committed with state loss allowed. An
            // error that arrives after the activity saved its state therefore still shows instead
            // of throwing, though the dialog is not kept in the saved state.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(statusDialogFragment, "NoticeDialogTag");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the generic network error through showStatusDialog, unless an error dialog is already
     * flagged.
     */
    public void showDefaultError(){
        if(!dialogShowing) {
            showStatusDialog(getResources().getString(R.string.dialog_network_error_title),
                    getResources().getString(R.string.dialog_network_error_subtitle), null,
                    StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(),
                    getResources().getString(R.string.dialog_network_error_btn), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogShowing = false;
                            StatusDialogFragment dialog =
                                    (StatusDialogFragment) getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
                            dialog.dismiss();
                        }
                    }, null
            );
            // Set after showStatusDialog returns. The dialog's one button clears it again.
            dialogShowing = true;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = MariaHospitalApplication.getInstance().getHospitals();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The cast expects a BaseFragment or nothing in the container. If the fragment's
            // isBackAllowed returns true, the key is consumed. Otherwise, when the platform
            // fragment manager, not the support one, has exactly one back stack entry, the
            // activity finishes and the event still goes to super.
            BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (currentFragment != null && currentFragment.isBackAllowed()) {
                return true;
            } else if (getFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
