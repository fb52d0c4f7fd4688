package br.com.ralratro.mobitsplaza.support;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Implemented by the activities that host DatePickerFragment. The picker opens on
 * getCurrentCalendar(), allows dates from getMinDate() up to getMaxDate() and hands a picked
 * "dd/MM/yyyy" date to setDate when isDateAllowed accepts it.
 */
public interface DateRange {

    Calendar getCurrentCalendar() throws ParseException;

    /**
     * The latest date the picker allows.
     */
    Date getMaxDate();

    /**
     * The earliest date the picker allows.
     */
    Date getMinDate();

    boolean isDateAllowed(String date);

    void setDate(String date);
}
