package app.alert.fragment;

import app.adapters.CalendarGridAdapter;

public class TabPagerAdapter extends f.e.a.a {

    /**
     * Builds a new CalendarGridAdapter on every call; none is cached.
     */
    @Override
    public f.e.a.b N1(final int y, final int m) {
        return new CalendarGridAdapter(k(), y, m, F1(), N0);
    }
}
