/*
 * Exports a day's sales from the local database to the server and reports progress through three
 * observable state values. exportVentas first asks the server for an end-of-export record for the
 * warehouse and date. If none exists, it copies albaranes, albaran items and movimientos one table
 * at a time on background threads, collecting per-row failures in errorLog, and writes the end
 * record only when nothing failed. verLiquidacion loads a liquidacion from the server into a
 * field, and exportBBDD copies the local database file to external storage. loadingInfo,
 * errorValue and liquidacion are set before the matching state change, so observers can read them
 * when notified.
 */
package com.lanvalor.autoventa.UI.ImportExport;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.FindEventListener;
import com.lanvalor.autoventa.Datasource.Listener.ResultEventListenerWithLog;
import com.lanvalor.autoventa.Datasource.Listener.UpdateEventListener;
import com.lanvalor.autoventa.Datasource.ORMLite.AlbaranItemsRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.AlbaranesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseLocal;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseServer;
import com.lanvalor.autoventa.Datasource.ORMLite.ExportarVentasRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.LiquidacionesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.MovimientosRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.TmpAlbaranItemsRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.TmpAlbaranesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.TmpMovimientosRepositorio;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsFicheros;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.ExportarVentas;
import com.lanvalor.autoventa.Model.Liquidacion;
import com.lanvalor.autoventa.Model.Movimiento;
import com.lanvalor.autoventa.R;

import java.util.Date;
import java.util.List;

public class ExportInformationViewModel {

    /**
     * Progress of exportVentas and its steps. Each step sets loading again so observers can show
     * the new loadingInfo, and the chain ends in success or error.
     */
    Bindable<State> state = new Bindable<>(State.idle);
    /**
     * Used only by verLiquidacion, so observers of the liquidacion do not react to export
     * progress.
     */
    Bindable<State> stateLiquidacion = new Bindable<>(State.idle);
    /**
     * Used only by exportBBDD, which is independent of the sales export.
     */
    Bindable<State> stateExportDDBB = new Bindable<>(State.idle);
    /**
     * Text for the current step. It is set before the loading state so an observer reads the new
     * text when it is notified.
     */
    String loadingInfo = "";

    ArpaDatabaseLocal database;
    ArpaDatabaseServer databaseServer;
    Liquidacion liquidacion;

    Activity activity;
    /**
     * Read by getErrorMessage. Nothing shown here resets it to null, so it keeps the last error
     * until another one replaces it.
     */
    Error errorValue;
    String idAlmacen;

    /**
     * Shared by the export steps. It is reset at the start of saveExportVentas, and its emptiness
     * decides whether the end record is written and whether the export ends in success.
     */
    String errorLog;

    //region CONSTRUCTORS & INITIALIZERS
    public ExportInformationViewModel(Activity activity, ArpaDatabaseServer databaseServer, ArpaDatabaseLocal database, String idAlmacen) {
        // activity supplies strings, runOnUiThread and the repositories' context; setActivity can
        // replace it later.
        this.activity = activity;
        this.databaseServer = databaseServer;
        this.database = database;
        this.idAlmacen = idAlmacen;
    }
    //endregion


    public void exportVentas(final Date fecha){
        // The lookup sets state to loading, and the listener below decides whether the export runs
        // at all.
        findRegistroFinExportacion(fecha, new FindEventListener<ExportarVentas>() {
            @Override
            public void onFind(ExportarVentas value) {
                // A null result means no export has been recorded for this warehouse and date, so
                // the full export starts. A record that is found stops the export before any row
                // is copied.
                if (value == null){
                    saveExportVentas(fecha);
                } else {
                    errorValue = new Error(activity.getString(R.string.error_ya_generado_ventas));
                    state.setValue(State.error);
                }
            }

            @Override
            public void onError(DataSourceError dataSourceError) {
                // A failed lookup uses the generic saving message, and no export is attempted.
                errorValue = new Error(activity.getString(R.string.error_saving));
                state.setValue(State.error);
            }
        });
    }

    /**
     * Clears liquidacion first so that getLiquidacion returns null while loading or after an
     * error, and never the result of an earlier date.
     */
    void verLiquidacion(Date fecha){
        liquidacion = null;

        loadingInfo = activity.getString(R.string.reading_, activity.getString(R.string.liquidacion));
        stateLiquidacion.setValue(State.loading);
        LiquidacionesRepositorio repositorio = new LiquidacionesRepositorio(databaseServer, activity);
        repositorio.execSqlFindFromServer(idAlmacen, fecha, new FindEventListener<Liquidacion>() {
            @Override
            public void onFind(Liquidacion value) {
                liquidacion = value;
                // A null from the server means there is no liquidacion for that warehouse and
                // date, and it is reported as an error.
                if (liquidacion != null){
                    stateLiquidacion.setValue(State.success);
                } else {
                    errorValue = new Error(activity.getString(R.string.error_no_liquidacion));
                    stateLiquidacion.setValue(State.error);
                }
            }

            @Override
            public void onError(DataSourceError dataSourceError) {
                errorValue = new Error(activity.getString(R.string.error_leer));
                stateLiquidacion.setValue(State.error);
            }
        });
    }

    /**
     * The file copy runs on a new thread because it blocks. Both outcomes are posted with
     * runOnUiThread, so observers of stateExportDDBB run on the UI thread.
     */
    void exportBBDD(){
        stateExportDDBB.setValue(State.loading);
        new Thread(new Runnable() {
            @Override public void run() {
                if (UtilsFicheros.exportDDBBToExternalStorage(activity.getApplicationContext().getPackageName(), ArpaDatabaseLocal.DATABASE_NAME)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateExportDDBB.setValue(State.success);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateExportDDBB.setValue(State.error);
                        }
                    });
                }
            }
        }).start();
    }

    //region GETTERS & SETTERS
    public Bindable<State> getState(){
        return state;
    }
    public Bindable<State> getStateLiquidacion(){ return stateLiquidacion; }
    public Bindable<State> getStateExportDDBB() { return stateExportDDBB; }
    /**
     * Removes every observer from all three states, so callbacks from threads still running no
     * longer reach a view that has gone.
     */
    public void unbind(){
        this.getState().deleteObservers();
        this.getStateLiquidacion().deleteObservers();
        this.getStateExportDDBB().deleteObservers();
    }
    /**
     * Later string lookups and runOnUiThread calls made through this field use the new activity.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }
    public Liquidacion getLiquidacion(){ return liquidacion; }

    /**
     * Falls back to the generic saving message when no error has been recorded.
     */
    public String getErrorMessage(){
        if (errorValue != null)
            return errorValue.getMessage();
        else
            return activity.getString(R.string.error_saving);
    }
    public String getLoadingInfo(){
        return loadingInfo;
    }
    //endregion

    //region INTERNALS
    private void saveExportVentas(final Date fecha){
        // Cleared because each nested callback appends to this field and the final check treats
        // any non-empty text as a failure.
        errorLog = "";
        // The export runs as a strict chain: albaranes, then items, then movimientos, then the end
        // record. Each step starts only from the previous step's callback. The boolean result is
        // ignored, so a step that logged errors does not stop the next step, except the end record.
        exportAlbaranes(fecha, new ResultEventListenerWithLog() {
            @Override
            public void onResult(boolean result, String errorLog) {
                // A null log adds nothing. An empty log from a step with no failures leaves the
                // field unchanged.
                if (errorLog != null) ExportInformationViewModel.this.errorLog += errorLog;

                exportAlbaranItems(fecha, new ResultEventListenerWithLog() {
                    @Override
                    public void onResult(boolean result, String errorLog) {
                        if (errorLog != null) ExportInformationViewModel.this.errorLog += errorLog;

                        exportMovimientos(fecha, new ResultEventListenerWithLog() {
                            @Override
                            public void onResult(boolean result, String errorLog) {
                                if (errorLog != null) ExportInformationViewModel.this.errorLog += errorLog;

                                // The end record is written only when no earlier step logged
                                // errors. exportVentas looks up this record before starting. Once
                                // it exists for the warehouse and date, a new export for that date
                                // stops with error_ya_generado_ventas.
                                ResultEventListenerWithLog finExportacion = new ResultEventListenerWithLog() {
                                    @Override
                                    public void onResult(boolean result, String errorLog) {
                                        if (errorLog != null) ExportInformationViewModel.this.errorLog += errorLog;

                                        if (ExportInformationViewModel.this.errorLog.isEmpty()){
                                            state.setValue(State.success);
                                        } else {
                                            // The message is the generic error line followed by
                                            // one getErrorMessageFrom line per failed row, each
                                            // ending in \r\n, for example two failed movimientos
                                            // give three lines.
                                            String msg = activity.getString(R.string.error_saving) + "\r\n" +
                                                    ExportInformationViewModel.this.errorLog;
                                            errorValue = new Error(msg);
                                            state.setValue(State.error);
                                        }
                                    }
                                };
                                if (ExportInformationViewModel.this.errorLog.isEmpty())
                                    generaRegistroFinExportacion(fecha, finExportacion);
                                else
                                    finExportacion.onResult(false, null);
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * On a background thread, reads every local albaran for fecha and inserts each one into the
     * server's temporary table. A non-null return from execSqlInsertToServer counts as a failure,
     * and the row is described by getErrorMessageFrom rather than by the returned text. A failed
     * row does not stop later rows. The listener is called on the UI thread with true only when no
     * row failed, so an empty list gives true and an empty log.
     */
    private void exportAlbaranes(final Date fecha, final ResultEventListenerWithLog resultEventListener){
        loadingInfo = this.activity.getString(R.string.saving_, this.activity.getString(R.string.rutas));
        // Set on the calling thread before the worker starts, so the new step text is shown right
        // away.
        state.setValue(State.loading);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AlbaranesRepositorio repositorioLocal = new AlbaranesRepositorio(database, activity);
                final List<Albaran> albaranes = repositorioLocal.allInDate(fecha);

                TmpAlbaranesRepositorio tmpRepositorioServidor = new TmpAlbaranesRepositorio(databaseServer, activity);
                String errorLog = "";
                for(Albaran albaran : albaranes){
                    String errorAlbaran = tmpRepositorioServidor.execSqlInsertToServer(albaran);
                    if (errorAlbaran != null) errorLog += getErrorMessageFrom(albaran) + "\r\n";
                }

                // Copied into a final local because the inner Runnable can only capture
                // effectively final variables.
                final String finalErrorLog = errorLog;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultEventListener.onResult(finalErrorLog.isEmpty(), finalErrorLog);
                    }
                });
            }
        }).start();
    }
    /**
     * Works like exportAlbaranes, but copies the day's albaran items to their temporary server
     * table.
     */
    private void exportAlbaranItems(final Date fecha, final ResultEventListenerWithLog resultEventListener){
        loadingInfo = this.activity.getString(R.string.saving_, this.activity.getString(R.string.rutas_detalles));
        state.setValue(State.loading);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AlbaranItemsRepositorio repositorioLocal = new AlbaranItemsRepositorio(database, activity);
                final List<AlbaranItem> albaranItems = repositorioLocal.allInDate(fecha);

                TmpAlbaranItemsRepositorio tmpRepositorioServidor = new TmpAlbaranItemsRepositorio(databaseServer, activity);
                String errorLog = "";
                for(AlbaranItem item : albaranItems){
                    String errorAlbaranItem = tmpRepositorioServidor.execSqlInsertToServer(item);
                    if (errorAlbaranItem != null) errorLog += getErrorMessageFrom(item) + "\r\n";
                }

                final String finalErrorLog = errorLog;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultEventListener.onResult(finalErrorLog.isEmpty(), finalErrorLog);
                    }
                });
            }
        }).start();
    }
    /**
     * Works like exportAlbaranes, but copies the day's movimientos to their temporary server
     * table.
     */
    private void exportMovimientos(final Date fecha, final ResultEventListenerWithLog resultEventListener){
        loadingInfo = this.activity.getString(R.string.saving_, this.activity.getString(R.string.movimientos));
        state.setValue(State.loading);

        new Thread(new Runnable() {
            @Override
            public void run() {
                MovimientosRepositorio repositorioLocal = new MovimientosRepositorio(database, activity);
                final List<Movimiento> movimientos = repositorioLocal.allInDate(fecha);

                TmpMovimientosRepositorio tmpRepositorioServidor = new TmpMovimientosRepositorio(databaseServer, activity);
                String errorLog = "";
                for(Movimiento movimiento : movimientos){
                    String errorMovimiento = tmpRepositorioServidor.execSqlInsertToServer(movimiento);
                    if (errorMovimiento != null) errorLog += getErrorMessageFrom(movimiento) + "\r\n";
                }

                final String finalErrorLog = errorLog;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultEventListener.onResult(finalErrorLog.isEmpty(), finalErrorLog);
                    }
                });
            }
        }).start();
    }

    /**
     * Sets loading and asks the server for the end record of idAlmacen and fecha. The raw listener
     * type lets exportVentas pass a typed FindEventListener.
     */
    private void findRegistroFinExportacion(final Date fecha, final FindEventListener findEventListener){
        loadingInfo = this.activity.getString(R.string.reading_, this.activity.getString(R.string.registro_exportacion));
        state.setValue(State.loading);
        ExportarVentasRepositorio repositorio = new ExportarVentasRepositorio(databaseServer, activity);
        repositorio.execSqlFindFromServer(idAlmacen, fecha, findEventListener);
    }
    /**
     * Inserts the end record. Success reports a null log, so errorLog stays empty and the export
     * succeeds. Failure passes the data source message, which is appended, so the export ends in
     * error.
     */
    private void generaRegistroFinExportacion(final Date fecha, final ResultEventListenerWithLog resultEventListener){
        loadingInfo = this.activity.getString(R.string.saving_, this.activity.getString(R.string.registro_exportacion));
        state.setValue(State.loading);

        ExportarVentasRepositorio repositorio = new ExportarVentasRepositorio(databaseServer, activity);
        repositorio.execSqlInsertToServer(idAlmacen, fecha, new UpdateEventListener() {
            @Override
            public void onSuccess() {
                resultEventListener.onResult(true, null);
            }
            @Override
            public void onError(DataSourceError dataSourceError) {
                resultEventListener.onResult(false, dataSourceError.getMessage());
            }
        });
    }

    /**
     * Identifies a failed albaran by local id, albaran code and client. The caller adds the line
     * break.
     */
    static String getErrorMessageFrom(Albaran albaran){
        return "Albaran id: " + albaran.getId() + " código: " + albaran.getIdAlbaran() + " cliente: " + albaran.getIdCliente();
    }
    /**
     * Identifies a failed item by its id, its albaran, its article and its label.
     */
    static String getErrorMessageFrom(AlbaranItem albaranItem){
        return "AlbaranItem id: " + albaranItem.getId() + " albarán id: " + albaranItem.getIdAlbaran() + " artículo: " +
                albaranItem.getIdArticulo() + " etiqueta: " + albaranItem.getEtiqueta();
    }
    /**
     * Identifies a failed movimiento by its id, item, article and client.
     */
    static String getErrorMessageFrom(Movimiento movimiento){
        return "Movimiento id: " + movimiento.getId() + " item: " + movimiento.getIdItem() + " artículo: " +
                movimiento.getIdArticulo() + " cliente: " + movimiento.getIdCliente();
    }

    //endregion
}
