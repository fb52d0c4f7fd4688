/*
 * Date picker dialog that forces the spinner-style picker on API 24 and later. After normal
 * DatePickerDialog construction, ajustarSpinner uses reflection to reach the dialog's DatePicker
 * and its internal delegate. When that delegate is not already the spinner delegate, it installs a
 * new DatePickerSpinnerDelegate and re-initializes the date and change listener. buscarCampo
 * locates each private field by name, falling back to its type. If building the new delegate
 * fails, the original delegate and views are restored, and all exceptions are swallowed so
 * construction still completes.
 */
package br.com.ralratro.mobitsplaza;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class SpinnerDatePickerDialog extends DatePickerDialog {

    public SpinnerDatePickerDialog(
            Context contexto,
            OnDateSetListener ouvinte,
            int ano,
            int mes,
            int dia
    ) {
        super(contexto, ouvinte, ano, mes, dia);
        // Runs after super so that the dialog's DatePicker already exists; the date is passed
        // again for the init call on the swapped picker.
        ajustarSpinner(contexto, ano, mes, dia);
    }

    // Troca por reflexao o delegate do DatePicker pelo delegate de spinner.
    private void ajustarSpinner(
            Context contexto,
            int ano,
            int mes,
            int dia
    ) {
        // Below API 24 the picker is left exactly as DatePickerDialog built it.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // A null Field from buscarCampo makes the get call throw, and the outer catch
                // absorbs that.
                Field campoDatePicker = buscarCampo(DatePickerDialog.class, DatePicker.class, "mDatePicker");
                DatePicker datePicker = (DatePicker)campoDatePicker.get(this);
                Field campoDelegate = buscarCampo(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
                Object delegate = campoDelegate.get(datePicker);
                Class spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");
                // Exact class comparison: if the spinner delegate is already in use, nothing is
                // changed.
                if (delegate.getClass() != spinnerDelegateClass) {
                    // The current child views are saved so the original layout can be put back if
                    // the new delegate can't be constructed.
                    View[] filhos = new View[datePicker.getChildCount()];
                    for (int i = 0; i < filhos.length; i++) {
                        filhos[i] = datePicker.getChildAt(i);
                    }
                    campoDelegate.set(datePicker, null);
                    datePicker.removeAllViews();
                    try {
                        Constructor spinnerDelegateConstructor = spinnerDelegateClass.getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                        spinnerDelegateConstructor.setAccessible(true);
                        // Arguments follow the hidden constructor signature looked up above: the
                        // picker, the context, no attribute set, the datePickerStyle attribute and
                        // style resource 0.
                        Object spinnerDelegate = spinnerDelegateConstructor.newInstance(datePicker, contexto, null, android.R.attr.datePickerStyle, 0);
                        campoDelegate.set(datePicker, spinnerDelegate);
                    } catch (Exception e) {
                        // Restores the original delegate and views, keeping the default picker.
                        datePicker.removeAllViews();
                        campoDelegate.set(datePicker, delegate);
                        for (View filho : filhos) {
                            datePicker.addView(filho);
                        }
                        // Rethrowing skips the init calls below and ends in the outer catch, which
                        // leaves the restored picker as is.
                        throw e;
                    }
                    // The dialog is passed as the change listener, since DatePickerDialog
                    // implements DatePicker.OnDateChangedListener, so date changes keep reaching
                    // it after the swap.
                    datePicker.init(ano, mes, dia,this);
                    datePicker.setCalendarViewShown(false);
                    datePicker.setSpinnersShown(true);
                }
            } catch (Exception e) {
            }
        }
    }

    // Busca o campo pelo nome ou, se nao existir, pelo tipo.
    private Field buscarCampo(
            Class classeRaiz,
            Class tipo,
            String nome
    ) {
        try {
            // getDeclaredField only sees fields declared on classeRaiz itself, not on its
            // superclasses.
            Field f = classeRaiz.getDeclaredField(nome);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            // The fallback returns the first declared field whose type is exactly tipo; null comes
            // back when neither the name nor the type matches.
            Field[] campos = classeRaiz.getDeclaredFields();
            for (Field field : campos) {
                if (field.getType() == tipo) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

}
