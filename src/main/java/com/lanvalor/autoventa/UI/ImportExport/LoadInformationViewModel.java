/*
 * Pulls sales data from the server database into the local database and reports each stage to
 * observers through bindable state. Each public load reads rows through a repository bound to
 * databaseServer, then writes them through one bound to the local database with
 * insertWithProgress. Meanwhile progress, loadingInfo, errorValue and the state bindable carry the
 * outcome to observers. Every load except the route load drops and recreates its local table
 * first, so the local copy is replaced; loadRuta instead first deletes Albaran rows older than
 * seven days together with their items and movements. A separate bindable tracks importBBDD, and
 * two threaded helpers query or delete one repartidor's Albaran rows for a date and hand the
 * answer back on the UI thread.
 */
package com.lanvalor.autoventa.UI.ImportExport;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.Listener.ResultEventListener;
import com.lanvalor.autoventa.Datasource.Listener.UpdateEventWithProgressListener;
import com.lanvalor.autoventa.Datasource.ORMLite.AlbaranItemsRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.AlbaranesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseLocal;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseServer;
import com.lanvalor.autoventa.Datasource.ORMLite.ArticulosRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.ClientesArticulosExentosRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.ClientesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.MotivosCambioRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.MotivosNoCompraRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.MovimientosRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.PreciosEspecialesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.StocksV2Repositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.TarifasRepositorio;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsFicheros;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.Model.Movimiento;
import com.lanvalor.autoventa.Model.StockV2;
import com.lanvalor.autoventa.Model.Tarifa;
import com.lanvalor.autoventa.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;

/**
 * Holds the load status for one screen: callers start a load, observe state for loading, success
 * or error, and read getProgress, getLoadingInfo and errorValue when notified. Progress and label
 * are shared by every load, and each load resets them when it starts.
 */
public class LoadInformationViewModel {

    /**
     * Last failure message, wrapped in a java.lang.Error that is never thrown here; it is set just
     * before state turns to error and is not cleared by a later success.
     */
    Error errorValue;

    /**
     * Value from the latest onProgress callback; reset to 0 whenever a new stage starts.
     */
    int progress;
    /**
     * Localized label of the running stage, built by formatting the loading_ or deleting_ template
     * with a section name.
     */
    String loadingInfo;

    /**
     * Main load status; loading is pushed again on every progress callback, not only when a stage
     * starts.
     */
    Bindable state = new Bindable<>(State.idle);
    /**
     * Kept apart from state so a database import and a data load report independently.
     */
    Bindable stateImportDDBB = new Bindable<>(State.idle);

    /**
     * Used for strings, repository construction and runOnUiThread; callbacks read this field when
     * they run, so setActivity affects loads already in flight.
     */
    Activity activity;
    /**
     * Query filters: idEmpresa selects the Articulo rows, idRepartidor the Albaran rows and
     * idAlmacen the StockV2 rows.
     */
    String idEmpresa, idRepartidor, idAlmacen;
    /**
     * Server rows are read through databaseServer and stored through database, which the delete
     * and query helpers also use.
     */
    ArpaDatabaseServer databaseServer;
    ArpaDatabaseLocal database;

    /**
     * loadingInfo starts non-null so getLoadingInfo can be read before the first stage sets it.
     */
    public LoadInformationViewModel(Activity activity, ArpaDatabaseServer databaseServer, ArpaDatabaseLocal database, String idEmpresa, String idRepartidor, String idAlmacen) {
        this.activity = activity;
        this.databaseServer = databaseServer;
        this.database = database;
        this.idEmpresa = idEmpresa;
        this.idRepartidor = idRepartidor;
        this.idAlmacen = idAlmacen;
        this.loadingInfo = "";
    }

    /**
     * Runs in two phases. First, every local Albaran dated before seven days ahead of fecha is
     * deleted with its items and movements. Then the server rows for idRepartidor and fecha are
     * inserted. For example, with fecha on day 20 the cutoff is day 13. The albaranes table is not
     * dropped, unlike in the other loads.
     */
    public void loadRuta(Date fecha) {
        deleteRutaInfoBefore(UtilsGeneral.addDays(fecha, -7), new ResultEventListener() {
            @Override
            public void onResult(boolean value) {
                // The delete phase set the deleting_ label; resetting progress and label here
                // marks the switch to the copy phase. The boolean from the delete step is ignored.
                progress = 0;
                loadingInfo = activity.getString(R.string.loading_, activity.getString(R.string.rutas));
                state.setValue(State.loading);

                // If the server query fails, onError fires instead of onFind, so the load ends in
                // State.error with nothing inserted.
                new AlbaranesRepositorio(databaseServer, activity).execSqlForLoadFromServer(idRepartidor, fecha, new ListEventListener<Albaran>() {
                    @Override
                    public void onFind(ArrayList<Albaran> list) {
                        // Progress, success and error from the local insert map straight onto
                        // state.
                        new AlbaranesRepositorio(database, activity).insertWithProgress(list, new UpdateEventWithProgressListener() {
                            @Override
                            public void onSuccess() {
                                state.setValue(State.success);
                            }

                            @Override
                            public void onError(DataSourceError error) {
                                errorValue = new Error(error.getMessage());
                                state.setValue(State.error);
                            }

                            // The parameter shadows the field, hence the qualified
                            // LoadInformationViewModel.this.progress here and in every other
                            // progress callback.
                            @Override
                            public void onProgress(int progress) {
                                LoadInformationViewModel.this.progress = progress;
                                state.setValue(State.loading);
                            }
                        });
                    }

                    @Override
                    public void onError(DataSourceError error) {
                        errorValue = new Error(error.getMessage());
                        state.setValue(State.error);
                    }
                });
            }
        });
    }

    /**
     * Refreshes six reference tables in a fixed order: articulos, tarifas, precios especiales,
     * clientes articulos exentos, motivos cambio, motivos no compra. Each stage starts only from
     * the previous stage's onSuccess. The first error therefore stops the chain, with earlier
     * tables already refreshed and later ones untouched. State reaches success only after the last
     * stage.
     */
    public void loadInfoAuxiliar() {
        // Every nested listener repeats the same error and progress mapping; only its onSuccess
        // differs, by starting the next stage.
        loadArticulos(new UpdateEventWithProgressListener() {
            @Override
            public void onSuccess() {
                loadTarifas(new UpdateEventWithProgressListener() {
                    @Override
                    public void onSuccess() {
                        loadPreciosEspeciales(new UpdateEventWithProgressListener() {
                            @Override
                            public void onSuccess() {
                                loadClientesArticulosExentos(new UpdateEventWithProgressListener() {
                                    @Override
                                    public void onSuccess() {
                                        loadMotivosCambio(new UpdateEventWithProgressListener() {
                                            @Override
                                            public void onSuccess() {
                                                loadMotivosNoCompra(new UpdateEventWithProgressListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // Only this innermost success sets State.success;
                                                        // earlier stages signal success by starting the next
                                                        // loader, which pushes loading again.
                                                        state.setValue(State.success);
                                                    }

                                                    @Override
                                                    public void onError(DataSourceError error) {
                                                        errorValue = new Error(error.getMessage());
                                                        state.setValue(State.error);
                                                    }

                                                    @Override
                                                    public void onProgress(int progress) {
                                                        LoadInformationViewModel.this.progress = progress;
                                                        state.setValue(State.loading);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(DataSourceError error) {
                                                errorValue = new Error(error.getMessage());
                                                state.setValue(State.error);
                                            }

                                            @Override
                                            public void onProgress(int progress) {
                                                LoadInformationViewModel.this.progress = progress;
                                                state.setValue(State.loading);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(DataSourceError error) {
                                        errorValue = new Error(error.getMessage());
                                        state.setValue(State.error);
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        LoadInformationViewModel.this.progress = progress;
                                        state.setValue(State.loading);
                                    }
                                });
                            }

                            @Override
                            public void onError(DataSourceError error) {
                                errorValue = new Error(error.getMessage());
                                state.setValue(State.error);
                            }

                            @Override
                            public void onProgress(int progress) {
                                LoadInformationViewModel.this.progress = progress;
                                state.setValue(State.loading);
                            }
                        });
                    }

                    @Override
                    public void onError(DataSourceError error) {
                        errorValue = new Error(error.getMessage());
                        state.setValue(State.error);
                    }

                    @Override
                    public void onProgress(int progress) {
                        LoadInformationViewModel.this.progress = progress;
                        state.setValue(State.loading);
                    }
                });
            }

            @Override
            public void onError(DataSourceError error) {
                errorValue = new Error(error.getMessage());
                state.setValue(State.error);
            }

            @Override
            public void onProgress(int progress) {
                LoadInformationViewModel.this.progress = progress;
                state.setValue(State.loading);
            }
        });
    }

    /**
     * Replaces the local clientes table with the full server list; no idEmpresa or idRepartidor
     * filter is applied.
     */
    public void loadClientes() {

        loadingInfo = activity.getString(R.string.loading_, activity.getString(R.string.clientes));
        progress = 0;
        state.setValue(State.loading);

        // On a server failure onError fires instead of onFind, so the local table is not dropped
        // and keeps its old rows.
        new ClientesRepositorio(databaseServer, activity).all(new ListEventListener<Cliente>() {
            @Override
            public void onFind(ArrayList<Cliente> list) {
                // The table is dropped before the insert so rows gone from the server do not
                // survive locally; the create step runs only when the drop returns zero or more.
                int actual = ArpaDatabaseLocal.dropTableClientes(database.getConnectionSource());
                if (actual >= 0) ArpaDatabaseLocal.createTableClientes(database.getConnectionSource());

                // Fills the alias from nombre whenever UtilsGeneral.isValid rejects it, before the
                // rows are inserted.
                for (Cliente cli : list) {
                    if (!UtilsGeneral.isValid(cli.getAlias()))
                        cli.setAlias(cli.getNombre());
                }

                new ClientesRepositorio(database, activity).insertWithProgress(list, new UpdateEventWithProgressListener() {
                    @Override
                    public void onSuccess() {
                        state.setValue(State.success);
                    }

                    @Override
                    public void onError(DataSourceError error) {
                        errorValue = new Error(error.getMessage());
                        state.setValue(State.error);
                    }

                    @Override
                    public void onProgress(int progress) {
                        LoadInformationViewModel.this.progress = progress;
                        state.setValue(State.loading);
                    }
                });
            }

            @Override
            public void onError(DataSourceError error) {
                errorValue = new Error(error.getMessage());
                state.setValue(State.error);
            }
        });
    }

    /**
     * Replaces the local StockV2 table with the server rows for idAlmacen, using the same drop,
     * recreate and insert steps as loadClientes.
     */
    public void loadStock() {

        loadingInfo = activity.getString(R.string.loading_, activity.getString(R.string.stock));
        progress = 0;
        state.setValue(State.loading);

        // The drop happens only inside onFind, so a failed server read leaves the local stock
        // table as it was.
        new StocksV2Repositorio(databaseServer, activity).execSqlForLoadFromServer(idAlmacen, new ListEventListener<StockV2>() {
            @Override
            public void onFind(ArrayList<StockV2> list) {
                int actual = ArpaDatabaseLocal.dropTableStocksV2(database.getConnectionSource());
                if (actual >= 0) ArpaDatabaseLocal.createTableStocksV2(database.getConnectionSource());

                new StocksV2Repositorio(database, activity).insertWithProgress(list, new UpdateEventWithProgressListener() {
                    @Override
                    public void onSuccess() {
                        state.setValue(State.success);
                    }

                    @Override
                    public void onError(DataSourceError error) {
                        errorValue = new Error(error.getMessage());
                        state.setValue(State.error);
                    }

                    @Override
                    public void onProgress(int progress) {
                        LoadInformationViewModel.this.progress = progress;
                        state.setValue(State.loading);
                    }
                });
            }

            @Override
            public void onError(DataSourceError error) {
                errorValue = new Error(error.getMessage());
                state.setValue(State.error);
            }
        });
    }

    /**
     * Runs the local query on a new thread and calls the listener on the UI thread with true when
     * idRepartidor has at least one Albaran for fecha. It does not touch state, so the answer
     * arrives only through the listener.
     */
    public void hayAlbaranesDelRepartidor(Date fecha, ResultEventListener resultEventListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Albaran> albaranes = new AlbaranesRepositorio(database, activity).allInRepartidorAndDateSortedByOrden(idRepartidor, fecha);
                // The activity field is read when the query ends, so the listener runs on the UI
                // thread of whichever activity is current then.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultEventListener.onResult(!albaranes.isEmpty());
                    }
                });
            }
        }).start();
    }

    /**
     * Deletes every local Albaran of idRepartidor for fecha, each with its items and movements, on
     * a background thread, then calls the listener with true on the UI thread. It sets neither
     * state nor loadingInfo.
     */
    void deleteRutaDelRepartidor(Date fecha, ResultEventListener resultEventListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Albaran> albaranes = new AlbaranesRepositorio(database, activity).allInRepartidorAndDateSortedByOrden(idRepartidor, fecha);
                for (Albaran al : albaranes) {
                    deleteAlbaranYAsociados(al);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultEventListener.onResult(true);
                    }
                });
            }
        }).start();
    }

    public Bindable getState() {
        return state;
    }

    public Bindable getStateImportDDBB() { return stateImportDDBB; }

    /**
     * Detaches one observer from both bindables; the no-argument overload below removes every
     * observer from both.
     */
    public void unbind(Observer observer) {
        state.deleteObserver(observer);
        stateImportDDBB.deleteObserver(observer);
    }

    public void unbind() {
        getState().deleteObservers();
        stateImportDDBB.deleteObservers();
    }

    /**
     * Lets a new Activity take over; pending callbacks and worker threads read the field when they
     * run, so they use the replacement.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getLoadingInfo() {
        return loadingInfo;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Runs UtilsFicheros.importDDBBFromExternalStorage with the package name and
     * ArpaDatabaseLocal.DATABASE_NAME on a new thread. Its true or false result becomes success or
     * error on stateImportDDBB, posted on the UI thread.
     */
    public void importBBDD() {
        // Loading is set on the calling thread before the worker starts, so observers see it
        // before any result.
        stateImportDDBB.setValue(State.loading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (UtilsFicheros.importDDBBFromExternalStorage(activity.getApplicationContext().getPackageName(), ArpaDatabaseLocal.DATABASE_NAME)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateImportDDBB.setValue(State.success);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateImportDDBB.setValue(State.error);
                        }
                    });
                }
            }
        }).start();
    }

    // INTERNALS

    private void loadTarifas(UpdateEventWithProgressListener updateEventListener) {
        // Each private loader resets progress, sets its label and pushes loading, then hands the
        // server rows to insertWithProgress with the caller's listener. Success, progress and
        // errors after that go to the listener, not straight to state.
        progress = 0;
        loadingInfo = activity.getString(R.string.loading_, activity.getString(R.string.tarifas));
        state.setValue(State.loading);

        new TarifasRepositorio(databaseServer, activity).execSqlForLoadFromServer(new ListEventListener<Tarifa>() {
            @Override
            public void onFind(ArrayList<Tarifa> list) {
                // Drop before insert so the table mirrors the server; a negative drop result skips
                // the recreate.
                int actual = ArpaDatabaseLocal.dropTableTarifas(database.getConnectionSource());
                if (actual >= 0) ArpaDatabaseLocal.createTableTarifas(database.getConnectionSource());

                new TarifasRepositorio(database, activity).insertWithProgress(list, updateEventListener);
            }

            // Server failures go to the same listener as insert failures, so the caller handles
            // both in one onError.
            @Override
            public void onError(DataSourceError error) {
                updateEventListener.onError(error);
            }
        });
    }

    /**
     * Same steps for clientes articulos exentos; the raw ListEventListener leaves the list untyped
     * when it is passed to insertWithProgress.
     */
    private void loadClientesArticulosExentos(UpdateEventWithProgressListener updateEventListener) {
        progress = 0;
        loadingInfo = activity.getString(R.string.loading_, activity.getString(R.string.exentos));
        state.setValue(State.loading);

        new ClientesArticulosExentosRepositorio(databaseServer, activity).all(new ListEventListener() {
            @Override
            public void onFind(ArrayList list) {
                int actual = ArpaDatabaseLocal.dropTableClientesArticulosExentos(database.getConnectionSource());
                if (actual >= 0) ArpaDatabaseLocal.createTableClientesArticulosExentos(database.getConnectionSource());

                new ClientesArticulosExentosRepositorio(database, activity).insertWithProgress(list, updateEventListener);
            }

            @Override
            public void onError(DataSourceError error) {
                updateEventListener.onError(error);
            }
        });
    }

    /**
     * Same steps for precios especiales, read with all() and no filter.
     */
    private void loadPreciosEspeciales(UpdateEventWithProgressListener updateEventListener) {
        progress = 0;
        loadingInfo = activity.getString(R.string.loading_, activity.getString(R.string.precios));
        state.setValue(State.loading);

        new PreciosEspecialesRepositorio(databaseServer, activity).all(new ListEventListener() {
            @Override
            public void onFind(ArrayList list) {
                int actual = ArpaDatabaseLocal.dropTablePreciosEspeciales(database.getConnectionSource());
                if (actual >= 0) ArpaDatabaseLocal.createTablePreciosEspeciales(database.getConnectionSource());

                new PreciosEspecialesRepositorio(database, activity).insertWithProgress(list, updateEventListener);
            }

            @Override
            public void onError(DataSourceError error) {
                updateEventListener.onError(error);
            }
        });
    }

    /**
     * Same steps for motivos cambio, read with all() and no filter.
     */
    private void loadMotivosCambio(UpdateEventWithProgressListener updateEventListener) {
        progress = 0;
        loadingInfo = activity.getString(R.string.loading_, activity.getString(R.string.motivos_cambio));
        state.setValue(State.loading);

        new MotivosCambioRepositorio(databaseServer, activity).all(new ListEventListener() {
            @Override
            public void onFind(ArrayList list) {
                int actual = ArpaDatabaseLocal.dropTableMotivosCambio(database.getConnectionSource());
                if (actual >= 0) ArpaDatabaseLocal.createTableMotivosCambio(database.getConnectionSource());

                new MotivosCambioRepositorio(database, activity).insertWithProgress(list, updateEventListener);
            }

            @Override
            public void onError(DataSourceError error) {
                updateEventListener.onError(error);
            }
        });
    }

    /**
     * Last stage of loadInfoAuxiliar; its success is the one that sets State.success there.
     */
    private void loadMotivosNoCompra(UpdateEventWithProgressListener updateEventListener) {
        progress = 0;
        loadingInfo = activity.getString(R.string.loading_, activity.getString(R.string.motivos_no_compra));
        state.setValue(State.loading);

        new MotivosNoCompraRepositorio(databaseServer, activity).all(new ListEventListener() {
            @Override
            public void onFind(ArrayList list) {
                int actual = ArpaDatabaseLocal.dropTableMotivosNoCompra(database.getConnectionSource());
                if (actual >= 0) ArpaDatabaseLocal.createTableMotivosNoCompra(database.getConnectionSource());

                new MotivosNoCompraRepositorio(database, activity).insertWithProgress(list, updateEventListener);
            }

            @Override
            public void onError(DataSourceError error) {
                updateEventListener.onError(error);
            }
        });
    }

    /**
     * First stage of loadInfoAuxiliar. The server query is filtered by idEmpresa, while the other
     * auxiliary loads take no filter.
     */
    private void loadArticulos(UpdateEventWithProgressListener updateEventListener) {
        progress = 0;
        loadingInfo = activity.getString(R.string.loading_, activity.getString(R.string.articulos));
        state.setValue(State.loading);

        new ArticulosRepositorio(databaseServer, activity).execSqlForLoadFromServer(idEmpresa, new ListEventListener<Articulo>() {
            @Override
            public void onFind(ArrayList<Articulo> list) {
                int actual = ArpaDatabaseLocal.dropTableArticulos(database.getConnectionSource());
                if (actual >= 0) ArpaDatabaseLocal.createTableArticulos(database.getConnectionSource());

                new ArticulosRepositorio(database, activity).insertWithProgress(list, updateEventListener);
            }

            @Override
            public void onError(DataSourceError error) {
                updateEventListener.onError(error);
            }
        });
    }

    /**
     * Sets the deleting_ label and pushes loading on the calling thread. It then deletes, on a new
     * thread, each local Albaran that allBeforeDate returns for date, and finally calls the
     * listener with true on the UI thread.
     */
    private void deleteRutaInfoBefore(Date date, ResultEventListener resultEventListener) {
        loadingInfo = activity.getString(R.string.deleting_, activity.getString(R.string.rutas));
        state.setValue(State.loading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The full list is fetched before any delete runs, so the loop works on a fixed
                // snapshot.
                List<Albaran> albaranes = new AlbaranesRepositorio(database, activity).allBeforeDate(date);
                for (Albaran al : albaranes) {
                    deleteAlbaranYAsociados(al);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultEventListener.onResult(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Removes one Albaran and what hangs off it. Each AlbaranItem's Movimiento is deleted first,
     * then the item, and the Albaran last. Children go first so no movement or item is left
     * pointing at an already deleted parent. The three repositories are built anew on the local
     * database for each call.
     */
    private void deleteAlbaranYAsociados(Albaran albaran) {
        AlbaranItemsRepositorio its = new AlbaranItemsRepositorio(database, activity);
        MovimientosRepositorio mov = new MovimientosRepositorio(database, activity);
        AlbaranesRepositorio als = new AlbaranesRepositorio(database, activity);

        // Items are matched by the albaran's getId, while movements below are matched by the
        // item's getIdInt.
        List<AlbaranItem> items = its.allInAlbaran(albaran.getId());

        for (AlbaranItem item : items) {
            Movimiento movimiento = mov.findWithItem(item.getIdInt());
            // When findWithItem gives null only the movement delete is skipped; the item is still
            // deleted.
            if (movimiento != null) mov.delete(movimiento);
            its.delete(item);
        }

        als.delete(albaran);
    }
}
