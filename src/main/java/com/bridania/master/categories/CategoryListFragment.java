/*
 * Shows the list of categories and records the one the user picks. The view model's query runs on
 * the io scheduler, and its result reaches setupList on the main thread, which hides the spinner
 * and binds the adapter. Tapping a row opens a confirm dialog. Confirming rewrites the
 * selected-category rows in the user database, purges the model cache, logs an analytics event and
 * opens onboarding.
 */
package com.bridania.master.categories;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestCardDialog;
import com.bridania.master.view.FestTextView;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CategoryListFragment extends Fragment {
    /**
     * Holds the list query's subscription from onViewCreated until onDestroy disposes it, so a
     * result that arrives late is not delivered after teardown.
     */
    private CompositeDisposable disposables;

    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_list_landing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        disposables = new CompositeDisposable();

        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        RecyclerView recyclerView = view.findViewById(R.id.category_list_recycler);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        FestTextView festTextView = view.findViewById(R.id.toolbar_body_text);

        // One dialog is built per view and reused for every row tap; each selection only swaps its
        // text and button listeners.
        FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.category_list_selected_modal);

        CategoryListViewModel viewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);

        // The categories are read from the database of the currently active app, chosen by the app
        // id held in preferences.
        Database appDb = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // subscribeOn moves the blocking query off the main thread; observeOn is needed because
        // setupList touches views.
        disposables.add(viewModel.getCategoryList(appDb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list ->
                    setupList(progressBar, recyclerView, dialog, appDb, list)
            ));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 only when the bar is fully expanded; any collapse, even a
                // partial one, hides the body text.
                if (verticalOffset == 0) {
                    festTextView.setVisibility(View.VISIBLE);
                } else {
                    festTextView.setVisibility(View.GONE);
                }
            };
        });
    }

    /**
     * The raw list from the view model goes to the adapter as it is; the progress bar is hidden
     * before the rows are bound.
     */
    private void setupList(ProgressBar progressBar, RecyclerView recyclerView,
                           FestCardDialog dialog, Database db, List list) throws Exception {
        progressBar.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CategoryListRecyclerAdapter(list, new CategoryListRecyclerAdapter.CategorySelectListener() {
            @Override
            public void onCategorySelected(Categories selection) {
                dialog.show();
                // Views are looked up after show(), and both listeners are set again on every
                // selection, so the confirm button always saves the most recent tap.
                FestTextView selectedName = dialog.findViewById(R.id.category_choice_text);
                selectedName.setText(selection.getCategoryName());
                FestButton cancelButton = dialog.findViewById(R.id.category_cancel_button);
                FestButton yesButton = dialog.findViewById(R.id.category_confirm_button);
                cancelButton.setOnClickListener(view -> hideDialog(dialog, view));
                yesButton.setOnClickListener(view -> saveSelection(selection, db, view));
            }

            private void hideDialog(FestCardDialog dialog, View view) {
                dialog.dismiss();
            }

            // Order matters: every category is deselected first, so after the saves only the
            // chosen category, plus its parent when it has one, is marked selected. Each saved row
            // is flagged dirty as well as selected.
            private void saveSelection(Categories selection, Database db, View view) {
                dialog.dismiss();
                ModelQueries.deselectAllCategories(DatabaseFactory.getUserDatabase());
                SelectedCategory selectedCategory = new SelectedCategory(selection.getId());
                selectedCategory.setIsDirty(true);
                selectedCategory.setIsSelected(true);
                selectedCategory.save(DatabaseFactory.getUserDatabase());

                // A parent id of 0 means a top-level category and saves one row; a child whose
                // parent id is 7 saves two rows, its own id and 7.
                if (selection.getCategoryParentId() != 0) {
                    SelectedCategory selectedParent = new SelectedCategory(selection.getCategoryParentId());
                    selectedParent.setIsDirty(true);
                    selectedParent.setIsSelected(true);
                    selectedParent.save(DatabaseFactory.getUserDatabase());
                }
                // Cached data sets (the lineup's) were read for the earlier track.
                ModelCore.purgeCache();

                // The event's action is the parent's name, looked up in the app database, and its
                // label is the chosen category's own name.
                AnalyticsManagerVersion4.trackEvent(getContext(),
                        getString(R.string.analytics_category_schedule_tracks),
                        ModelQueries.getCategoryNameFromCategoryId(db, selection.getCategoryParentId()),
                        selection.getCategoryName());

                // The intent carries no flags and finish() is not called, so this screen stays
                // beneath onboarding on the back stack.
                Intent intent = new Intent(getContext(), OnboardingActivity.class);
                startActivity(intent);
            }
        }));
    }

    @Override
    public void onDestroy() {
        disposables.dispose();

        super.onDestroy();
    }
}
