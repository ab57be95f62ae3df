package com.lanvalor.autoventa.General;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers for dates, numbers and text.
 *
 * Dates are kept in the local database as text: "yyyy-MM-dd" for a day and "yyyy-MM-dd HH:mm:ss"
 * for a moment (movimientos). Both compare as text in date order, and a moment of a day sorts
 * after that day's text and before the next day's, so a day range is ge(day) and le(next day).
 * Screens show days as "dd/MM/yyyy". Numbers shown to the user follow the device locale.
 */
public class UtilsGeneral {

    private static final String FORMATO_FECHA_BBDD = "yyyy-MM-dd";
    private static final String FORMATO_FECHA_HORA_BBDD = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMATO_FECHA_GENERAL = "dd/MM/yyyy";

    private static final String SIMBOLO_MONEDA = "€";

    private static final int DURACION_BEEP = 150;

    //region TEXT

    /**
     * True for a non-null text with something other than blanks.
     */
    public static boolean isValid(String texto) {
        return texto != null && !texto.trim().isEmpty();
    }

    /**
     * Fits texto into a column of exactly size characters. Longer text is cut to its first size
     * characters. Shorter text is padded with blanks: on the right when izquierda is true (left
     * aligned), on the left otherwise (right aligned). A null text gives a blank column.
     */
    public static String ajusta(boolean izquierda, String texto, int size) {
        if (texto == null) texto = "";
        if (texto.length() >= size) return texto.substring(0, size);

        StringBuilder relleno = new StringBuilder();
        for (int i = texto.length(); i < size; i++) relleno.append(' ');
        return izquierda ? texto + relleno : relleno + texto;
    }

    /**
     * File name without its folders and without its last extension: "/sdcard/arpa.db" gives
     * "arpa".
     */
    public static String getBaseName(String filename) {
        String nombre = new java.io.File(filename).getName();
        int punto = nombre.lastIndexOf('.');
        return (punto > 0) ? nombre.substring(0, punto) : nombre;
    }

    /**
     * Flag as stored on the server: "1" for true, "0" for false.
     */
    public static String stringValueOf(boolean value) {
        return value ? "1" : "0";
    }

    //endregion

    //region PARSING

    /**
     * 0 for null, blank or non-numeric text.
     */
    public static int parseInt(String texto) {
        if (texto == null) return 0;
        try {
            return Integer.parseInt(texto.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads a number with a point as decimal separator, as the database returns it. Null or
     * non-numeric text gives null.
     */
    public static Double parseDouble(String texto) {
        if (texto == null) return null;
        try {
            return Double.valueOf(texto.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads a number typed by the user in the device locale (for example "21,5" in Spanish). Text
     * that is not a number gives 0.
     */
    public static double parseDoubleWithLocale(String texto) {
        if (texto == null) return 0;
        try {
            return NumberFormat.getInstance().parse(texto.trim()).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "1", "S" and "true" (any case) are true; anything else, null included, is false.
     */
    public static boolean parseBoolean(String texto) {
        if (texto == null) return false;
        String valor = texto.trim();
        return valor.equals("1") || valor.equalsIgnoreCase("S") || valor.equalsIgnoreCase("true");
    }

    //endregion

    //region NUMBERS

    public static double roundTwoDecimals(double value) {
        return round(value, 2);
    }

    public static double roundThreeDecimals(double value) {
        return round(value, 3);
    }

    /**
     * Half-up rounding on the decimal text of the value, so 1.005 gives 1.01.
     */
    static double round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Up to two decimals in the device locale, without trailing zeros: 21 gives "21", 5.2 gives
     * "5,2" in Spanish. parseDoubleWithLocale reads it back.
     */
    public static String format(double value) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(value);
    }

    /**
     * With moneda the value is shown as an amount (see currencyFormat); otherwise as format(value).
     */
    public static String format(double value, boolean moneda) {
        return moneda ? currencyFormat(value) : format(value);
    }

    /**
     * Amount in euros with exactly two decimals in the device locale: 3.5 gives "3,50 €" in
     * Spanish.
     */
    public static String currencyFormat(double value) {
        return formatWithNumberOfDecimals(value, 2) + " " + SIMBOLO_MONEDA;
    }

    /**
     * Two decimals, always shown.
     */
    public static String formatWithNumberOfDecimals(double value) {
        return formatWithNumberOfDecimals(value, 2);
    }

    /**
     * Exactly decimals decimals in the device locale: (1.5, 3) gives "1,500" in Spanish.
     */
    public static String formatWithNumberOfDecimals(double value, int decimals) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(decimals);
        numberFormat.setMaximumFractionDigits(decimals);
        return numberFormat.format(value);
    }

    /**
     * At least decimals decimals, and more only when the value has them (up to three, or decimals
     * when that is larger): (21, 0) gives "21", (5.2, 0) gives "5,2", (1.5, 3) gives "1,500".
     */
    public static String formatWithMinNumberOfDecimals(double value, int decimals) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(decimals);
        numberFormat.setMaximumFractionDigits(Math.max(decimals, 3));
        return numberFormat.format(value);
    }

    //endregion

    //region DATES

    /**
     * Formats fecha with pattern. A null date gives null.
     */
    public static String fechaFormato(Date fecha, String pattern) {
        if (fecha == null) return null;
        return new SimpleDateFormat(pattern, Locale.US).format(fecha);
    }

    /**
     * Parses the start of texto with pattern, so "2017-05-03 00:00:00.0" read with "yyyy-MM-dd"
     * gives that day. Null or unparsable text gives null.
     */
    public static Date dateFormato(String texto, String pattern) {
        if (texto == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(texto.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Day as stored in the local database, "yyyy-MM-dd". The time of day is dropped.
     */
    public static String fechaFormatoBBDD(Date fecha) {
        return fechaFormato(fecha, FORMATO_FECHA_BBDD);
    }

    public static Date dateFormatoBBDD(String texto) {
        return dateFormato(texto, FORMATO_FECHA_BBDD);
    }

    /**
     * Moment as stored in the local database, "yyyy-MM-dd HH:mm:ss".
     */
    public static String fechaHoraFormatoBBDD(Date fecha) {
        return fechaFormato(fecha, FORMATO_FECHA_HORA_BBDD);
    }

    public static Date dateHoraFormatoBBDD(String texto) {
        return dateFormato(texto, FORMATO_FECHA_HORA_BBDD);
    }

    /**
     * Day as shown on screen and on the printed albaran, "dd/MM/yyyy".
     */
    public static String fechaFormatoGeneral(Date fecha) {
        return fechaFormato(fecha, FORMATO_FECHA_GENERAL);
    }

    /**
     * Reads a "dd/MM/yyyy" day typed or shown on screen; null when the text is not such a day.
     */
    public static Date dateFormatoGeneral(String texto) {
        return dateFormato(texto, FORMATO_FECHA_GENERAL);
    }

    /**
     * fecha moved by dias calendar days (negative goes back), keeping the time of day.
     */
    public static Date addDays(Date fecha, int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.add(Calendar.DAY_OF_MONTH, dias);
        return calendar.getTime();
    }

    //endregion

    //region SOUND

    /**
     * Short beep after a scan: an acknowledge tone when ok, an error tone otherwise. The tone
     * generator is released once the tone has finished.
     */
    public static void soundBeep(Context context, boolean ok) {
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ok ? ToneGenerator.TONE_PROP_BEEP : ToneGenerator.TONE_SUP_ERROR, DURACION_BEEP);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toneGenerator.release();
            }
        }, DURACION_BEEP + 100);
    }

    //endregion
}
