/*
 * Shows a spinner-style date dialog for a host activity that implements DateRange. The initial
 * date, minimum and maximum come from the host. A picked date is formatted as dd/MM/yyyy and
 * passed back through setDate only if the host's isDateAllowed accepts it.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.support.DateRange;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Set in onAttach; every dialog and selection call goes through it.
     */
    private DateRange mListener;

    public DatePickerFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DateRange) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesEstacionamento");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date if the listener's date can't be parsed
        Calendar c = Calendar.getInstance();

        try {
            // If the host's date cannot be parsed, the exception is logged and c keeps the current
            // date.
            c = mListener.getCurrentCalendar();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form the dialog constructor expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.DatePickerStyle);

        DatePickerDialog result = new SpinnerDatePickerDialog(ctw, this, year, month, day);

        // The bounds are given in epoch milliseconds taken from the host's Date values.
        result.getDatePicker().setMinDate(mListener.getMinDate().getTime());
        result.getDatePicker().setMaxDate(mListener.getMaxDate().getTime());

        return result;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        DecimalFormat nf = new DecimalFormat("00");

        // month is zero-based, so 1 is added; day 7 with month index 0 gives "07/01/" followed by
        // the year.
        String date = nf.format(day) + "/" + nf.format(month + 1) + "/" + String.valueOf(year);

        // A date the host rejects is dropped with no message to the user.
        if (mListener.isDateAllowed(date)) {
            mListener.setDate(date);
        }
    }
}
