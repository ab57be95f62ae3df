/*
 * Serves the same set of Daos from a remote Oracle database over JDBC rather than from the device
 * file. A caller first calls connect, which opens the connection on a background thread and
 * reports the outcome through a ResultEventListener, on the UI thread when an Activity was given.
 * The getters then build Daos lazily on that shared connection source and cache them until
 * close(). close() clears the cache at once and leaves the actual closing to disconnect's
 * background thread.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.Listener.ResultEventListener;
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
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ArpaDatabaseServer implements ArpaDatabase {
    /**
     * Fixed credentials sent with every connect; an instance has no way to change them.
     */
    private static final String DEFAULT_USERNAME = "db_user";
    private static final String DEFAULT_PASSWORD = "YOUR_DB_PASSWORD";

    /**
     * Optional. When it is null, connect delivers its result on the worker thread instead of the
     * UI thread.
     */
    private Activity activity;
    /**
     * Host inserted into the JDBC URL by getUrl. It is not checked, so a bad value only shows up
     * as a failed connect.
     */
    private String ip;
    /**
     * Written by connect's worker thread and read by isConnected and by every getter. It is null
     * until the first connect assigns it, and null again once disconnect has closed it, unless a
     * newer connect replaced it.
     */
    private ConnectionSource connectionSource;

    /**
     * Each cached Dao is bound to the connection source that was current when it was built.
     * close() resets them, so the next source gets new Daos.
     */
    Dao<Albaran, String> albaranesDAO = null;
    Dao<AlbaranItem, String> albaranesDetallesDAO = null;
    Dao<Articulo, String> articulosDAO = null;
    Dao<Cliente, String> clientesDAO = null;
    Dao<ClienteArticuloExento, String> clientesArticulosExentosDAO = null;
    Dao<Empresa, String> empresasDAO = null;
    Dao<ExportarVentas, String> exportarVentasDAO = null;
    Dao<Liquidacion, String> liquidacionesDAO = null;
    Dao<MotivoCambio, String> motivosCambioDAO = null;
    Dao<MotivoNoCompra, String> motivosNoCompraDAO = null;
    Dao<Movimiento, String> movimientosDAO = null;
    Dao<PrecioEspecial, String> preciosEspecialesDAO = null;
    Dao<StockV2, String> stocksV2DAO = null;
    Dao<Tarifa, String> tarifasDAO = null;

    /**
     * Only stores its arguments; nothing touches the network until connect.
     */
    public ArpaDatabaseServer(Activity activity, String ip){
        this.activity = activity;
        this.ip = ip;
    }

    /**
     * Returns at once. The outcome arrives later through the listener: true when the source
     * reports open, false when an SQLException occurs.
     */
    public void connect(final ResultEventListener connectEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Assigns the shared field before the check below, so isConnected and the
                    // getters can already see this source while the test connection is still
                    // running.
                    connectionSource = new JdbcConnectionSource(getUrl(), DEFAULT_USERNAME, DEFAULT_PASSWORD);
                    // Asks for a real connection, so an unreachable host or a rejected login fails
                    // here as an SQLException rather than on the first query.
                    connectionSource.getReadOnlyConnection();
                    final boolean connected = connectionSource.isOpen();
                    // With an Activity the result is posted to its UI thread. Without one, the
                    // listener runs on this worker thread, so listener code cannot count on either
                    // thread.
                    if (activity!= null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectEventListener.onResult(connected);
                            }
                        });
                    } else {
                        connectEventListener.onResult(connected);
                    }
                } catch (SQLException e) {
                    // Any SQLException, from building the source or from the test connection,
                    // reaches the listener as false. If only the test connection failed, the field
                    // still holds the new source.
                    e.printStackTrace();
                    if (activity!= null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectEventListener.onResult(false);
                            }
                        });
                    } else {
                        connectEventListener.onResult(false);
                    }
                }
            }
        }).start();
    }

    /**
     * Reflects only the current source. Right after connect returns, and before its thread
     * finishes, this still gives the previous answer.
     */
    public boolean isConnected(){
        if (connectionSource!=null){
            return connectionSource.isOpen();
        }
        return false;
    }

    /**
     * Builds the Dao on whatever source connect left in the field, so it should be called after
     * connect reports true. A failed build prints the trace and returns null, leaving the field
     * null so the next call retries.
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
                articulosDAO = DaoManager.createDao(connectionSource, Articulo.class);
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
                clientesDAO = DaoManager.createDao(connectionSource, Cliente.class);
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
                clientesArticulosExentosDAO = DaoManager.createDao(connectionSource, ClienteArticuloExento.class);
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
                empresasDAO = DaoManager.createDao(connectionSource, Empresa.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return empresasDAO;
    }

    @Override
    public Dao<ExportarVentas, String> getExportarVentas() {
        if (exportarVentasDAO == null) {
            try {
                // Unlike the local store, this source does build an ExportarVentas Dao.
                exportarVentasDAO = DaoManager.createDao(connectionSource, ExportarVentas.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return exportarVentasDAO;
    }

    @Override
    public Dao<Liquidacion, String> getLiquidaciones() {
        if (liquidacionesDAO == null) {
            try {
                liquidacionesDAO = DaoManager.createDao(connectionSource, Liquidacion.class);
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
                motivosCambioDAO = DaoManager.createDao(connectionSource, MotivoCambio.class);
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
                motivosNoCompraDAO = DaoManager.createDao(connectionSource, MotivoNoCompra.class);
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
                preciosEspecialesDAO = DaoManager.createDao(connectionSource, PrecioEspecial.class);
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
                stocksV2DAO = DaoManager.createDao(connectionSource, StockV2.class);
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
                tarifasDAO = DaoManager.createDao(connectionSource, Tarifa.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return tarifasDAO;
    }

    /**
     * Starts the asynchronous close, then drops every cached Dao at once, so the cache is empty
     * before the connection is actually closed.
     */
    @Override
    public void close(){
        disconnect();
        albaranesDAO = null;
        albaranesDetallesDAO = null;
        articulosDAO = null;
        clientesDAO = null;
        clientesArticulosExentosDAO = null;
        empresasDAO = null;
        exportarVentasDAO = null;
        liquidacionesDAO = null;
        motivosCambioDAO = null;
        motivosNoCompraDAO = null;
        movimientosDAO = null;
        preciosEspecialesDAO = null;
        stocksV2DAO = null;
        tarifasDAO = null;
    }

    /**
     * Closing also touches the network, so it runs on its own thread. Right after this returns,
     * isConnected may still report true. The thread closes the connection open at the call, and
     * leaves one that a later connect() opened.
     */
    public void disconnect(){
        final ConnectionSource closing = connectionSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (closing != null){
                        closing.close();
                        // Cleared only after close succeeds. If close throws, the field keeps
                        // pointing at the old source.
                        if (connectionSource == closing) connectionSource = null;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    String getUrl() {
        return "jdbc:oracle:thin:@" + ip + ":1521:Orcl";
    }
}
