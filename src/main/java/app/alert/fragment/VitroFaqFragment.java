/*
 * Shows a fixed FAQ layout with a close button that pops the top back-stack entry, returning to
 * the screen below. It depends on BaseFragment calling initViews after onCreateView has set
 * rootView.
 */
package app.alert.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.melnonia.mariahospital.R;

public class VitroFaqFragment extends BaseFragment {

    public static VitroFaqFragment newInstance() {
        return new VitroFaqFragment();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_alert_vitro_faq, container, false);

        return rootView;
    }

    @Override
    public void initViews() {
        super.initViews();

        rootView.findViewById(R.id.vitro_faq_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops immediately instead of scheduling, so the screen below is back before this
                // handler returns.
                getFragmentManager().popBackStackImmediate();
            }
        });
    }
}
