/*
 * Shows a single-choice list of genders and reports the chosen value to the host activity through
 * GenderSelectionListener.
 */
package net.cyveto.conversations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.cyveto.antichat.R;

public class GenderDialogFragment extends DialogFragment {
    public interface GenderSelectionListener {
        void onGenderSelected(DialogFragment dialog, String selectedGender);
    }

    /**
     * Set from the host in onAttach; it stays null when the host does not implement the interface,
     * since the failed cast is only logged.
     */
    GenderSelectionListener listener;
    public String selectedGender;
    public String[] genders = new String[]{"Male", "Female", "Unspecified"};
    private final String logTag = GenderDialogFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (GenderSelectionListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.gender)
                .setItems(R.array.gender_array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The labels shown come from the gender_array resource, while the value
                        // reported comes from genders at the tapped index, so both must list the
                        // choices in the same order; index 1 reports "Female".
                        selectedGender = genders[which];
                        listener.onGenderSelected(GenderDialogFragment.this, selectedGender);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
