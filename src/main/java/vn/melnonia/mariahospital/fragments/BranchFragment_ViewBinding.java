/*
 * Fills the view fields of a BranchFragment from its inflated layout in the constructor, looking
 * each one up by id under the source view and casting it to the listed widget class. ButterKnife's
 * Utils.findRequiredViewAsType throws if an id is missing or has another class, so the constructor
 * stops at the first such view. unbind is empty, so the fragment's fields stay set after it is
 * called.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.nhn.android.maps.NMapView;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.views.BranchGallery;

public class BranchFragment_ViewBinding implements Unbinder {
    /**
     * Nothing is cleared here, so the bound views stay referenced by the target.
     */
    @Override
    public void unbind() {

    }

    /**
     * Each id, quoted field name and widget class must match the declaration in BranchFragment.
     * mMapView is also reassigned by findViewById in onCreateView, so both lookups must use R.id.mapView.
     */
    public BranchFragment_ViewBinding(BranchFragment target, View source) {

        // The navigation row: the two arrow containers handled in onClick and the branch name
        // label.
        target.nav_prev         = Utils.findRequiredViewAsType(source, R.id.branch_arrow_left, "field 'nav_prev'", LinearLayout.class);
        target.nav_next         = Utils.findRequiredViewAsType(source, R.id.branch_arrow_right, "field 'nav_next'", LinearLayout.class);
        target.nav_name         = Utils.findRequiredViewAsType(source, R.id.branch_hospital_name, "field 'nav_name'", TextView.class);

        // The two tab buttons and the two panes that selectTab switches between.
        target.layout_hospital  = Utils.findRequiredViewAsType(source, R.id.branch_detail_hospital, "field 'layout_hospital'", ScrollView.class);
        target.btnHospital      = Utils.findRequiredViewAsType(source, R.id.branch_detail_hospital_btn, "field 'btnHospital'", Button.class);
        target.layout_doctor    = Utils.findRequiredViewAsType(source, R.id.branch_detail_doctors, "field 'layout_doctor'", ListView.class);
        target.btnDoctor        = Utils.findRequiredViewAsType(source, R.id.branch_detail_doctors_btn, "field 'btnDoctor'", Button.class);

        // The gallery is looked up as BranchGallery, so the layout must declare that class at this
        // id.
        target.gallery          = Utils.findRequiredViewAsType(source, R.id.branch_gallery, "field 'gallery'", BranchGallery.class);
        target.gallery_paging   = Utils.findRequiredViewAsType(source, R.id.branch_gallery_paging, "field 'gallery_paging'", LinearLayout.class);

        target.hospital_title   = Utils.findRequiredViewAsType(source, R.id.branch_detail_hospital_title, "field 'hospital_title'", TextView.class);
        target.hospital_content = Utils.findRequiredViewAsType(source, R.id.branch_detail_hospital_content, "field 'hospital_content'", TextView.class);
        target.hospital_address = Utils.findRequiredViewAsType(source, R.id.branch_detail_hospital_address, "field 'hospital_address'", TextView.class);
        target.hospital_medical_guide = Utils.findRequiredViewAsType(source, R.id.branch_detail_hospital_table, "field 'hospital_medical_guide'", TableLayout.class);
        target.hospital_call    = Utils.findRequiredViewAsType(source, R.id.branch_detail_hospital_call_btn, "field 'hospital_call'", Button.class);
        target.hospital_note    = Utils.findRequiredViewAsType(source, R.id.branch_detail_hospital_note, "field 'hospital_note'", TextView.class);
        target.hospital_map     = Utils.findRequiredViewAsType(source, R.id.branch_detail_hospital_way_map, "field 'hospital_map'", ImageView.class);

        target.mMapView         = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mMapView'", NMapView.class);
    }
}
