/*
 * Gives typed access to the layout's FrameLayout. inflate builds the layout from
 * R.layout.fragment_unity and wraps the root view in FragmentUnityBindingImpl.
 */
package com.talbeza.upr_unity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talbeza.upr_unity.R;

/**
 * Data binding of layout fragment_unity; FragmentUnityBindingImpl collects its views.
 */
public abstract class FragmentUnityBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout unityFrameLayout;

    /**
     * The FrameLayout is stored once and cannot be replaced afterwards.
     */
    protected FragmentUnityBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount, FrameLayout unityFrameLayout) {
        super(bindingComponent, root, localFieldCount);
        this.unityFrameLayout = unityFrameLayout;
    }

    @NonNull
    public static FragmentUnityBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is inflated without a parent and not attached, so the caller must add it to a
        // view hierarchy itself.
        return new FragmentUnityBindingImpl(null, inflater.inflate(R.layout.fragment_unity, null, false));
    }
}
