/*
 * Draws each day cell of a Caldroid month grid. It first applies the disabled, selected and today
 * styles, then adds period range bands, start/end/ovulation date backgrounds and up to three event
 * icons once period data has arrived. The period and highlighted-day lists come through Caldroid's
 * extraData map, and a timestamp under CalendarFragment.dataSetKey that is newer than startMillis
 * makes the first cell reload them through loadPeriodData. Each cell reuses a CellViewHolder
 * tagged on its view, and resetViewHolder clears it before every bind so no styling leaks between
 * recycled cells.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import app.alert.fragment.CalendarFragment;
import app.model.CalendarResponse;

import vn.melnonia.mariahospital.R;

public class CalendarGridAdapter extends CaldroidGridAdapter {

    /**
     * Filled by loadPeriodData, which replaces a missing list with an empty one, so neither list
     * is null once a load has run.
     */
    public ArrayList<CalendarResponse.Period> periodRanges;
    public ArrayList<CalendarResponse.CalendarDay> highlightedDates;
    /**
     * Marks are drawn only after loadPeriodData has found at least one of the two lists in
     * extraData.
     */
    public Boolean showMarks = false;
    /**
     * Timestamp of the last loaded data set; it starts at 0, so any positive stamp triggers the
     * first load.
     */
    public long startMillis = 0 ;
    /**
     * There is no time part, so every parse gives midnight and comparisons work on whole days. The
     * single "d" accepts a day written with or without a leading zero, so "05" and "5" give the
     * same Date.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d");

    public CalendarGridAdapter(Context context, int monthSelected, int yearSelected, Map<String, Object> extraData, Map<String, Object> dateTextColors) {
        super(context, monthSelected, yearSelected, extraData, dateTextColors);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only position 0 checks for fresh data, so a new set is loaded once per grid pass, before
        // the other cells of that pass are drawn. The stored value must be a Long for the cast,
        // and it must be strictly greater than startMillis, so an unchanged stamp does not reload.
        if(position == 0 && extraData.get(CalendarFragment.dataSetKey) != null &&
                (long) extraData.get(CalendarFragment.dataSetKey) > startMillis ){
            loadPeriodData();
        }

        View cellView = convertView;
        CellViewHolder cellViewHolder;

        // For reuse
        if (convertView == null) {
            cellView = LayoutInflater.from(context).inflate(R.layout.cell_calendar, null);
            cellViewHolder = new CellViewHolder();
            cellViewHolder.dateText = (TextView) cellView.findViewById(R.id.cell_date_tv);
            cellViewHolder.topImage = (ImageView) cellView.findViewById(R.id.cell_top_img);
            cellViewHolder.bottomImage1 = (ImageView) cellView.findViewById(R.id.cell_bot_img_1);
            cellViewHolder.bottomImage2 = (ImageView) cellView.findViewById(R.id.cell_bot_img_2);
            cellViewHolder.bottomImage3 = (ImageView) cellView.findViewById(R.id.cell_bot_img_3);
            cellViewHolder.textWrap = (LinearLayout) cellView.findViewById(R.id.cell_text_wrap);
            cellViewHolder.wrapLeft = (ImageView) cellView.findViewById(R.id.cell_wrap_left);
            cellViewHolder.wrapRight = (ImageView) cellView.findViewById(R.id.cell_wrap_right);

            cellView.setTag(cellViewHolder);
        }else{
            cellViewHolder = (CellViewHolder) convertView.getTag();
        }

        // setBackgroundResource can replace a view's padding with the drawable's own padding, so
        // the current values are captured before any background is set.
        int top = cellView.getPaddingTop();
        int left = cellView.getPaddingLeft();
        int bottom = cellView.getPaddingBottom();
        int right = cellView.getPaddingRight();

        // A recycled view still carries the previous date's colors, icons and markers; clearing
        // them first makes each bind start from the default look.
        resetViewHolder(cellViewHolder);

        // Get a dateTime used in the cell
        DateTime dateTime = datetimeList.get(position);
        Resources resources = context.getResources();

        // --- Customize the cells UI ---- //

        // Set color of the dates in previous / next month
        if (dateTime.getMonth() != month) {
            cellViewHolder.dateText.setTextColor(
                    resources.getColor(R.color.color_calendar_not_in_current_month));
        }

        boolean shouldResetDisabledView = false;
        boolean shouldResetSelectedView = false;

        // Customize for disabled dates and dates outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime)) ||
                (maxDateTime != null && dateTime.gt(maxDateTime)) ||
                (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            cellViewHolder.dateText.setTextColor(CaldroidFragment.disabledTextColor);

            // A value of -1 means CaldroidFragment has no disabled drawable configured, so the
            // local disable_cell drawable is used instead.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                cellView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                cellView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }
            // Today keeps its top marker even when disabled; the enabled case is handled further
            // down.
            if(dateTime.equals(getToday())){
                cellViewHolder.topImage.setImageResource(R.drawable.calendar_today);
            }

        } else {
            shouldResetDisabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            cellView.setBackgroundColor(resources.getColor(R.color.caldroid_sky_blue));
            cellViewHolder.dateText.setTextColor(Color.WHITE);

        } else {
            shouldResetSelectedView = true;
        }

        // The default cell background and the today marker are applied only to cells that are
        // neither disabled nor selected, so a selected cell keeps its sky-blue background.
        if (shouldResetDisabledView && shouldResetSelectedView) {
            // Customize for today
            if(dateTime.equals(getToday())){
                cellViewHolder.topImage.setImageResource(R.drawable.calendar_today);
            }else{
                cellView.setBackgroundResource(R.drawable.cell_bg);
            }
        }

        cellViewHolder.dateText.setText("" + dateTime.getDay());

        // Restore the padding saved before the background was changed
        cellView.setPadding(left, top, right, bottom);

        // Caldroid's per-date customisation runs after the local styling, so anything it applies
        // overrides the colors and backgrounds set above.
        setCustomResources(dateTime, cellView, cellViewHolder.dateText);

        //Load event icons

        if(showMarks){

            try {
                // The first ten characters of DateTime.toString() are its year-month-day part.
                // They are parsed with the same dateFormat as the server strings, so equal days
                // compare as 0.
                Date compareDate = dateFormat.parse(dateTime.toString().substring(0,10));
                // The showList slots line up with iconList: 0 cross, 1 drop, 2 red heart, 3 orange
                // heart, 4 text. The slot order, not the order in which events are found, decides
                // which icons show first.
                boolean[] showList = {false,false,false,false,false};
                int[] iconList = {R.drawable.cross, R.drawable.drop, R.drawable.heart_red
                        , R.drawable.heart_orange, R.drawable.text };
                // Only three icon views exist, so at most three of the five possible icons can
                // appear.
                ImageView[] bottomIcons = {cellViewHolder.bottomImage1, cellViewHolder.bottomImage2,
                        cellViewHolder.bottomImage3};

                int countIcons = 0;
                boolean isBackGround = false;

                // List special events
                CalendarResponse.CalendarDay event = null;
                // Takes the first highlighted day matching this date and ignores any later entries
                // for the same day.
                for(CalendarResponse.CalendarDay it: highlightedDates){
                    if(compareDate.compareTo(dateFormat.parse(it.getDate()) ) == 0 ){
                        event = it;
                        break;
                    }
                }

                if(event != null) {

                    int[] eventCodes = event.getType();

                    // Code 1 sets the red heart, 2 the cross, and 3 the text icon plus the event's
                    // content as eventLabel. Code 6 gives a dark date background with white text,
                    // and other codes are ignored. Codes 1 to 3 are also recorded in markers.
                    for (int eventCode : eventCodes) {

                        if (eventCode == 1) {
                            showList[2] = true;
                            cellViewHolder.markers.add(1);
                        }
                        if (eventCode == 2) {
                            showList[0] = true;
                            cellViewHolder.markers.add(2);
                        }
                        if (eventCode == 3) {
                            showList[4] = true;
                            cellViewHolder.markers.add(3);
                            cellViewHolder.eventLabel = event.getContent();
                        }
                        if (eventCode == 6) {
                            isBackGround = true;
                            cellViewHolder.dateText.setBackgroundResource(R.drawable.bg_calendar_date_emr);
                            cellViewHolder.dateText.setTextColor(Color.WHITE);
                        }

                    }
                }
                // List period ranges
                for (CalendarResponse.Period period: periodRanges) {

                    // Every period is checked, so a date that falls in several periods takes
                    // styling from each, and later periods overwrite backgrounds set by earlier
                    // ones. The reproductive start day gets the left cap plus a middle piece
                    // extending right, so neighbouring cells join into one band.
                    if (compareDate.compareTo(dateFormat.parse(period.getReproductiveStartDate())) == 0) {
                        cellViewHolder.textWrap.setBackgroundResource(R.drawable.calendar_range_left);
                        cellViewHolder.wrapRight.setImageResource(R.drawable.calendar_range_mid);
                        cellViewHolder.dateText.setBackgroundResource(R.drawable.bg_calendar_date_range);
                        cellViewHolder.dateText.setTextColor(Color.WHITE);
                    }

                    // The reproductive end day gets the right cap plus a middle piece extending
                    // left, closing the band.
                    if (compareDate.compareTo(dateFormat.parse(period.getReproductiveEndDate())) == 0) {
                        cellViewHolder.textWrap.setBackgroundResource(R.drawable.calendar_range_right);
                        cellViewHolder.wrapLeft.setImageResource(R.drawable.calendar_range_mid);
                        cellViewHolder.dateText.setBackgroundResource(R.drawable.bg_calendar_date_range);
                        cellViewHolder.dateText.setTextColor(Color.WHITE);

                    }

                    // Days strictly between the reproductive start and end get middle pieces on
                    // both sides; the end points themselves are handled by the two checks above.
                    if (compareDate.compareTo(dateFormat.parse(period.getReproductiveStartDate())) > 0 &&
                            compareDate.compareTo(dateFormat.parse(period.getReproductiveEndDate())) < 0) {

                        cellViewHolder.textWrap.setBackgroundResource(R.drawable.calendar_range_mid);
                        cellViewHolder.wrapRight.setImageResource(R.drawable.calendar_range_mid);
                        cellViewHolder.wrapLeft.setImageResource(R.drawable.calendar_range_mid);
                        cellViewHolder.dateText.setBackgroundResource(R.drawable.bg_calendar_date_range);
                        cellViewHolder.dateText.setTextColor(Color.WHITE);
                    }

                    // The ovulation, end and start checks run after the range checks, so these
                    // days show their own date background on top of the band. Start is checked
                    // last, so it wins when one period's start and end fall on the same day.
                    if (compareDate.compareTo(dateFormat.parse(period.getOvulationDate())) == 0) {

                        cellViewHolder.dateText.setBackgroundResource(R.drawable.bg_calendar_date_ovulation);
                        cellViewHolder.dateText.setTextColor(Color.WHITE);
                    }

                    if (compareDate.compareTo(dateFormat.parse(period.getEndDate())) == 0) {

                        cellViewHolder.dateText.setBackgroundResource(R.drawable.bg_calendar_date_end);
                        cellViewHolder.dateText.setTextColor(Color.WHITE);
                        cellViewHolder.markers.add(5);
                        // isStart records whether marker 5 came from a start day (true) or an end
                        // day (false); it stays null when neither matches.
                        cellViewHolder.isStart = false;
                    }

                    if (compareDate.compareTo(dateFormat.parse(period.getStartDate())) == 0) {

                        cellViewHolder.dateText.setBackgroundResource(R.drawable.bg_calendar_date_start);
                        cellViewHolder.dateText.setTextColor(Color.WHITE);
                        cellViewHolder.markers.add(5);
                        cellViewHolder.isStart = true;

                    }

                    //Set predictions:
                    if( compareDate.compareTo(dateFormat.parse(period.getRecommendStartDate())) >= 0 &&
                            compareDate.compareTo(dateFormat.parse(period.getRecommendEndDate())) <= 0 &&
                            !showList[2]){
                        // The recommended range includes both ends. The orange heart is set only
                        // on days without the red heart from event code 1.
                        showList[3] = true;

                    }

                    // The drop marks the predicted next start date.
                    if( compareDate.compareTo(dateFormat.parse(period.getNextStartDate())) == 0){
                        showList[1] = true;
                    }

                    if(showList[2]){
                        showList[3] = false;
                    }
                }

                //Render icons
                if(isBackGround){
                    // The code-6 background is applied again because range and period-date
                    // backgrounds set in the loop may have replaced it.
                    cellViewHolder.dateText.setBackgroundResource(R.drawable.bg_calendar_date_emr);
                }

                // Example: if slots 0, 2 and 4 are true, the cross, red heart and text icons go
                // into bottomImage1 to bottomImage3 in that order. If four slots were true, the
                // fourth found would be dropped once countIcons reaches 3.
                for(int i=0; i<5; i++ ){
                    if(countIcons<3){
                        if(showList[i]){
                            bottomIcons[countIcons].setImageResource(iconList[i]);
                            countIcons++;
                        }

                    }
                }

            } catch (ParseException e) {
                // A malformed date string in either list ends the marking for this cell, leaving
                // whatever was already drawn and rendering no icons; the cell is still returned.
                e.printStackTrace();
            }
        }

        return cellView;
    }

    /**
     * Restores every child view the bind may touch to its default, clearing images with resource
     * 0. The cell's own background is not reset here; getView sets it.
     */
    public final void resetViewHolder(CellViewHolder cellViewHolder) {
        cellViewHolder.eventLabel = "";
        cellViewHolder.isStart = null;
        cellViewHolder.markers = new ArrayList<>();
        cellViewHolder.dateText.setTextColor(Color.BLACK);
        cellViewHolder.dateText.setBackgroundResource(R.drawable.bg_calendar_date_default);
        cellViewHolder.topImage.setImageResource(0);
        cellViewHolder.bottomImage1.setImageResource(0);
        cellViewHolder.bottomImage2.setImageResource(0);
        cellViewHolder.bottomImage3.setImageResource(0);
        cellViewHolder.textWrap.setBackgroundResource(0);
        cellViewHolder.wrapLeft.setImageResource(0);
        cellViewHolder.wrapRight.setImageResource(0);
    }

    /**
     * Stored as the cell view's tag. Along with the child views, it carries per-date data
     * (markers, isStart, eventLabel) that is refilled on each bind.
     */
    public class CellViewHolder {
        public TextView dateText;
        public ArrayList<Integer> markers = new ArrayList<>();
        public Boolean isStart = null;
        public ImageView topImage, bottomImage1, bottomImage2, bottomImage3;
        public LinearLayout textWrap;
        public ImageView wrapLeft, wrapRight;
        public String eventLabel = "";
    }

    /**
     * Reads the timestamp and both lists from extraData under fixed keys. The casts assume the map
     * holds ArrayLists of these element types. Recording startMillis stops position 0 from
     * reloading until a newer stamp arrives.
     */
    public void loadPeriodData(){
        showMarks = true;
        startMillis = (long) extraData.get(CalendarFragment.dataSetKey);
        periodRanges = (ArrayList<CalendarResponse.Period>) extraData.get("Calendar list of period");
        highlightedDates = (ArrayList<CalendarResponse.CalendarDay>) extraData.get("Calendar list of dates");

        // Marks stay on when either list is present; a missing list is then drawn as empty.
        if(highlightedDates == null && periodRanges == null){
            showMarks = false;
        }
        if(highlightedDates == null) highlightedDates = new ArrayList<>();
        if(periodRanges == null) periodRanges = new ArrayList<>();
    }

}
