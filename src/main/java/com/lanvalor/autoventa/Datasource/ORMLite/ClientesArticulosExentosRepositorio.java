/*
 * Repository for ClienteArticuloExento that adds a lookup by client and article code pair.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Model.ClienteArticuloExento;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class ClientesArticulosExentosRepositorio extends ArpaRepositorio<ClienteArticuloExento> {
    public ClientesArticulosExentosRepositorio(ArpaDatabase database, Activity activity) {
        super(activity);
        setDao(database.getClientesArticulosExentos());
    }

    /**
     * Returns the first row whose TER_CODI and ART_CODI both match, or null when none does or the
     * query throws; the query builder binds both values.
     */
    public ClienteArticuloExento find(String terCodi, String artCodi) {
        try {
            QueryBuilder<ClienteArticuloExento,String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("TER_CODI", terCodi)
                    .and().eq("ART_CODI",artCodi);

            return getDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}
