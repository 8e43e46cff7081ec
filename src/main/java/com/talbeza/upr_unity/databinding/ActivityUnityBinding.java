/*
 * Wraps the activity_unity layout. inflate creates it with no parent, and the constructor looks up
 * the Unity layout and the NFC dialog container once, so callers use the fields instead of
 * findViewById. getRoot gives the FrameLayout to pass to setContentView.
 */
package com.talbeza.upr_unity.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talbeza.upr_unity.R;

/**
 * View binding of layout activity_unity.
 */
public final class ActivityUnityBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ConstraintLayout unityLayout;
    @NonNull
    public final FrameLayout nfcDialogContainer;

    private ActivityUnityBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        this.unityLayout = rootView.findViewById(R.id.unity_layout);
        this.nfcDialogContainer = rootView.findViewById(R.id.nfc_dialog_container);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUnityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, the root's layout_ attributes are not applied until it is
        // attached.
        return new ActivityUnityBinding((FrameLayout) inflater.inflate(R.layout.activity_unity, null, false));
    }
}
