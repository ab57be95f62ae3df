/*
 * Keeps the app's data in an on-device SQLite file through ORMLite's Android open helper, building
 * the schema and handing out one cached Dao per model type. The Android open-helper machinery runs
 * onCreate when the file has no schema yet and onUpgrade when its stored version is below
 * DATABASE_VERSION, each with the helper's own connection source. The getters then build Daos
 * lazily over that same source and keep them in fields until close() clears them. The static drop
 * and create helpers catch SQLException and report -1, so schema steps never throw and a failing
 * table does not stop the next one.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.Model.ClienteArticuloExento;
import com.lanvalor.autoventa.Model.Empresa;
import com.lanvalor.autoventa.Model.ExportarVentas;
import com.lanvalor.autoventa.Model.Liquidacion;
import com.lanvalor.autoventa.Model.MotivoCambio;
import com.lanvalor.autoventa.Model.MotivoNoCompra;
import com.lanvalor.autoventa.Model.Movimiento;
import com.lanvalor.autoventa.Model.PrecioEspecial;
import com.lanvalor.autoventa.Model.StockV2;
import com.lanvalor.autoventa.Model.Tarifa;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ArpaDatabaseLocal extends OrmLiteSqliteOpenHelper implements ArpaDatabase {
    /**
     * File name passed to the open helper and to Context.deleteDatabase in deleteBaseDatos, so
     * both refer to the same file.
     */
    public final static String DATABASE_NAME = "arpa.db";
    /**
     * Schema version stored in the SQLite file. Raising it makes an existing install run onUpgrade
     * on its next open, while a fresh install runs only onCreate.
     */
    private final static int DATABASE_VERSION = 3;

    /**
     * Cached Daos, one per table. Each stays null until its getter first succeeds and is reset to
     * null by close(). There is no field for ExportarVentas, whose getter here returns null.
     */
    Dao<Albaran, String> albaranesDAO = null;
    Dao<AlbaranItem, String> albaranesDetallesDAO = null;
    Dao<Articulo, String> articulosDAO = null;
    Dao<Cliente, String> clientesDAO = null;
    Dao<ClienteArticuloExento, String> clientesArticulosExentosDAO = null;
    Dao<Empresa, String> empresasDAO = null;
    Dao<Liquidacion, String> liquidacionesDAO = null;
    Dao<MotivoCambio, String> motivosCambioDAO = null;
    Dao<MotivoNoCompra, String> motivosNoCompraDAO = null;
    Dao<Movimiento, String> movimientosDAO = null;
    Dao<PrecioEspecial, String> preciosEspecialesDAO = null;
    Dao<StockV2, String> stocksV2DAO = null;
    Dao<Tarifa, String> tarifasDAO = null;

    /**
     * Passing null as the cursor factory keeps SQLite's default cursors. No schema code runs here;
     * onCreate or onUpgrade run later, when the helper first opens the file.
     */
    public ArpaDatabaseLocal(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds all thirteen tables on a new file. Each helper returns -1 on failure instead of
     * throwing, and those results are ignored here, so a table that fails to create is skipped
     * without notice and the rest are still attempted.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        createTableAlbaranes(connectionSource);
        createTableAlbaranesDetalles(connectionSource);
        createTableArticulos(connectionSource);
        createTableClientes(connectionSource);
        createTableClientesArticulosExentos(connectionSource);
        createTableEmpresas(connectionSource);
        createTableLiquidaciones(connectionSource);
        createTableMotivosCambio(connectionSource);
        createTableMotivosNoCompra(connectionSource);
        createTableMovimientos(connectionSource);
        createTablePreciosEspeciales(connectionSource);
        createTableStocksV2(connectionSource);
        createTableTarifas(connectionSource);
    }

    /**
     * Ignores oldVersion and newVersion: whatever the step, it rebuilds only the Albaran,
     * AlbaranItem, Movimiento and Articulo tables, discarding their rows, and leaves the other
     * nine tables and their data as they are. A jump from version 1 straight to 3 runs this once,
     * not once per step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // All four drops run before any create. Each drop passes ignoreErrors, so a table missing
        // from an older file does not stop the rebuild.
        dropTableAlbaranes(connectionSource);
        dropTableAlbaranesDetalles(connectionSource);
        dropTableMovimientos(connectionSource);
        dropTableArticulos(connectionSource);
        // The creates have no if-not-exists form, so they rely on the drops above having removed
        // the tables. If a drop failed, the matching create reports -1 and the old table stays.
        createTableAlbaranes(connectionSource);
        createTableAlbaranesDetalles(connectionSource);
        createTableMovimientos(connectionSource);
        createTableArticulos(connectionSource);
    }

    /**
     * Builds the Dao through DaoManager on the inherited connection source, while most other
     * getters use the helper's getDao; both bind the Dao to the same local source. On SQLException
     * the trace is printed, the field stays null and null is returned, so the next call tries
     * again.
     */
    @Override
    public Dao<Albaran, String> getAlbaranes() {
        if (albaranesDAO == null) {
            try {
                albaranesDAO = DaoManager.createDao(connectionSource, Albaran.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return albaranesDAO;
    }

    @Override
    public Dao<AlbaranItem, String> getAlbaranesDetalles() {
        if (albaranesDetallesDAO == null) {
            try {
                albaranesDetallesDAO = DaoManager.createDao(connectionSource, AlbaranItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return albaranesDetallesDAO;
    }

    @Override
    public Dao<Articulo, String> getArticulos() {
        if (articulosDAO == null) {
            try {
                // Through the helper's getDao; a failure throws SQLException, which is caught
                // below so that this getter returns null.
                articulosDAO = getDao(Articulo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return articulosDAO;
    }

    @Override
    public Dao<Cliente, String> getClientes() {
        if (clientesDAO == null) {
            try {
                clientesDAO = getDao(Cliente.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return clientesDAO;
    }

    @Override
    public Dao<ClienteArticuloExento, String> getClientesArticulosExentos() {
        if (clientesArticulosExentosDAO == null) {
            try {
                clientesArticulosExentosDAO = getDao(ClienteArticuloExento.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return clientesArticulosExentosDAO;
    }

    @Override
    public Dao<Empresa, String> getEmpresas() {
        if (empresasDAO == null) {
            try {
                empresasDAO = getDao(Empresa.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return empresasDAO;
    }

    /**
     * Always returns null. This local store keeps no ExportarVentas Dao and onCreate builds no
     * table for it, so code holding an ArpaDatabase must be ready for null from this getter.
     */
    @Override
    public Dao<ExportarVentas, String> getExportarVentas() {
        return null;
    }

    @Override
    public Dao<Liquidacion, String> getLiquidaciones() {
        if (liquidacionesDAO == null) {
            try {
                liquidacionesDAO = getDao(Liquidacion.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return liquidacionesDAO;
    }

    @Override
    public Dao<MotivoCambio, String> getMotivosCambio() {
        if (motivosCambioDAO == null) {
            try {
                motivosCambioDAO = getDao(MotivoCambio.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return motivosCambioDAO;
    }

    @Override
    public Dao<MotivoNoCompra, String> getMotivosNoCompra() {
        if (motivosNoCompraDAO == null) {
            try {
                motivosNoCompraDAO = getDao(MotivoNoCompra.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return motivosNoCompraDAO;
    }

    @Override
    public Dao<Movimiento, String> getMovimientos() {
        if (movimientosDAO == null) {
            try {
                // Uses DaoManager directly, like the Albaran getters. Movimiento is one of the
                // four tables that onUpgrade rebuilds, so its rows do not survive a version
                // change.
                movimientosDAO = DaoManager.createDao(connectionSource, Movimiento.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return movimientosDAO;
    }

    @Override
    public Dao<PrecioEspecial, String> getPreciosEspeciales() {
        if (preciosEspecialesDAO == null) {
            try {
                preciosEspecialesDAO = getDao(PrecioEspecial.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return preciosEspecialesDAO;
    }

    @Override
    public Dao<StockV2, String> getStocksV2() {
        if (stocksV2DAO == null) {
            try {
                stocksV2DAO = getDao(StockV2.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return stocksV2DAO;
    }

    @Override
    public Dao<Tarifa, String> getTarifas() {
        if (tarifasDAO == null) {
            try {
                tarifasDAO = getDao(Tarifa.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return tarifasDAO;
    }

    /**
     * Closes the helper first, then forgets every cached Dao, so a getter called afterwards builds
     * a fresh Dao instead of returning one made before the close.
     */
    @Override
    public void close() {
        super.close();
        albaranesDAO = null;
        albaranesDetallesDAO = null;
        articulosDAO = null;
        clientesDAO = null;
        clientesArticulosExentosDAO = null;
        empresasDAO = null;
        liquidacionesDAO = null;
        motivosCambioDAO = null;
        motivosNoCompraDAO = null;
        movimientosDAO = null;
        preciosEspecialesDAO = null;
        stocksV2DAO = null;
        tarifasDAO = null;
    }

    /**
     * Drops the Albaran table with ignoreErrors set, so errors from the drop statements are not
     * thrown. The int is whatever TableUtils reports, and -1 means an SQLException was caught.
     */
    public static int dropTableAlbaranes(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, Albaran.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    /**
     * Creates the Albaran table from its annotated model class. The plain createTable form fails
     * when the table already exists; that failure is caught and becomes -1, so a second call
     * leaves the first table untouched.
     */
    public static int createTableAlbaranes(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, Albaran.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    /**
     * The drop and create helpers for the remaining tables follow the same pattern: TableUtils'
     * result on success, -1 on SQLException. None of them opens or closes the connection source it
     * is given; that stays with the caller.
     */
    public static int dropTableAlbaranesDetalles(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, AlbaranItem.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableAlbaranesDetalles(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, AlbaranItem.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTableArticulos(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, Articulo.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableArticulos(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, Articulo.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTableClientes(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, Cliente.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableClientes(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, Cliente.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTableClientesArticulosExentos(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, ClienteArticuloExento.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableClientesArticulosExentos(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, ClienteArticuloExento.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTableEmpresas(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, Empresa.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableEmpresas(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, Empresa.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    /**
     * Called only from onCreate. Because onUpgrade does not touch Liquidacion, its rows are kept
     * across version changes.
     */
    public static int createTableLiquidaciones(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, Liquidacion.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTableMotivosCambio(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, MotivoCambio.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableMotivosCambio(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, MotivoCambio.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTableMotivosNoCompra(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, MotivoNoCompra.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableMotivosNoCompra(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, MotivoNoCompra.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTableMovimientos(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, Movimiento.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableMovimientos(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, Movimiento.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTablePreciosEspeciales(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, PrecioEspecial.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTablePreciosEspeciales(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, PrecioEspecial.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTableStocksV2(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, StockV2.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableStocksV2(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, StockV2.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int dropTableTarifas(ConnectionSource connectionSource) {
        try {
            return TableUtils.dropTable(connectionSource, Tarifa.class, true);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    public static int createTableTarifas(ConnectionSource connectionSource) {
        try {
            return TableUtils.createTable(connectionSource, Tarifa.class);
        } catch (SQLException sqle) {
            return -1;
        }
    }

    /**
     * Deletes the arpa.db file through the given Context. It does not call close() or clear the
     * cached Daos; only close() resets those.
     */
    public void deleteBaseDatos(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
