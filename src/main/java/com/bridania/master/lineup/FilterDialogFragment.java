/*
 * Presents a full-screen list of category filters and reports the chosen one to its target
 * fragment, calling that fragment's onActivityResult directly and then dismissing itself. The
 * arguments supply the filter list and the id of the currently selected category. The list adapter
 * receives both, together with a callback that sends the pick. Closing from the toolbar sends a
 * separate dismiss result instead. A target fragment must be set, because both paths call
 * getTargetFragment without a null check.
 */
package com.bridania.master.lineup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.util.Utils;

import java.util.ArrayList;

public class FilterDialogFragment extends DialogFragment {

    /**
     * Result codes passed to the target. CATEGORY_RESULT marks a pick and carries CATEGORY_ID and
     * CATEGORY_NAME. CATEGORY_RESULT_DISMISS comes with the CATEGORY_DISMISS flag set to true when
     * the dialog closes without a pick.
     */
    public static final int CATEGORY_RESULT = 123;
    public static final int CATEGORY_RESULT_DISMISS = -1;
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    public static final String CATEGORY_RESULT_DISMISS_STRING = "CATEGORY_DISMISS";
    public static final String CATEGORY_FILTERS = "CATEGORY_FILTERS";
    public static final String SELECTED_SUBTYPE_ID = "SELECTED_SUBTYPE_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_dialog_fragment, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.filter)));

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The toolbar becomes the hosting activity's action bar, so the activity must be an
        // AppCompatActivity or the cast throws.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            Drawable backArrow = getResources().getDrawable(R.drawable.ic_close_black_36dp);

            // mutate() gives this drawable its own state, so the tint does not carry over to other
            // uses of the same icon resource.
            DrawableCompat.setTint(backArrow.mutate(), getResources().getColor(R.color.nav_bar_text_color));
            toolbar.setNavigationIcon(backArrow);
        }

        // Sends the dismiss result before closing, so the target can tell a cancelled dialog from
        // a pick.
        toolbar.setNavigationOnClickListener((view) -> {
            Intent intent = new Intent();
            intent.putExtra(CATEGORY_RESULT_DISMISS_STRING, true);
            getTargetFragment().onActivityResult(getTargetRequestCode(), CATEGORY_RESULT_DISMISS, intent);
            dismiss();
        });

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView categoryList = view.findViewById(R.id.category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryList.setHasFixedSize(true);

        ArrayList categoryFilters = getArguments().getParcelableArrayList(CATEGORY_FILTERS);
        // If the key is absent, getLong yields 0.
        long selectedCategoryId = getArguments().getLong(SELECTED_SUBTYPE_ID);
        // The adapter calls back with the chosen id and name, which are sent with CATEGORY_RESULT
        // under the target request code before the dialog closes.
        PoiFilterAdapter filterAdapter = new PoiFilterAdapter(categoryFilters, selectedCategoryId, (id, name) -> {
            Intent data = new Intent();
            data.putExtra(CATEGORY_ID, id);
            data.putExtra(CATEGORY_NAME, name);
            getTargetFragment().onActivityResult(getTargetRequestCode(), CATEGORY_RESULT, data);
            dismiss();
        });

        categoryList.setAdapter(filterAdapter);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog window gets no title bar because the toolbar in the layout carries the title.
        // The feature has to be requested before the dialog's content is set, which is why it is
        // done as the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

}
