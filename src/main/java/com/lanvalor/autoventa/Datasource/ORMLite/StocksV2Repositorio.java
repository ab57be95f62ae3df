/*
 * Repository for StockV2 packages that finds stock by EAN code, lot or package id, and loads a
 * warehouse's stock from the QRY_STOCK_APP query on a background thread. firstFreeWithEAN and
 * findFreeWithBulto wrap the plain lookups and drop entries marked as used. The load method parses
 * raw rows into new StockV2 objects and hands the list, or an error, to the listener on the
 * activity's UI thread.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Model.StockV2;
import com.lanvalor.autoventa.R;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StocksV2Repositorio extends ArpaRepositorio<StockV2> {

    public StocksV2Repositorio(ArpaDatabase arpaDatabase, Activity activity) {
        super(activity);
        setDao(arpaDatabase.getStocksV2());
    }

    /**
     * Walks allWithEAN in ascending BULTO order and returns the first entry not marked used, or
     * null when every match is used or none exist.
     */
    public StockV2 firstFreeWithEAN(String codigoEAN){
        for (StockV2 stockV2 : allWithEAN(codigoEAN)){
            if (!stockV2.isUsed()){
                return stockV2;
            }
        }
        return null;
    }

    public List<StockV2> allWithEAN(String codigoEAN){

        try {
            QueryBuilder<StockV2, String> queryBuilder = getDao().queryBuilder();
            // An EAN matches either as given or with "]C1" in front, so a code stored with that
            // prefix is found by its bare value; "123" matches both "123" and "]C1123".
            queryBuilder.where().eq("CODIGO_EAN", codigoEAN)
                    .or().eq("CODIGO_EAN", "]C1" + codigoEAN);

            // Ascending BULTO order decides which entry firstFreeWithEAN picks first.
            queryBuilder.orderBy("BULTO", true);

            return getDao().query(queryBuilder.prepare());

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the package only when it exists and is not marked used; otherwise null.
     */
    public StockV2 findFreeWithBulto(String bulto){
        StockV2 stock = findWithBulto(bulto);

        if (stock != null && !stock.isUsed()){
            return stock;
        }
        return null;
    }

    public StockV2 findWithBulto(String bulto) {
        try {
            QueryBuilder<StockV2, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("BULTO", bulto);

            return getDao().queryForFirst(queryBuilder.prepare());

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return null;
        }
    }

    public StockV2 findWithEANAndLote(String codigoEAN, String lote) {
        try {
            QueryBuilder<StockV2, String> queryBuilder = getDao().queryBuilder();
            // Filters on the same two EAN forms as allWithEAN and on LOTE, then takes the first
            // row in ascending BULTO order.
            queryBuilder.where().eq("CODIGO_EAN", codigoEAN)
                    .or().eq("CODIGO_EAN", "]C1" + codigoEAN)
                    .and().eq("LOTE", lote);
            queryBuilder.orderBy("BULTO", true);

            return getDao().queryForFirst(queryBuilder.prepare());

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return null;
        }
    }

    public void execSqlForLoadFromServer(final String idAlmacen, final ListEventListener<StockV2> listEventListener) {
        // Runs the raw query on a new thread so the caller returns at once; the listener is called
        // back only through activity.runOnUiThread, with either the list or an error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sql ="SELECT ALMACEN, BULTO, ARTICULO, DESCRIPCIO, LOTE, CODIGO_EAN, CANTIDAD " +
                        "FROM QRY_STOCK_APP WHERE ALMACEN = ?";

                    // idAlmacen is bound to the ? placeholder instead of being spliced into the
                    // SQL text.
                    GenericRawResults<String[]> genericRawResults = getDao().queryRaw(sql, idAlmacen);

                    final ArrayList<StockV2> stocks = new ArrayList<>();

                    try {
                        // Columns are read by position, so values[0] to values[6] must follow the
                        // SELECT order: ALMACEN, BULTO, ARTICULO, DESCRIPCIO, LOTE, CODIGO_EAN,
                        // CANTIDAD.
                        for (String[] values: genericRawResults){
                            StockV2 stockV2 = new StockV2();

                            stockV2.setIdAlmacen(values[0]);
                            stockV2.setIdBulto(values[1]);
                            stockV2.setIdArticulo(values[2]);
                            stockV2.setDescripcion(values[3]);
                            stockV2.setLote(values[4]);
                            stockV2.setCodigoEAN(values[5]);
                            // A non-numeric or null CANTIDAD makes parseInt throw; the outer catch
                            // turns that into onError.
                            stockV2.setCantidad(Integer.parseInt(values[6]));

                            stocks.add(stockV2);
                        }
                    } finally {
                        // Closing in finally releases the raw results even when a row fails to
                        // parse.
                        genericRawResults.close();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listEventListener.onFind(stocks);
                        }
                    });

                } catch (SQLException | RuntimeException e) {
                    // Handles both SQL failures and parse errors: the trace is printed and the
                    // listener gets a DataSourceError built from the error_leer string.
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listEventListener.onError(new DataSourceError(activity.getString(R.string.error_leer)));
                        }
                    });
                }
            }
        }).start();

    }
}
