/*
 * Declares three views bound by id, two section layouts and a home button, with no view creation
 * or click handling of its own.
 */
package vn.melnonia.mariahospital.fragments;

import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;

import app.alert.fragment.BaseFragment;

import vn.melnonia.mariahospital.R;

public class InfertilityFragment extends BaseFragment{

    @BindView(R.id.infertility_magazine) public LinearLayout magazine;
    @BindView(R.id.infertility_medical_resource) public LinearLayout medical_res;
    @BindView(R.id.infertility_home_btn) public Button home_btn;

}
