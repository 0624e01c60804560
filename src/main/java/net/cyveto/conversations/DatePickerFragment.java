/*
 * A dialog that lets the user pick a date no later than now and hands it to the host activity.
 * onAttach keeps the activity as the DateSelectionListener, the dialog opens on today's date, and
 * onDateSet forwards the pick.
 */
package net.cyveto.conversations;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    DateSelectionListener listener;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try {
            // The host activity must implement DateSelectionListener. Otherwise the cast fails,
            // the error is only printed and listener stays null.
            listener = (DateSelectionListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day){
        // The arguments are reordered to day, month, year. Month stays zero-based as DatePicker
        // gives it, so March arrives as 2.
        listener.onDateChosen(this, day, month, year);
    }

    public interface DateSelectionListener {
        void onDateChosen(DialogFragment dialog,
                          int day, int month, int year);
    }
}
