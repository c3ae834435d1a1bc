/*
 * Declares only the constructor that layout inflation calls, so creating the view in code means
 * passing an AttributeSet as well.
 */
package vn.melnonia.mariahospital.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The test-result chart, inflated from XML; MyResultFragment draws the chart bitmap into it.
 */
public class Chart extends ImageView {

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
