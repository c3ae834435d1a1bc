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

import e.b.c_2;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.views.BranchGallery;

/**
 * Assigns BranchFragment's view fields from the source view. unbind() is empty, so the fields stay
 * set afterwards.
 */
public class BranchFragment_ViewBinding implements Unbinder {
    @Override
    public void unbind() {

    }

    /**
     * Each id, quoted field name and widget class must match the declaration in BranchFragment.
     * mMapView is also reassigned by findViewById in i0, so both lookups must use R.id.mapView.
     */
    public BranchFragment_ViewBinding(BranchFragment target, View source) {

        target.nav_prev         = c_2.c(source, R.id.branch_arrow_left, "field 'nav_prev'", LinearLayout.class);
        target.nav_next         = c_2.c(source, R.id.branch_arrow_right, "field 'nav_next'", LinearLayout.class);
        target.nav_name         = c_2.c(source, R.id.branch_hospital_name, "field 'nav_name'", TextView.class);

        target.layout_hospital  = c_2.c(source, R.id.branch_detail_hospital, "field 'layout_hospital'", ScrollView.class);
        target.btnHospital      = c_2.c(source, R.id.branch_detail_hospital_btn, "field 'btnHospital'", Button.class);
        target.layout_doctor    = c_2.c(source, R.id.branch_detail_doctors, "field 'layout_doctor'", ListView.class);
        target.btnDoctor        = c_2.c(source, R.id.branch_detail_doctors_btn, "field 'btnDoctor'", Button.class);

        target.gallery          = c_2.c(source, R.id.branch_gallery, "field 'gallery'", BranchGallery.class);
        target.gallery_paging   = c_2.c(source, R.id.branch_gallery_paging, "field 'gallery_paging'", LinearLayout.class);

        target.hospital_title   = c_2.c(source, R.id.branch_detail_hospital_title, "field 'hospital_title'", TextView.class);
        target.hospital_content = c_2.c(source, R.id.branch_detail_hospital_content, "field 'hospital_content'", TextView.class);
        target.hospital_address = c_2.c(source, R.id.branch_detail_hospital_address, "field 'hospital_address'", TextView.class);
        target.hospital_medical_guide = c_2.c(source, R.id.branch_detail_hospital_table, "field 'hospital_medical_guide'", TableLayout.class);
        target.hospital_call    = c_2.c(source, R.id.branch_detail_hospital_call_btn, "field 'hospital_call'", Button.class);
        target.hospital_note    = c_2.c(source, R.id.branch_detail_hospital_note, "field 'hospital_note'", TextView.class);
        target.hospital_map     = c_2.c(source, R.id.branch_detail_hospital_way_map, "field 'hospital_map'", ImageView.class);

        target.mMapView         = c_2.c(source, R.id.mapView, "field 'mMapView'", NMapView.class);
    }
}
