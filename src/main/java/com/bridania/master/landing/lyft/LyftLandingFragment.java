package com.bridania.master.landing.lyft;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;

public class LyftLandingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyft_landing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FestButton lyftButton = view.findViewById(R.id.lyft_button);
        lyftButton.setOnClickListener((v) -> {
            String lyftPackageName = getString(R.string.lyft_package_name);

            Intent lyftIntent = new Intent(Intent.ACTION_VIEW);

            // The package name serves twice: it tests whether the app is installed, and it forms
            // the tail of the store URL, which is the base store URL followed directly by the
            // package name.
            if (Utils.isAppInstalled(getContext(), lyftPackageName)) {
                lyftIntent.setData(Uri.parse("lyft://"));
            } else {
                lyftIntent.setData(Uri.parse(getString(R.string.base_playstore_url) + lyftPackageName));
            }
            startActivity(lyftIntent);
        });
    }



}
