/*
 * Base screen class that swaps fragments into R.id.fragment_container on a back stack and shows
 * the app's status, error and progress dialogs. The static helpers name each back-stack entry with
 * getLevelLabel(), so the level field decides which entries a later addFragment pops. Status
 * dialogs are added to the host activity's support fragment manager under the tag
 * "NoticeDialogTag", and their button listeners find them again by that tag to dismiss them. The
 * dialogShowing flag is shared by showNetworkErrorDialog, showNetworkError and the button
 * listeners, so only one error dialog is up until a button clears the flag. onActivityCreated runs
 * the initViews hook, so subclasses set rootView in onCreateView and wire their views in
 * initViews.
 */
package app.alert.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.model.BranchInfo;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.AlertVitroFragment;
import vn.melnonia.mariahospital.fragments.BranchFragment;
import vn.melnonia.mariahospital.fragments.LoginFragment;
import vn.melnonia.mariahospital.fragments.MariaNewsFragment;
import vn.melnonia.mariahospital.fragments.MyResultFragment;
import vn.melnonia.mariahospital.fragments.SecureLoginFragment;
import vn.melnonia.mariahospital.fragments.dialogs.ProgressDialogFrament;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

/**
 * Subclasses override initViews, onClick and isBackAllowed. Because the class implements
 * View.OnClickListener, a subclass can pass itself as a click listener.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    public enum AlertType {
        VITRO,
        RESULT,
        CONSULT
    }

    public enum ServiceType {
        VOID,
        MUSIC,
        YOGA,
        MAGAZINE,
        MEDICAL,
        INJECTION
    }

    /**
     * Set by subclasses in onCreateView and read in initViews. It must be non-null by
     * onActivityCreated.
     */
    public View rootView;
    /**
     * Read when the fragment is pushed: the default 1 gives the back-stack name "Level 1", and
     * fragments that share a level share an entry name.
     */
    public int level = 1;
    /**
     * Set while an error dialog is up. Each of its button listeners sets it back to false.
     */
    public boolean dialogShowing = false;
    /**
     * showProgress(false) dismisses the progress dialog only while this is 0. It starts at 0, and
     * this class never changes it.
     */
    public int activeProgressCount = 0;

    /**
     * Passes isClearing as false, so the back stack is emptied first only when the target is a
     * BranchFragment or a MariaNewsFragment.
     */
    public static void replaceFragment(final FragmentActivity activity, final BaseFragment target) {
        replaceFragmentClearing(activity, target, false);
    }

    public String getLevelLabel() {
        return "Level " + level;
    }

    /**
     * A null activity is silently ignored. For BranchFragment, MariaNewsFragment or isClearing,
     * the loop ends only once getBackStackEntryCount() returns 0. Exceptions from each attempt are
     * swallowed and the attempt is retried.
     */
    public static void replaceFragmentClearing(final FragmentActivity activity, final BaseFragment target, final boolean isClearing) {
        if (activity == null) {
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (target instanceof BranchFragment || target instanceof MariaNewsFragment || isClearing) {
            while (fragmentManager.getBackStackEntryCount() != 0) {
                try {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry in one call. The
                    // loop therefore repeats only when a call leaves entries behind, for example
                    // after it throws.
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception ignored) {
                }
            }
        }
        // Only these two targets also get popBackStackImmediate() before the new transaction.
        if(target instanceof AlertVitroFragment || target instanceof MyResultFragment){
            // This pops just the top entry, so the target takes the current screen's place instead
            // of stacking on it. For example, with entries [Level 1, Level 2], an
            // AlertVitroFragment target pops Level 2 and is then pushed onto [Level 1].
            fragmentManager.popBackStackImmediate();
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes every fragment currently in the container before it adds the target.
        transaction.replace(R.id.fragment_container, target);
        // The entry is named by the target's level at this moment, so setLevel must be called
        // before the fragment is passed in.
        transaction.addToBackStack(target.getLevelLabel());
        // commit only schedules the transaction. Unlike the immediate pops above, it runs later on
        // the main thread.
        transaction.commit();
    }

    /**
     * Unlike replaceFragmentClearing, this makes a single attempt instead of looping, and calls add
     * rather than replace on the transaction.
     */
    public static void addFragment(final FragmentActivity activity, final BaseFragment target) {
        if (activity == null) {
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() != 0) {
            try {
                // This pops back to and including the most recent entry with the target's name.
                // For example, a level-3 target over [Level 1, Level 2, Level 3, Level 4] leaves
                // [Level 1, Level 2]. When no entry has that name, nothing is popped.
                fragmentManager.popBackStackImmediate(target.getLevelLabel(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception ignored) {
            }
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add leaves the current fragment in the container, underneath the new one.
        transaction.add(R.id.fragment_container, target);
        transaction.addToBackStack(target.getLevelLabel());
        transaction.commit();
    }

    /**
     * Defaults to false. A subclass returns true to allow going back.
     */
    public boolean isBackAllowed() {
        return false;
    }

    /**
     * Left-pads with '0' until the length is 8, for example "12345" becomes "00012345". A string
     * of 8 or more characters comes back unchanged, and a null argument throws
     * NullPointerException.
     */
    public String padToEightDigits(String dateString) {
        while (dateString.length() < 8) {
            dateString = "0" + dateString;
        }
        return dateString;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public void showStatusDialog(String dialogTitle, String dialogSubtitle, String description, int newDialogType, String btnPositive, String btnNegative, View.OnClickListener listenerPositive, View.OnClickListener listenerNegative) {
        // Returns without showing anything when the fragment is detached or has no fragment
        // manager.
        if (getActivity() == null || !isAdded() || getFragmentManager() == null) {
            return;
        }

        final androidx.fragment.app.DialogFragment dialogFragment = new StatusDialogFragment(dialogTitle, dialogSubtitle, description, newDialogType, btnPositive, btnNegative, listenerPositive, listenerNegative);

        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(dialogFragment, "NoticeDialogTag");
        // commitAllowingStateLoss does not throw after the activity has saved its state. A dialog
        // added then can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }


    public void showNetworkErrorDialog(BaseFragment source, String serverError) {
        // Returns when an error dialog is already up, so repeated failures do not stack dialogs.
        if (getActivity() == null || !isAdded() || getFragmentManager() == null || dialogShowing) {
            return;
        }

        // Set before the dialog is built. Each listener below clears it first, so a later error
        // can show again.
        dialogShowing = true;

        final View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShowing = false;
                ((StatusDialogFragment) getFragmentManager().findFragmentByTag("NoticeDialogTag")).dismiss();
            }
        };

        // Does not dismiss the dialog. It opens LoginActivity and finishes the host activity, and
        // the dialog goes with that activity.
        final View.OnClickListener oclLogin = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShowing = false;
                if (isAdded()) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        };

        // Dismisses the dialog and then calls openStore on the host, which must be a MainActivity.
        final View.OnClickListener oclPositive = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShowing = false;
                ((StatusDialogFragment) getFragmentManager().findFragmentByTag("NoticeDialogTag")).dismiss();
                ((MainActivity) getActivity()).openStore();
            }
        };

        // Dismisses the dialog and then calls finishActivity on the host, which must be a
        // MainActivity.
        final View.OnClickListener oclNegative = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShowing = false;
                ((StatusDialogFragment) getFragmentManager().findFragmentByTag("NoticeDialogTag")).dismiss();
                ((MainActivity) getActivity()).finishActivity();
            }
        };

        // The first switch picks only the texts. The second picks the buttons and listeners: "301"
        // and "103" get their own, and every other code uses dismissListener.
        final Resources res = getResources();
        // dialogDescription is final with no initial value, so the compiler requires every case,
        // including any new one, to assign it exactly once.
        String dialogTitle = "";
        String dialogSubtitle = "";
        final String dialogDescription;
        final String btnPositive;
        final String btnNegative;

        //  ERROR SOLVING
        // 1. truyen text vao
        // 2. truyen listener nao vao
        switch (serverError) {
            case "Kakao link null":
                //khac loi voi Activity not found
                final long branchId = MariaHospitalApplication.getInstance().getStorage().getLong("Login patient's branch", 0);
                String branchName = null;
                for (final BranchInfo branch : ((BaseActivity) getActivity()).getItems()) {
                    if (branch.getBranchId() == branchId) {
                        branchName = branch.getName();
                        break;
                    }
                }
                dialogDescription = "죄송합니다. 현재 " + branchName + " 는" + " 카카오톡 옐로아이디를 운영하고 있지 않습니다.";
                dialogTitle = "연결 실패";
                dialogSubtitle = "옐로아이디 정보 없음";
                break;
            case "Activity not found":
                dialogTitle = "카카오톡이 설치되어 있지 않습니다.";
                dialogSubtitle = "해당 기능을 사용하시려면 카카오톡을 설치해주세요.";
                dialogDescription = null;
                break;
            case "HTTP500":
                // Taken from resources, unlike the literal texts used in the other cases.
                dialogTitle = getResources().getString(R.string.dialog_network_error_title);
                dialogSubtitle = getResources().getString(R.string.dialog_network_error_subtitle);
                dialogDescription = null;
                break;
            case "401":
                dialogTitle = "로그인 실패";
                dialogSubtitle = "인증되지 않은 사용자";
                dialogDescription = "이 기기에서 인증되지 않은 사용자입니다.";

                break;
            case "501":
                dialogTitle = "인증 실패";
                dialogSubtitle = "사용자 인증에 실패하였습니다.";
                dialogDescription = "입력하신 정보를 다시 확인해 주세요.";
                break;
            case "300":
                // Code 300 has real texts only for the two login screens. Any other source gets an
                // empty dialog that still has its single button.
                if (source instanceof LoginFragment || source instanceof SecureLoginFragment) {
                    dialogTitle = res.getString(R.string.error_300_login_title);
                    dialogSubtitle = res.getString(R.string.error_300_login_subtitle);
                    dialogDescription = res.getString(R.string.error_300_login_desc);
                } else {
                    dialogTitle = "";
                    dialogSubtitle = "";
                    dialogDescription = "";
                }
                break;
            case "301":
                dialogTitle = "업데이트 알림";
                dialogDescription = "새 업데이트가 있습니다. 앱을 최신버전으로 업데이트하시겠습니까? “아니오”를 누르시면 앱이 종료됩니다.";
                dialogSubtitle =  "";
                break;
            case "Missing info":
                dialogTitle = "상담글 등록 실패";
                dialogSubtitle = "상담글 등록에 실패하였습니다. \n누락된 항목이 없는지 다시 확인해 주시기 바랍니다";
                dialogDescription = null;
                break;
            case "103":
                dialogTitle = "세션 만료";
                dialogSubtitle = "로그인 필요한 서비스입니다";
                dialogDescription = "개인정보 보호를 위해 로그아웃되었습니다. 로그인 화면으로 이동합니다.";
                break;
            // Unknown codes still reach the default branch of the second switch and show an empty
            // dialog with one button.
            default:
                dialogTitle = "";
                dialogSubtitle = "";
                dialogDescription = "";
        }

        switch (serverError) {
            // Two buttons: positive calls openStore, negative calls finishActivity. Both casts
            // require getActivity() to be a MainActivity.
            case "301":
                btnPositive = res.getString(R.string.dialog_network_error_btn);
                btnNegative = res.getString(R.string.dialog_network_error_btn_negative);
                final StatusDialogFragment alertDialog = new StatusDialogFragment(dialogTitle, dialogSubtitle, dialogDescription, StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(), btnPositive, btnNegative, oclPositive, oclNegative);
                alertDialog.setCancelable(false);

                // Uses the same tag as the other dialogs, so the tag lookup in oclPositive and
                // oclNegative finds this one.
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(alertDialog, "NoticeDialogTag");
                ft.commitAllowingStateLoss();
                break;

            // Only one button. Its listener starts LoginActivity and finishes the current host,
            // and only when isAdded() is true.
            case "103":
                btnPositive = res.getString(R.string.dialog_network_error_btn);
                btnNegative = null;
                // With a null negative text and a null negative listener, the dialog shows only
                // one button.
                final StatusDialogFragment accessTokenExpiredDialog = new StatusDialogFragment(dialogTitle, dialogSubtitle, dialogDescription, StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(), btnPositive, btnNegative, oclLogin, null);
                accessTokenExpiredDialog.setCancelable(false);

                final FragmentTransaction loginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                loginTransaction.add(accessTokenExpiredDialog, "NoticeDialogTag");
                loginTransaction.commitAllowingStateLoss();
                break;
            default:
                btnPositive = res.getString(R.string.dialog_network_error_btn);
                btnNegative = null;

                final androidx.fragment.app.DialogFragment dialog = new StatusDialogFragment(dialogTitle, dialogSubtitle, dialogDescription, StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(), btnPositive, btnNegative, dismissListener, null);
                // Like the two above, closed only by its button, which clears dialogShowing.
                dialog.setCancelable(false);
                final FragmentTransaction errorTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                errorTransaction.add(dialog, "NoticeDialogTag");
                errorTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * Unlike showNetworkError, this neither checks nor sets dialogShowing, but its button still
     * clears that flag.
     */
    public void showGuestAlert() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showStatusDialog(getResources().getString(R.string.dialog_guest_alert_title), getResources().getString(R.string.dialog_guest_alert_subtitle), null, StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(), getResources().getString(R.string.dialog_guest_alert_btn), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShowing = false;
                ((StatusDialogFragment) getFragmentManager().findFragmentByTag("NoticeDialogTag")).dismiss();
            }
        }, null);
    }

    /**
     * Shows the same resource texts as the HTTP500 case, without a server code. It uses the same
     * dialogShowing guard as showNetworkErrorDialog.
     */
    public void showNetworkError() {
        if (getActivity() == null || !isAdded() || dialogShowing) {
            return;
        }
        showStatusDialog(getResources().getString(R.string.dialog_network_error_title), getResources().getString(R.string.dialog_network_error_subtitle), null, StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(), getResources().getString(R.string.dialog_network_error_btn), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShowing = false;
                ((StatusDialogFragment) getFragmentManager().findFragmentByTag("NoticeDialogTag")).dismiss();
            }
        }, null);
        // Set after the dialog is requested, and cleared again by its button.
        dialogShowing = true;
    }

    /**
     * Looks up the dialog by the tag "ProgressDialogTag" through the activity's
     * getFragmentManager(), which is the platform manager and not the support one used for the
     * status dialogs.
     */
    public void showProgress(final boolean isActive) {
        if (getActivity() == null) {
            return;
        }
        ProgressDialogFrament progressDialogFragment;
        try {
            progressDialogFragment = (ProgressDialogFrament) getActivity().getFragmentManager().findFragmentByTag("ProgressDialogTag");

            if (!isActive) {
                // When no progress dialog exists, progressDialogFragment is null, this call
                // throws, and the catch below returns. So hiding with nothing shown does nothing.
                if (progressDialogFragment.isAdded() && activeProgressCount == 0) {
                    progressDialogFragment.dismiss();
                }
                return;
            }
        } catch (Exception ignored) {
            return;
        }

        // A missing dialog is created. One that is already added is left as it is, so repeated
        // calls show a single dialog.
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFrament.newInstance();
        } else if (progressDialogFragment.isAdded()) {
            return;
        }
        progressDialogFragment.setCancelable(false);
        try {
            // If show throws, for example after the activity has saved its state, the exception is
            // swallowed and no dialog appears.
            progressDialogFragment.show(getActivity().getFragmentManager(), "ProgressDialogTag");
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // onCreateView has already run at this point, so rootView is set before subclasses look up
        // their views.
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(final View v) {

    }

    /**
     * Does nothing here. Subclasses override it to look up views in rootView and attach listeners.
     */
    public void initViews() {

    }

    /**
     * Casts the host to MainActivity, so any other host throws ClassCastException. Ids 2, 3 and 4
     * pick a toolbar, and any other id, for example 0 or 1, shows the home toolbar.
     */
    public void navigateToTab(final int tabId) {
        final MainActivity activity = (MainActivity) getActivity();

        switch (tabId) {
            case 2:
                activity.showGoHomeToolbar();
                break;
            case 3:
                activity.showBackToolbar();
                break;
            case 4:
                activity.showDrawerToolbar();
                break;
            default:
                activity.showHomeToolbar();
        }
    }
}
