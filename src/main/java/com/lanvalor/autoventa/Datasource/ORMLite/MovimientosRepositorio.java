/*
 * Repository for Movimiento rows that adds two lookups to the inherited operations: the first
 * movement tied to an item id, and all movements whose FECHA falls inside a one-day window. Both
 * build an ORMLite query and return null on SQLException.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Movimiento;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class MovimientosRepositorio extends ArpaRepositorio<Movimiento> {
    public final String EXPORT_FILE_NAME = "tbl_movimientos.txt";

    public MovimientosRepositorio(ArpaDatabase arpaDatabase, Activity activity) {
        super(activity);
        setDao(arpaDatabase.getMovimientos());
    }

    /**
     * Matches IDITEM against idItem and returns the first hit, or null when no row matches or the
     * query fails.
     */
    public Movimiento findWithItem(int idItem) {
        try {
            QueryBuilder<Movimiento, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("IDITEM", idItem);
            return getDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Movimiento> allInDate(Date date) {
        try {
            QueryBuilder<Movimiento, String> queryBuilder = getDao().queryBuilder();
            // The window runs from date to date plus one day, with both bounds inclusive and
            // formatted by fechaFormatoBBDD; for a date of 5 March it asks for FECHA >= 5 March
            // and <= 6 March, so a row stamped exactly at the upper bound also matches.
            Date tomorrow = UtilsGeneral.addDays(date, 1);
            queryBuilder.where().ge("FECHA", UtilsGeneral.fechaFormatoBBDD(date))
                    .and().le("FECHA", UtilsGeneral.fechaFormatoBBDD(tomorrow));
            return getDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
