/*
 * Supplies a ViewPager with one page per image name in the array. Each page is inflated from the
 * gallery item layout and filled by Picasso from a URL made by prefixing a fixed branch-content
 * base to that name. instantiateItem adds the page to the container and returns the page view
 * itself as its key, which isViewFromObject matches by identity and destroyItem removes.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import vn.melnonia.mariahospital.R;

public class BranchGalleryAdapter extends PagerAdapter {

    public final String[] branchImages;
    public Context context;

    public BranchGalleryAdapter (Context context, String[] branchImages){

        this.context = context;
        this.branchImages = branchImages;
    }

    @Override
    public int getCount() {
        // The page count follows the array length, so an empty array shows no pages.
        return this.branchImages.length;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // An identity check is enough because instantiateItem returns the inflated layout as its
        // key object.
        return v==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.item_branch_gallery, container, false);
        ImageView branchImage = (ImageView) layout.findViewById(R.id.item_branch);

        // The name is appended to the base exactly as stored in the array; position stays within
        // 0..getCount()-1 as the pager supplies it.
        String url = "https://media.clinic.example/contents/branch/"+branchImages[position];

        Picasso.with(context)
                .load(url)
                .into(branchImage);
        Log.d("Branch image url", url);
        // The layout was inflated with attachToRoot false, so it is attached to the pager only
        // here.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Removes the same view that instantiateItem added and returned for this position.
        container.removeView((View) view);
    }
}
