package vn.melnonia.mariahospital.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/*! @class BranchGallery
*   Extends the view pager class
*/
public class BranchGallery extends ViewPager {

    /*! The constructors */
    public BranchGallery(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one used when the view is inflated from XML.
     */
    public BranchGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
