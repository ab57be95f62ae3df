/*
 * Defines the two ways a code can be read, as a package ("bulto") or as an EAN, each tied to a
 * fixed integer and a localized label. initWith turns a stored integer back into a constant, and
 * names builds the label list in value order.
 */
package com.lanvalor.autoventa.Model.General;

import android.content.Context;

import com.lanvalor.autoventa.R;

public enum TipoLectura {
    bulto(0), ean(1);

    private final int value;

    private TipoLectura(int value) {
        this.value = value;
    }

    /**
     * Any value other than 0 or 1, such as 5 or -1, falls back to bulto rather than failing.
     */
    public static TipoLectura initWith(int value) {
        TipoLectura retorno = TipoLectura.bulto;
        switch (value) {
            case 0: retorno = TipoLectura.bulto; break;
            case 1: retorno = TipoLectura.ean; break;
        }
        return retorno;
    }

    public String toString(Context contex) {
        switch (this) {
            case bulto:
                return contex.getString(R.string.bulto);
            case ean:
                return contex.getString(R.string.ean);

        }
        return "";
    }

    /**
     * Entry i comes from initWith(i), so the array lines up with each constant's integer value
     * only while those values match their declaration positions.
     */
    public static String[] names(Context contex) {
        TipoLectura[] options = TipoLectura.values();
        String[] result = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            TipoLectura item = TipoLectura.initWith(i);
            result[i] =item.toString(contex);
        }
        return result;
    }
}
