/*
 * Supplies the pages of a ViewPager by mapping each position to one layout resource and one title
 * string through two parallel switches. Position 0 and any unmatched position fall to the calendar
 * layout and the first title. instantiateItem inflates a fresh view, attaches it to the container
 * and returns that same view as the page key, which isViewFromObject compares by identity and
 * destroyItem removes. The compact flag is fixed at construction and only shortens the page count
 * from 8 to 7, so position 7 lies outside the reported range in compact mode.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import vn.melnonia.mariahospital.R;

public class MainPagerAdapter extends PagerAdapter {

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * When true, getCount reports 7 pages, which drops position 7 (the test layout and title_7).
     */
    public final boolean compact;

    public MainPagerAdapter(final Context context, final boolean compact) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.compact = compact;
    }

    /**
     * Positions must stay in step with the switch in instantiateItem; position 4 uses title_8 and
     * layout page_8, while 5 to 7 use title_5 to title_7, matching the layouts numbered the same
     * way.
     */
    @Override
    public CharSequence getPageTitle(final int position) {
        switch (position) {
            case 1:     return context.getResources().getString(R.string.view_page_title_2);
            case 2:     return context.getResources().getString(R.string.view_page_title_3);
            case 3:     return context.getResources().getString(R.string.view_page_title_4);
            case 4:     return context.getResources().getString(R.string.view_page_title_8);
            case 5:     return context.getResources().getString(R.string.view_page_title_5);
            case 6:     return context.getResources().getString(R.string.view_page_title_6);
            case 7:     return context.getResources().getString(R.string.view_page_title_7);
            default:    return context.getResources().getString(R.string.view_page_title_1);
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view;
        switch (position) {
            case 1:
                view = inflater.inflate(R.layout.view_page_2_theraphy, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.view_page_3_vitro, container, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_page_4_consultation, container, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.view_page_8_infertility, container, false);
                break;
            case 5:
                view = inflater.inflate(R.layout.view_page_5_standby, container, false);
                break;
            case 6:
                view = inflater.inflate(R.layout.view_page_6_news, container, false);
                break;
            case 7:
                view = inflater.inflate(R.layout.view_page_7_test, container, false);
                break;
            default:
                view = inflater.inflate(R.layout.view_page_1_calendar, container, false);
                break;
        }

        // The view is inflated with attachToRoot false and attached here, because PagerAdapter
        // expects instantiateItem to add the page to the container itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The cast holds because instantiateItem returns the inflated view as the key object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Example: with compact true the positions run 0 to 6, so the news page at 6 is the last
        // one shown.
        return compact ? 7 : 8;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Identity comparison works because the key returned by instantiateItem is the very view
        // instance that was added.
        return view == object;
    }
}
