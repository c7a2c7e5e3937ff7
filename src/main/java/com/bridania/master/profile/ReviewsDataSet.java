package com.bridania.master.profile;

import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The reviews a profile shows, in the order given.
 */
public class ReviewsDataSet implements DataSet {

    final List<ReviewModel> reviewList;

    public ReviewsDataSet(List<? extends ReviewModel> reviews) {
        // Copies the list, so later changes to the caller's list do not show here; a null list
        // throws.
        reviewList = new ArrayList<>(reviews);
    }
}
