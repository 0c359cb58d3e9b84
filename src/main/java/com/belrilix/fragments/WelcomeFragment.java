/*
 * Builds one intro page from fragment_welcome, choosing the title, text and background colour by
 * one shared index into three array resources. The index comes from the STAGE integer in the
 * fragment's arguments. The fragment must therefore be created with an arguments bundle, and each
 * of the three arrays needs an entry at that index.
 */
package com.belrilix.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belrilix.R;

/**
 * One intro page. The "STAGE" argument (0 to 2) picks its title, text and colour.
 */
public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        // getInt returns 0 when the key is absent, which shows the first page.
        int stage = getArguments().getInt("STAGE");

        ((TextView) view.findViewById(R.id.title)).setText(getResources().getStringArray(R.array.welcome_titles)[stage]);
        ((TextView) view.findViewById(R.id.text)).setText(getResources().getStringArray(R.array.welcome_texts)[stage]);
        TypedArray colors = getResources().obtainTypedArray(R.array.welcome_colors);
        // 0 (transparent) is the fallback the TypedArray returns for an undefined entry.
        view.setBackgroundColor(colors.getColor(stage, 0));
        // The TypedArray goes back to the system here and must not be read afterwards.
        colors.recycle();
        return view;
    }
}
