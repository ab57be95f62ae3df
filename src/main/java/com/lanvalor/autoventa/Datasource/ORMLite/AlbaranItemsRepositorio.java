/*
 * Queries AlbaranItem rows through the DAO taken from ArpaDatabase.getAlbaranesDetalles, filtering
 * on IDALBARAN or on FECHA. The synchronous queries return null when ORMLite throws SQLException.
 * The listener overload runs the IDALBARAN query on a new thread and delivers the result on the
 * activity's UI thread.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlbaranItemsRepositorio extends ArpaRepositorio<AlbaranItem> {

    public final String EXPORT_FILE_NAME = "tbl_rutas_detalle.txt";

    public AlbaranItemsRepositorio(ArpaDatabase db, Activity activity) {
        super(activity);
        setDao(db.getAlbaranesDetalles());
    }

    public void allInAlbaran(final String idAlbaran, final ListEventListener<AlbaranItem> listEventListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<AlbaranItem> lista = allInAlbaran(idAlbaran);
                // A failed query (null) is turned into an empty list, so the listener gets onFind
                // with no items and onError is never called.
                final ArrayList<AlbaranItem> array = lista == null ? new ArrayList<AlbaranItem>() : new ArrayList<AlbaranItem>(lista);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listEventListener.onFind(array);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returns all items whose IDALBARAN equals the id, possibly an empty list, or null if the
     * query throws.
     */
    public List<AlbaranItem> allInAlbaran(String idAlbaran) {
        List<AlbaranItem> lista = null;
        try {
            QueryBuilder<AlbaranItem, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("IDALBARAN", idAlbaran);
            PreparedQuery<AlbaranItem> preparedQuery = queryBuilder.prepare();
            lista = getDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lista;
    }

    public List<AlbaranItem> allInDate(Date fecha) {
        List<AlbaranItem> lista = null;
        try {
            QueryBuilder<AlbaranItem, String> queryBuilder = getDao().queryBuilder();
            // FECHA is matched for equality against the string produced by fechaFormatoBBDD, so
            // the stored value must use that same format.
            queryBuilder.where().eq("FECHA", UtilsGeneral.fechaFormatoBBDD(fecha));
            PreparedQuery<AlbaranItem> preparedQuery = queryBuilder.prepare();
            lista = getDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lista;
    }
}
