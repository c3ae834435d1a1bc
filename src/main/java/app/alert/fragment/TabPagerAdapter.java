package app.alert.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.CalendarGridAdapter;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.lang.reflect.Field;

public class TabPagerAdapter extends CaldroidFragment {

    /**
     * Builds a new CalendarGridAdapter on every call; none is cached.
     */
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(final int y, final int m) {
        return new CalendarGridAdapter(getActivity(), y, m, getCaldroidData(), extraData);
    }

    /**
     * Caldroid's onDetach clears the child fragment manager, which androidx reads right after
     * onDetach, so leaving the calendar would throw: it is put back.
     */
    @Override
    public void onDetach() {
        FragmentManager children = getChildFragmentManager();
        super.onDetach();
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, children);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
