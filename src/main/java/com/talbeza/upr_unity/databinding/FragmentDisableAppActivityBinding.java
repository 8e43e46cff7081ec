/*
 * Wraps the fragment_disable_app_activity layout, whose root is the only view bound. getRoot and
 * backgroundView therefore return the same view.
 */
package com.talbeza.upr_unity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talbeza.upr_unity.R;

/**
 * View binding of layout fragment_disable_app_activity, whose root is the background view.
 */
public final class FragmentDisableAppActivityBinding implements ViewBinding {
    @NonNull
    public final View backgroundView;

    private FragmentDisableAppActivityBinding(@NonNull View backgroundView) {
        this.backgroundView = backgroundView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return backgroundView;
    }

    @NonNull
    public static FragmentDisableAppActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and then calling addView keeps the binding on the inflated view.
        // Inflating with attachToRoot true would return the parent instead.
        View root = inflater.inflate(R.layout.fragment_disable_app_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentDisableAppActivityBinding(root);
    }
}
