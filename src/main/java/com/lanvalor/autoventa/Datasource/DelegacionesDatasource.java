/*
 * Provides the Empresa records bundled as the raw JSON resource delegaciones, and looks one up by
 * id ignoring case. The listener form runs the synchronous Context form on a new thread and
 * reports back on the activity's UI thread, so reading and parsing never block the caller.
 */
package com.lanvalor.autoventa.Datasource;

import android.app.Activity;
import android.content.Context;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.General.UtilsFicheros;
import com.lanvalor.autoventa.Model.Empresa;
import com.lanvalor.autoventa.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;

public class DelegacionesDatasource {

    public static void all(final Activity activity, final ListEventListener listEventListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Null here means the resource could not be read or its JSON could not be parsed
                // into an array.
                final ArrayList<Empresa> empresas = all(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread. A null list is reported as onError with the
                        // error_leer string, not as an empty onFind.
                        if (empresas != null) listEventListener.onFind(empresas);
                        else listEventListener.onError(new DataSourceError(activity.getString(R.string.error_leer)));
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Scans the list in order and returns the first Empresa whose id matches ignoring case, so
     * "b01" finds "B01". Returns null when nothing matches, and a null list throws
     * NullPointerException.
     */
    public static Empresa find(String id, ArrayList<Empresa> empresas){
        for (Empresa empresa: empresas){
            if (empresa.getId().equalsIgnoreCase(id)) return empresa;
        }
        return null;
    }

    static ArrayList<Empresa> all(Context context) {
        String json = UtilsFicheros.readTextFile(context.getResources().openRawResource(R.raw.delegaciones));
        ArrayList<Empresa> empresas = null;
        if (json != null) {
            Gson gson = new Gson();
            try {
                Empresa[] array = gson.fromJson(json, Empresa[].class);
                if (array != null) {
                    empresas = new ArrayList<>(Arrays.asList(array));
                }
            } catch (JsonSyntaxException jse) {
                // Malformed JSON is reported to the caller as null rather than thrown.
                empresas = null;
            }
        }
        return empresas;
    }

}
