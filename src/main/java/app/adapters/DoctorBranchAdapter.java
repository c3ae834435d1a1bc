/*
 * Binds a list of doctor profiles to expandable list rows. getView inflates a row or reuses one
 * through ViewHolder, then fills in the name, the position, a rounded avatar loaded by Picasso,
 * two content texts and a six-day morning/afternoon schedule, and resets the row to its content
 * tab. Clicking a row flips its expanded flag and stores it in isExpandedStates under that
 * position, so a recycled row can restore it. The click then runs expandAnimated or
 * collapseAnimated, which start a 500 ms HeightAnimation on parentView and record the new state in
 * the scroll view's tag.
 */
package app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.anim.HeightAnimation;
import app.map.DensityUtil;
import app.model.ProfileListResponse;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.melnonia.mariahospital.R;

public class DoctorBranchAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load avatars, read theme attributes and convert dp; ViewHolder reaches
     * it through the outer instance.
     */
    public Context context;
    /**
     * Every expand and collapse animation is started on this view, while the animation itself is
     * built around the row's detail scroll view.
     */
    public View parentView;
    public final List<ProfileListResponse.Profile> items;
    /**
     * Holds one flag per item, all false at construction, indexed by the same position as items.
     * getView reads it to restore a recycled row, so it needs at least as many entries as items
     * has whenever rows are bound.
     */
    public ArrayList<Boolean> isExpandedStates;

    public DoctorBranchAdapter(Context context, View parentView, List<ProfileListResponse.Profile> list) {
        this.context = context;
        this.parentView = parentView;
        items = list;

        isExpandedStates = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            isExpandedStates.add(false);
        }
    }

    /**
     * Mode 1 selects the expanded drawable; every other value, such as the 0 and 2 passed
     * elsewhere in this class, selects the collapsed one.
     */
    public final void setItemBackground(View v, int mode) {
        // setting the background resets the padding, so it is saved and restored
        int paddingBottom = v.getPaddingBottom();
        int paddingTop = v.getPaddingTop();
        int paddingRight = v.getPaddingRight();
        int paddingLeft = v.getPaddingLeft();

        switch (mode) {
            case 1:
                v.setBackgroundResource(R.drawable.bg_news_item_expanded);
                break;
            default:
                v.setBackgroundResource(R.drawable.bg_news_item_collapsed);
        }

        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Builds a 500 ms HeightAnimation from the detail layout's current height to the target
     * computed from 0 dp. The tag is set to false at once, but the collapsed background is applied
     * only when the animation ends, so the row keeps its expanded look while it shrinks.
     */
    public final void collapseAnimated(View scrollView, final View detailLayout, final LinearLayout holder) {
        int collapseHeight = DensityUtil.dpToPx(0, context);
        int startHeight = detailLayout.getHeight();
        Animation anim = new HeightAnimation(startHeight, collapseHeight, scrollView);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setItemBackground(holder, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.setDuration(500);
        parentView.startAnimation(anim);

        scrollView.setTag(false);
    }

    /**
     * Runs the opposite way to collapseAnimated, from the 0 dp target up to the detail layout's
     * current height. No listener is attached, because the caller sets the expanded background
     * before starting it.
     */
    public final void expandAnimated(View scrollView, final View detailLayout) {
        int collapseHeight = DensityUtil.dpToPx(0, context);
        int endHeight = detailLayout.getHeight();
        Animation anim = new HeightAnimation(collapseHeight, endHeight, scrollView);
        anim.setDuration(500);
        parentView.startAnimation(anim);

        scrollView.setTag(true);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * When convertView is given, its ViewHolder comes from the tag; otherwise item_branch_doctor
     * is inflated and its child views are cached in a new holder. After that, every text, listener
     * and state is rebound from items at this position, because a recycled row still holds another
     * position's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_branch_doctor, parent, false);
            holder.holderLayout = (LinearLayout) convertView.findViewById(R.id.item_branch_holder);
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_branch_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_branch_name);
            holder.positionView = (TextView) convertView.findViewById(R.id.item_branch_position);

            holder.detailScroll = (ScrollView) convertView.findViewById(R.id.item_branch_detail_holder);
            holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.item_branch_detail);
            holder.contentButton = (Button) convertView.findViewById(R.id.item_branch_btn_content);
            holder.scheduleButton = (Button) convertView.findViewById(R.id.item_branch_btn_schedule);
            holder.scheduleTable = (TableLayout) convertView.findViewById(R.id.item_branch_schedule);
            holder.mondayAmView = (TextView) convertView.findViewById(R.id.item_branch_day_0_0);
            holder.mondayPmView = (TextView) convertView.findViewById(R.id.item_branch_day_0_1);
            holder.tuesdayAmView = (TextView) convertView.findViewById(R.id.item_branch_day_1_0);
            holder.tuesdayPmView = (TextView) convertView.findViewById(R.id.item_branch_day_1_1);
            holder.wednesdayAmView = (TextView) convertView.findViewById(R.id.item_branch_day_2_0);
            holder.wednesdayPmView = (TextView) convertView.findViewById(R.id.item_branch_day_2_1);
            holder.thursdayAmView = (TextView) convertView.findViewById(R.id.item_branch_day_3_0);
            holder.thursdayPmView = (TextView) convertView.findViewById(R.id.item_branch_day_3_1);
            holder.fridayAmView = (TextView) convertView.findViewById(R.id.item_branch_day_4_0);
            holder.fridayPmView = (TextView) convertView.findViewById(R.id.item_branch_day_4_1);
            holder.saturdayAmView = (TextView) convertView.findViewById(R.id.item_branch_day_5_0);
            holder.saturdayPmView = (TextView) convertView.findViewById(R.id.item_branch_day_5_1);
            holder.contentHolder = (LinearLayout) convertView.findViewById(R.id.item_branch_content_holder);
            holder.contentLine1View = (TextView) convertView.findViewById(R.id.item_branch_content_1);
            holder.contentLine2View = (TextView) convertView.findViewById(R.id.item_branch_content_2);

            // Storing the holder lets later calls with this recycled view skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // set doctor name and position
        holder.nameView.setText(items.get(position).getName());
        holder.positionView.setText(items.get(position).getPosition());

        // The avatar address is a fixed base plus the profile's relative path; it is final so the
        // log callbacks below can print it.
        final String avatarUrl = "https://cms.clinic.example/contents/doctor_photo/"
                + items.get(position).getProfileUrl();

        // set doctor avatar
        RequestCreator requestCreator =
                Picasso
                        .with(context)
                        .load(avatarUrl);
        // transform adds the corner-rounding step to this same creator, so the step applies when
        // into starts the load below.
        requestCreator
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        int w = source.getWidth();
                        int h = source.getHeight();
                        // The corner radius is 6% of the shorter side, truncated to whole pixels.
                        int roundPx = (int) (Math.min(w, h) * 0.06);

                        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        final RectF rect = new RectF(0, 0, w, h);

                        canvas.drawRoundRect(rect, roundPx, roundPx, paint);

                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(source, null, rect, paint);

                        Rect rightRect = new Rect(roundPx, 0, w, h);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        canvas.drawRect(rightRect, paint);

                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(source, null, rect, paint);

                        // Picasso's Transformation contract expects the source to be recycled when
                        // a new bitmap is returned.
                        source.recycle();

                        return output;
                    }

                    // Picasso folds this key into the cache key of the transformed image; the key
                    // is the same for every row, so all avatars share one transformation identity.
                    @Override
                    public String key() {
                        return "a";
                    }
                });
        // The callback only logs success or failure together with the URL.
        requestCreator
                .into(holder.avatar,
                        new Callback() {
                            @Override
                            public void onError() {
                                Log.d("doctor avatar", "bad " + avatarUrl);
                            }

                            @Override
                            public void onSuccess() {
                                Log.d("doctor avatar", "good " + avatarUrl);
                            }
                        });

        // toggle the detail section when the item is clicked
        holder.holderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the holder's flag and copies it into isExpandedStates under the position
                // captured when the row was bound, so the state survives when this view is
                // recycled for another row.
                holder.expanded = !holder.expanded;
                isExpandedStates.set(position, holder.expanded);

                // Expanding sets the expanded background before the animation starts, while
                // collapsing leaves the background change to collapseAnimated's end callback.
                if (holder.expanded) {
                    setItemBackground(holder.holderLayout, 1);
                    expandAnimated(holder.detailScroll, holder.detailLayout);
                } else {
                    collapseAnimated(holder.detailScroll, holder.detailLayout, holder.holderLayout);
                }
            }
        });

        // restore the expanded state saved for this position
        if (!isExpandedStates.get(position)) {
            // Collapsed rows get a scroll view of height 0 directly, without animation, plus mode
            // 2, which setItemBackground treats as collapsed.
            android.view.ViewGroup.LayoutParams params = holder.detailScroll.getLayoutParams();
            params.height = 0;
            holder.detailScroll.setLayoutParams(params);
            setItemBackground(holder.holderLayout, 2);

            // Keeps the holder's flag equal to the saved state, because the click listener toggles
            // from this flag.
            holder.expanded = false;
        } else {
            // Expanded rows copy the detail layout's declared layout height onto the scroll view;
            // that value may be a pixel size or the MATCH_PARENT or WRAP_CONTENT constant.
            android.view.ViewGroup.LayoutParams params = holder.detailScroll.getLayoutParams();
            android.view.ViewGroup.LayoutParams detailParams = holder.detailLayout.getLayoutParams();
            params.height = detailParams.height;
            holder.detailScroll.setLayoutParams(params);

            holder.expanded = true;
            setItemBackground(holder.holderLayout, 1);
        }

        // Both tab buttons share the holder's single listener, which tells them apart by view id.
        holder.contentButton.setOnClickListener(holder.tabClickListener);
        holder.scheduleButton.setOnClickListener(holder.tabClickListener);

        String content = items.get(position).getContent1();
        // Puts a bullet before the first line and after every CRLF, so "A\r\nB" becomes
        // "•A\r\n•B"; lines split only by a bare \n get no bullet.
        content = "•" + content.replace("\r\n", "\r\n•");

        holder.contentLine1View.setText(content);

        content = items.get(position).getContent2();
        holder.contentLine2View.setText(content);

        // Turns web URLs in the second text into clickable links, which requires the text to be
        // set first.
        Linkify.addLinks(holder.contentLine2View, Linkify.WEB_URLS);

        // The profile's medical time is cast to a map from day keys to inner maps. Every key from
        // mon to sat must be present with both am and pm entries, or the chained get calls throw
        // before the row is returned.
        HashMap<String, LinkedTreeMap> schedule = (HashMap) items
                .get(position)
                .getMedicalTime();
        holder.mondayAmView.setText(schedule.get("mon").get("am").toString());
        holder.mondayPmView.setText(schedule.get("mon").get("pm").toString());
        holder.tuesdayAmView.setText(schedule.get("tue").get("am").toString());
        holder.tuesdayPmView.setText(schedule.get("tue").get("pm").toString());
        holder.wednesdayAmView.setText(schedule.get("wed").get("am").toString());
        holder.wednesdayPmView.setText(schedule.get("wed").get("pm").toString());
        holder.thursdayAmView.setText(schedule.get("thu").get("am").toString());
        holder.thursdayPmView.setText(schedule.get("thu").get("pm").toString());
        holder.fridayAmView.setText(schedule.get("fri").get("am").toString());
        holder.fridayPmView.setText(schedule.get("fri").get("pm").toString());
        holder.saturdayAmView.setText(schedule.get("sat").get("am").toString());
        holder.saturdayPmView.setText(schedule.get("sat").get("pm").toString());

        // Resets every bound row to the content tab, so a recycled row never shows the schedule
        // tab that was picked at another position.
        holder.show(0);

        return convertView;
    }

    /**
     * Non-static so that show and setBtnStyle can use the adapter's context; there is one instance
     * per inflated row, found again through the row's tag.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView positionView;
        public ImageView avatar;
        public ScrollView detailScroll;
        public LinearLayout holderLayout;
        public LinearLayout detailLayout;
        public LinearLayout contentHolder;
        public Button contentButton;
        public Button scheduleButton;
        public TableLayout scheduleTable;
        public TextView mondayAmView;
        public TextView mondayPmView;
        public TextView tuesdayAmView;
        public TextView tuesdayPmView;
        public TextView wednesdayAmView;
        public TextView wednesdayPmView;
        public TextView thursdayAmView;
        public TextView thursdayPmView;
        public TextView fridayAmView;
        public TextView fridayPmView;
        public TextView saturdayAmView;
        public TextView saturdayPmView;
        public TextView contentLine1View;
        public TextView contentLine2View;

        /**
         * Mirrors isExpandedStates for the position this holder is bound to; getView resets it on
         * every bind.
         */
        public boolean expanded = false;

        // 0 shows the content tab, any other value shows the schedule tab
        public final void show(int type) {
            // The theme's selectableItemBackground resource id gives the inactive tab button its
            // look. If the attribute does not resolve, the id is 0, and that button ends up with
            // no background.
            TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
            int defaultSelectableItemBackground = a.getResourceId(0, 0);

            if (type == 0) {
                setBtnStyle(
                        R.drawable.shape_branch_doctor_btn_active,
                        defaultSelectableItemBackground,
                        R.style.BranchDoctorBtnSelectTextStyle,
                        R.style.BranchDoctorBtnDefaultTextStyle);

                // INVISIBLE rather than GONE keeps the hidden pane's space, so the detail area
                // keeps its size when the tabs switch.
                scheduleTable.setVisibility(View.INVISIBLE);
                contentHolder.setVisibility(View.VISIBLE);
            } else {
                setBtnStyle(
                        defaultSelectableItemBackground,
                        R.drawable.shape_branch_doctor_btn_active,
                        R.style.BranchDoctorBtnDefaultTextStyle,
                        R.style.BranchDoctorBtnSelectTextStyle);

                scheduleTable.setVisibility(View.VISIBLE);
                contentHolder.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Backgrounds and text styles both come in content-button then schedule-button order; show
         * swaps them to mark which tab is active.
         */
        public final void setBtnStyle(int firstBtnBackgroundRes,
                                 int secondBtnBackgroundRes,
                                 int firstBtnTextStyleRes,
                                 int secondBtnTextStyleRes) {
            contentButton.setBackgroundResource(firstBtnBackgroundRes);
            scheduleButton.setBackgroundResource(secondBtnBackgroundRes);

            // The style-only setTextAppearance exists from API 23 on; older versions need the
            // Context overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentButton.setTextAppearance(firstBtnTextStyleRes);
                scheduleButton.setTextAppearance(secondBtnTextStyleRes);
            } else {
                contentButton.setTextAppearance(context, firstBtnTextStyleRes);
                scheduleButton.setTextAppearance(context, secondBtnTextStyleRes);
            }
        }

        /**
         * Created once per holder. A click on the content button's id selects the content tab, and
         * any other clicked view selects the schedule tab.
         */
        public View.OnClickListener tabClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.item_branch_btn_content)
                        ViewHolder.this.show(0);
                    else
                        ViewHolder.this.show(1);
                }
            };
    }
}
