/*
 * Date picker dialog that opens on a given date, or on today when none is given. It can limit the
 * selectable range and reports the picked day to a TimePickedListener as a Calendar. newInstance
 * sets the listener and the start date. The bounds must be set before the dialog is created,
 * because onCreateDialog reads them only once.
 */
package com.lanvalor.autoventa.UI.Share;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Clase para mostrar el datepicker y escoger la fecha correspondiente.
 */
public class ArpaDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Held only in memory. When it is null, onDateSet does nothing.
     */
    private TimePickedListener mListener;

    private Date fecha;
    private Date fechaSuperior;
    private Date fechaInferior;

    public static ArpaDatePickerFragment newInstance(Date fecha, TimePickedListener mListener) {

        ArpaDatePickerFragment fragment = new ArpaDatePickerFragment();
        fragment.setListener(mListener);

        fragment.setFecha(fecha);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle b) {

        Calendar cal = Calendar.getInstance();

        if(fecha != null){
            cal.setTime(fecha);
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        // getDatePicker and the min/max limits need API level 11, so older devices get no bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DatePicker datePicker = dialog.getDatePicker();
            if(fechaSuperior != null) datePicker.setMaxDate(fechaSuperior.getTime());
            if(fechaInferior != null) datePicker.setMinDate(fechaInferior.getTime());
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (mListener != null) {
            // el mes en a partir de 0. 04 = month 03
            Calendar cal = Calendar.getInstance();
            // Only the three date fields are replaced, so the hour, minute and second keep the
            // current time of day.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mListener.onTimePicked(cal);
        }
    }

    public TimePickedListener getListener() {
        return mListener;
    }

    public void setListener(TimePickedListener listener) {
        this.mListener = listener;
    }

    public ArpaDatePickerFragment() {
    }

    public interface TimePickedListener {
        void onTimePicked(Calendar time);
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Date getFechaSuperior() {
        return fechaSuperior;
    }

    public void setFechaSuperior(Date fechaSuperior) {
        this.fechaSuperior = fechaSuperior;
    }

    public Date getFechaInferior() {
        return fechaInferior;
    }

    public void setFechaInferior(Date fechaInferior) {
        this.fechaInferior = fechaInferior;
    }
}
