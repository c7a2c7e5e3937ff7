/*
 * Displays the reviews from a ReviewsDataSet's reviewList in a list. For each row it binds the
 * title, trimmed text, formatted date and star rating, and it alternates two background shades.
 * Count, item and id are all read directly from the list on every call.
 */
package com.bridania.master.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.Utils;

public class ReviewsAdapter extends BaseAdapter {
    private static final String TAG = "ReviewsAdapter";

    private ReviewsDataSet dataSet;

    public ReviewsAdapter(ReviewsDataSet dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public int getCount() {
        return dataSet.reviewList.size();
    }

    @Override
    public ReviewModel getItem(int i) {
        return dataSet.reviewList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each review's own id, not from its position.
        return getItem(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row layout is inflated only when there is no recycled view; a recycled view is
        // re-bound below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            convertView = inflater.inflate(R.layout.vendor_detail_review_item, null);
        }

        if (dataSet == null || dataSet.reviewList.size() == 0) {
            return null;
        }

        ReviewModel review = getItem(i);

        // A fresh holder is built on every call and overwrites the view's tag, so the lookups run
        // even for recycled rows.
        ReviewViewHolder holder = new ReviewViewHolder(convertView);
        convertView.setTag(holder);

        // A title whose trimmed text is the literal "null", in any case, is hidden. A recycled row
        // shows its title again.
        if(review.getTitle().trim().equalsIgnoreCase("null") || review.getTitle().trim() == null){
            holder.titleView.setVisibility(View.GONE);
        }else{
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(review.getTitle().trim());
        }

        // Text is trimmed and shown without any visibility handling, unlike the title.
        String text = review.getReviewText().trim();
        holder.textView.setText(text);

        holder.dateView.setText(Utils.getReviewTime(review.getReviewDateTime()));

        holder.ratingView.setRating(review.getRating());

        // Even positions get the lighter shade and odd ones the darker, so position 3 is drawn
        // with #DCDCDC.
        if (i % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#ECECEC"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#DCDCDC"));
        }

        return convertView;
    }

    /**
     * Caches the four child views looked up in the review row layout.
     */
    final class ReviewViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView textView;

        public RatingHolder ratingView;

        public ReviewViewHolder(View view) {
            titleView = view.findViewById(R.id.reviewed_title);
            dateView = view.findViewById(R.id.reviewed_date);
            textView = view.findViewById(R.id.reviewed_text);
            ratingView = view.findViewById(R.id.reviewed_stars);
        }
    }
}
