/*
 * Repository for Cliente whose find matches the CODI column and whose paged, filtered search backs
 * allWithAliasFiltered.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Cliente;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ClientesRepositorio extends ArpaRepositorio<Cliente> {

    public ClientesRepositorio(ArpaDatabase database, Activity activity) {
        super(activity);
        setDao(database.getClientes());
    }

    /**
     * Matches on the CODI column through a query builder instead of queryForId, returning the
     * first match or null.
     */
    @Override
    public Cliente find(String codi) {
        try {
            QueryBuilder<Cliente, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("CODI",codi);
            return getDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<Cliente> all() {
        try {
            return (getDao().queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One page of at most 50 rows starting at row offset, so offset 50 gives rows 51 to 100,
     * sorted ascending by field. When UtilsGeneral.isValid accepts filtro, only rows whose field
     * contains it are kept. Null on SQLException, which the async caller turns into an empty list.
     */
    @Override
    protected List allWithFieldFiltered(String field, String filtro, Long offset){
        try {
            QueryBuilder<Cliente, String> queryBuilder = getDao().queryBuilder().offset(offset).limit(50L);
            if (UtilsGeneral.isValid(filtro)) {
                queryBuilder.where().like(field, likeText(filtro));
            }
            queryBuilder.orderBy(field, true);
            return getDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Paged contains-search on the ALIAS column, delivered asynchronously.
     */
    public void allWithAliasFiltered(String filtroAlias, Long offset, ListEventListener listEventListener) {
        allWithFieldFiltered("ALIAS",filtroAlias,offset,listEventListener);
    }

    /**
     * Overload taking any ORMEntity; the cast throws ClassCastException unless the object is a
     * Cliente.
     */
    public int delete(ORMEntity ormEntity) {
        try {
            return getDao().delete((Cliente) ormEntity);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
