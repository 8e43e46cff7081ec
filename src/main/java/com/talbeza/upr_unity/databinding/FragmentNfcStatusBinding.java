/*
 * Wraps the fragment_nfc_status layout, binding its title, message, icon and cancel button once at
 * construction so callers reach them as fields. inflate can also add the root to the given parent.
 */
package com.talbeza.upr_unity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talbeza.upr_unity.R;

/**
 * View binding of layout fragment_nfc_status.
 */
public final class FragmentNfcStatusBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final TextView dialogTitle;
    @NonNull
    public final TextView dialogMessage;
    @NonNull
    public final ImageView dialogIcon;
    @NonNull
    public final Button cancelScanButton;

    /**
     * Each lookup searches the inflated root's tree by the layout's ids.
     */
    private FragmentNfcStatusBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.dialogTitle = rootView.findViewById(R.id.dialog_title);
        this.dialogMessage = rootView.findViewById(R.id.dialog_message);
        this.dialogIcon = rootView.findViewById(R.id.dialog_icon);
        this.cancelScanButton = rootView.findViewById(R.id.cancel_scan_button);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNfcStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached and then calls addView, so the binding keeps the inflated root
        // rather than the parent that an attaching inflate would return.
        View root = inflater.inflate(R.layout.fragment_nfc_status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentNfcStatusBinding(root);
    }
}
