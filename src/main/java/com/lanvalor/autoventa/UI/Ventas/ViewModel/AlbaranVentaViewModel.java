/*
 * Drives the sales delivery-note (albaran) screen: it loads the note's lines and client, adds
 * lines from scanned stock labels or picked articles, applies gifts and extra discounts, removes
 * lines and saves totals with taxes. Each write runs on a new background thread against
 * repositories built from the shared database and activity. The outcome is posted to the UI thread
 * through one Bindable state per operation. The albaran and its item list are shared by all
 * operations; items are added to or removed from that list on the UI thread only after the
 * matching database write succeeds. Prices flow from calculaPrecioBruto to calculaPrecio and
 * precioBase for each line, then through calculaPrecioConImpuestos for the note's totals.
 */
package com.lanvalor.autoventa.UI.Ventas.ViewModel;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.FindEventListener;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.ORMLite.AlbaranItemsRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.AlbaranesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabase;
import com.lanvalor.autoventa.Datasource.ORMLite.ArticulosRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.ClientesArticulosExentosRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.ClientesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.MovimientosRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.PreciosEspecialesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.StocksV2Repositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.TarifasRepositorio;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.Model.General.TipoLectura;
import com.lanvalor.autoventa.Model.MotivoNoCompra;
import com.lanvalor.autoventa.Model.Movimiento;
import com.lanvalor.autoventa.Model.PrecioEspecial;
import com.lanvalor.autoventa.Model.StockV2;
import com.lanvalor.autoventa.Model.Tarifa;

import java.util.ArrayList;
import java.util.Date;

public class AlbaranVentaViewModel {

    /**
     * Shared by every repository the view model creates, and passed to each one together with the
     * activity.
     */
    ArpaDatabase database;
    /**
     * Used both to build repositories and to post state changes and list edits to the UI thread.
     */
    Activity activity;
    /**
     * The note being edited; its item list is the one the screen reads, so it is changed only on
     * the UI thread.
     */
    Albaran albaran;
    /**
     * IVA percentage given to calculaPrecioConImpuestos; it is applied only for a client with
     * seccion "1" and regIva "R" or "G".
     */
    double iva = 0d;
    /**
     * Recargo percentage, applied only when regIva is "R".
     */
    double rec = 0d;
    /**
     * Chooses how a scanned label is matched to stock: by EAN, or otherwise by bulto.
     */
    TipoLectura tipoLectura = TipoLectura.ean;

    /**
     * Units taken from stock and written to the new line for each scanned label.
     */
    public static final int cantidadPorDefecto = 1;

    /**
     * One observable state per operation, each starting idle; background threads change them only
     * through the set*OnUiThread helpers.
     */
    private Bindable readEtiquetaState = new Bindable<State>(State.idle);
    private Bindable addArticuloState = new Bindable<State>(State.idle);
    private Bindable saveState = new Bindable<State>(State.idle);
    private Bindable readState = new Bindable<State>(State.idle);
    private Bindable regaloState = new Bindable<State>(State.idle);
    private Bindable descuentoState = new Bindable<State>(State.idle);
    private Bindable deleteItemState = new Bindable<State>(State.idle);

    /**
     * Last raw label passed to leeEtiquetaDeStock, kept as scanned, before any plus sign is
     * replaced.
     */
    String etiqueta;

    public AlbaranVentaViewModel(Activity activity,
                                 Albaran albaran,
                                 ArpaDatabase database,
                                 TipoLectura tipoLectura,
                                 double iva,
                                 double rec){
        this.activity = activity;
        this.database = database;

        this.tipoLectura = tipoLectura;
        this.albaran = albaran;
        this.iva = iva;
        this.rec = rec;
    }


    /**
     * Drops the observers of all seven states, so a screen that is going away is no longer
     * notified.
     */
    public void unbind(){
        this.readEtiquetaState.deleteObservers();
        this.addArticuloState.deleteObservers();
        this.saveState.deleteObservers();
        this.readState.deleteObservers();
        this.regaloState.deleteObservers();
        this.descuentoState.deleteObservers();
        this.deleteItemState.deleteObservers();
    }

    /**
     * Rebuilds the in-memory lines from the database. Success is signalled only after the lines
     * are loaded and a client is present; the client is fetched by id only when the note has none
     * yet.
     */
    public void readItemsYCliente(){
        readState.setValue(State.loading);
        // The list is cleared before the query, so it stays empty if the load fails.
        this.albaran.getItems().clear();
        (new AlbaranItemsRepositorio(database,activity)).allInAlbaran(albaran.getId(), new ListEventListener<AlbaranItem>() {
            @Override
            public void onFind(ArrayList<AlbaranItem> entities) {
                albaran.getItems().addAll(entities);
                if (albaran.getCliente() == null){
                    (new ClientesRepositorio(database, activity)).find(albaran.getIdCliente(), new FindEventListener<Cliente>() {
                        @Override
                        public void onFind(Cliente entity) {
                            albaran.setCliente(entity);
                            readState.setValue(State.success);
                        }

                        @Override
                        public void onError(DataSourceError e) {
                            readState.setValue(State.error);
                        }
                    });
                }else{
                    readState.setValue(State.success);
                }
            }

            @Override
            public void onError(DataSourceError e) {
                readState.setValue(State.error);
            }
        });
    }

    /**
     * Turns a scanned label into a new line. On a worker thread it finds free stock, adds the
     * line, counts one more unit as consumed, saves the stock and records a movimiento. Success is
     * posted only when all of these writes report a positive count; any other path ends in error.
     */
    public void leeEtiquetaDeStock(final String etiqueta){
        this.etiqueta = etiqueta;
        readEtiquetaState.setValue(State.loading);
        Runnable findStockRunnable = new Runnable() {
            @Override
            public void run() {
                StockV2 stock;

                String query = etiqueta;
                // Every plus sign in the query becomes a closing bracket, not only the leading
                // one. The stored line etiqueta is this converted query.
                if (query.startsWith("+")){
                    query = query.replace("+","]");
                }

                // EAN reading takes the first free stock row with that EAN; any other reading type
                // looks the label up as a bulto.
                if(tipoLectura == TipoLectura.ean){
                    stock = (new StocksV2Repositorio(database, activity)).firstFreeWithEAN(query);
                } else{
                    stock = (new StocksV2Repositorio(database, activity)).findFreeWithBulto(query);
                }

                // Once the client is known to be non-null, the third clause passes only when both
                // seccion and regIva, the inputs of the tax calculation, are set.
                if ((stock != null)
                        && (albaran.getCliente() != null)
                        && (albaran.getCliente() == null || (albaran.getCliente().getSeccion() != null && albaran.getCliente().getRegIva() !=null))){


                    ClientesArticulosExentosRepositorio clientesArticulosExentosRepositorio = new ClientesArticulosExentosRepositorio(database, activity);
                    Articulo articulo = (new ArticulosRepositorio(database,activity)).find(stock.getIdArticulo());
                    // The client's discount applies unless the article is on that client's exempt
                    // list, or the article exists and does not permit discounts. A missing article
                    // row still allows the discount.
                    boolean calculaImporte = clientesArticulosExentosRepositorio.find(albaran.getCliente().getId(),
                            stock.getIdArticulo()) == null && ((articulo == null) || (articulo.isPermiteDto()));

                    AlbaranItem item = addDetalle(stock.getIdArticulo(),
                            stock.getDescripcion(),
                            albaran.getCliente().getId(),
                            calculaImporte,
                            albaran.getCliente().getDtoFijo(),
                            cantidadPorDefecto,
                            query,
                            stock.getLote());
                    // A null item means the note id was invalid or the insert failed, so no stock
                    // is consumed.
                    if(item!=null) {
                        // The consumed count grows by the same default quantity written to the
                        // line.
                        stock.setConsumido(stock.getConsumido()+cantidadPorDefecto);
                        int update = (new StocksV2Repositorio(database, activity)).save(stock);
                        if (update> 0) {
                            // The movimiento links the stock's bulto and almacen to the new line.
                            // removeItem later reads it to know which stock to free and how much.
                            Movimiento movimiento = Movimiento.newMovimiento(new Date(), albaran.getIdCliente(),
                                    stock.getIdAlmacen(),
                                    albaran.getRuta(), stock.getIdBulto(),item);
                            int insert = (new MovimientosRepositorio(database, activity)).insert(movimiento);
                            if (insert > 0) {
                                setReadEtiquetaStateOnUiThread(State.success);
                                return;
                            }
                        }
                    }
                }
                setReadEtiquetaStateOnUiThread(State.error);
            }
        };

        Thread findStockThread = new Thread(findStockRunnable);
        findStockThread.start();

    }

    /**
     * Compares article ids case-insensitively against the in-memory lines only.
     */
    public boolean existeArticulo(String idArticulo){
        for(AlbaranItem item : albaran.getItems()){
            if(item.getIdArticulo().equalsIgnoreCase(idArticulo))
                return true;
        }
        return false;
    }

    /**
     * Decides whether a line can become a gift. The line must hold exactly one unit, the client
     * must have a non-zero gift ratio, and discounts may coexist with gifts only if the client
     * allows it. The ratio is then checked against purchases: for families "2" and "25" across the
     * whole note, for any other family only within that family.
     */
    public boolean sePuedeAplicarRegalo(AlbaranItem item){
        if(item.getCantidad() != 1) // Al añadir un regalo se resetean todos los datos. Para eso me tiene que quedar una unidad.
            return false;

        if(albaran.getCliente() == null || albaran.getCliente().getRegalo() == 0)
            return false;

        if(albaran.tieneDescuentosAplicados() && !albaran.getCliente().isPermiteDtoYRegalo())
            return false;

        ArticulosRepositorio articulosRepositorio = new ArticulosRepositorio(database, activity);
        int proporcionRegalo = albaran.getCliente().getRegalo();

        // A line whose article has no family can never be a gift.
        String familia = articulosRepositorio.getFamilia(item.getIdArticulo());
        if(familia == null)
            return false;

        if (familia.equals("2") || familia.equals("25")){

            // Note-wide check. With ratio 5 and no gifts yet, 5 <= 5*(0+1) refuses, so the note
            // needs at least 6 purchased units. After one gift it needs more than 10.
            if(albaran.getTotalComprados() <= proporcionRegalo * (albaran.getTotalRegalados() + 1))
                return false;

        }else{

            // Same rule per family. With ratio 4, 9 units bought in the family and 1 gift there, 9
            // > 4*2 allows a second gift.
            if(totalCompradosFamilia(familia, articulosRepositorio) > (proporcionRegalo * (totalRegaladosFamilia(familia, articulosRepositorio) + 1)) ){
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Sums units of non-gift lines in the family; lines with null or non-positive quantity are
     * skipped. Each line costs one family lookup.
     */
    private int totalCompradosFamilia(String familia, ArticulosRepositorio articulosRepositorio){
        int result = 0;
        for(AlbaranItem item : albaran.getItems()){
            if(item.tieneRegalo())
                continue;
            if(item.getCantidad() == null || item.getCantidad() <= 0)
                continue;

            String itemFamilia = articulosRepositorio.getFamilia(item.getIdArticulo());

            if(familia.equals(itemFamilia))
                result += item.getCantidad();
        }
        return result;
    }

    /**
     * Counts gift lines, not units, because a gift line has its quantity set to 0.
     */
    private int totalRegaladosFamilia(String familia, ArticulosRepositorio articulosRepositorio){
        int result = 0;
        for(AlbaranItem item : albaran.getItems()){
            if(!item.tieneRegalo())
                continue;

            String itemFamilia = articulosRepositorio.getFamilia(item.getIdArticulo());
            if(familia.equals(itemFamilia))
                result += 1;
        }
        return result;
    }

    /**
     * Turns a line into a gift on a worker thread. It zeroes quantity and all amounts and bumps
     * the note's gift counter, then saves the line and then the note. If either save fails, the
     * old values and counter are restored.
     */
    public void aplicarRegalo(final AlbaranItem albaranItem){
        regaloState.setValue(State.loading);
        Runnable regaloRunnable = new Runnable() {
            @Override
            public void run() {
                // Snapshot taken before zeroing, so a failed save can restore the line.
                Double bruto = albaranItem.getBruto(), precio = albaranItem.getPrecio(),
                        importe = albaranItem.getImporte(), dto = albaranItem.getDescuentoAdicional();
                albaranItem.setCantidad(0);
                albaranItem.setBruto(0d);
                albaranItem.setPrecio(0d);
                albaranItem.setImporte(0d);
                albaranItem.setDescuentoAdicional(0d);
                albaran.setTotalRegalados(albaran.getTotalRegalados() + 1);

                int updatedItem = (new AlbaranItemsRepositorio(database, activity)).save(albaranItem);
                if(updatedItem > 0){
                    int updatedAlbaran = (new AlbaranesRepositorio(database, activity)).save(albaran);
                    if(updatedAlbaran > 0){
                        setRegaloStateOnUiThread(State.success);
                        return;
                    }
                }

                // Fallo algo
                albaranItem.setCantidad(1);
                albaranItem.setBruto(bruto);
                albaranItem.setPrecio(precio);
                albaranItem.setImporte(importe);
                albaranItem.setDescuentoAdicional(dto);
                albaran.setTotalRegalados(albaran.getTotalRegalados() - 1);
                // The line is saved again only if its first save went through; otherwise the
                // database still holds the old values.
                if(updatedItem > 0) (new AlbaranItemsRepositorio(database, activity)).save(albaranItem);
                setRegaloStateOnUiThread(State.error);
            }
        };

        Thread regaloThread = new Thread(regaloRunnable);
        regaloThread.start();
    }

    /**
     * An extra discount needs a client that has it enabled, and it is refused on gift lines. With
     * fewer than 3 purchased units, or alongside gifts, it is allowed only when the client has the
     * matching permission.
     */
    public boolean sePuedeAplicarDescuentoAdicional(AlbaranItem item){
        Cliente cliente = albaran.getCliente();
        if(cliente == null)
            return false;

        if(albaran.getTotalComprados() < 3 && !albaran.getCliente().isPermiteDtoMenos3())
            return false;

        if(albaran.getTotalRegalados() > 0 && !albaran.getCliente().isPermiteDtoYRegalo())
            return false;

        if(!albaran.getCliente().isDtoAdicional())
            return false;

        if(item.tieneRegalo()) // Un regalo no admite dto.
            return false;

        // Resto de las condiciones cubiertas
        return true;
    }

    /**
     * Closing with discounts needs at least 3 purchased units, unless the client permits discounts
     * below that.
     */
    public boolean validarDescuentosParaCerrar(){
        if(!albaran.tieneDescuentosAplicados()) // No hay descuentos
            return true;

        if(albaran.getCliente() != null && albaran.getCliente().isPermiteDtoMenos3()) // El cliente los permite siempre
            return true;

        if(albaran.getTotalComprados() < 3) // No ha comprado al menos 3 items
            return false;

        // Resto de las condiciones cubiertas
        return true;
    }

    /**
     * Every gift must be covered by the ratio. With ratio 5 and 2 gifts the note needs at least 10
     * purchased units; 9 blocks closing.
     */
    public boolean validarRegalosParaCerrar(){
        if(albaran.getTotalRegalados() == 0) // No hay regalos
            return true;

        if(albaran.getCliente() == null || albaran.getCliente().getRegalo() == 0) // Sin cliente o sin regalo configurado
            return true; // Se aceptan todos los regalos que tenga

        if(albaran.getTotalComprados() < albaran.getTotalRegalados() * albaran.getCliente().getRegalo()) // No ha comprado bastantes items para todos los regalos
            return false;

        // Resto de las condiciones cubiertas
        return true;

    }

    /**
     * Reprices a line with the tariff's extra discount on a worker thread. The tariff is looked up
     * through the note's client, so a client must be present. Bruto is rebuilt from special price
     * or tariff, and importe is precio times cantidad. Unlike addDetalle, importe is not rounded
     * here.
     */
    public void aplicarDescuento(final AlbaranItem albaranItem){
        descuentoState.setValue(State.loading);
        Runnable descuentoRunnable = new Runnable() {
            @Override
            public void run() {
                // Se recalculan los importes.

                Tarifa tarifa = (new TarifasRepositorio(database, activity)).find(albaran.getCliente().getTarifa(), albaranItem.getIdArticulo());
                // The extra discount is an amount subtracted from bruto, not a percentage.
                double dtoAdicional = 0d; // Sin tarifa no hay descuento adicional
                if(tarifa != null)
                    dtoAdicional = tarifa.getDescuentoAdicional();

                albaranItem.setBruto(calculaPrecioBruto(albaran.getIdCliente(), albaranItem.getIdArticulo()));

                ClientesArticulosExentosRepositorio clientesArticulosExentosRepositorio = new ClientesArticulosExentosRepositorio(database, activity);
                Articulo articulo = (new ArticulosRepositorio(database,activity)).find(albaranItem.getIdArticulo());
                boolean calculaImporte = clientesArticulosExentosRepositorio.find(albaran.getIdCliente(),
                        albaranItem.getIdArticulo()) == null &&
                        ((articulo == null) || (articulo.isPermiteDto()));

                // Example: bruto 10, extra 1, fixed discount 10 percent gives (10-1) minus 10
                // percent, which is 8.1. An exempt line ignores both discounts and stays at 10.
                albaranItem.setPrecio(calculaPrecio(albaranItem.getBruto(),
                        calculaImporte,
                        albaran.getCliente().getDtoFijo(),
                        dtoAdicional));

                albaranItem.setImporte(albaranItem.getPrecio()*albaranItem.getCantidad());

                // The stored extra discount is the tariff amount, even when the line is exempt and
                // that amount was not applied to the price.
                albaranItem.setDescuentoAdicional(dtoAdicional);

                int update = (new AlbaranItemsRepositorio(database, activity)).save(albaranItem);
                if(update> 0){
                    setDescuentoStateOnUiThread(State.success);
                }else{
                    setDescuentoStateOnUiThread(State.error);
                }
            }
        };

        Thread descuentoThread = new Thread(descuentoRunnable);
        descuentoThread.start();
    }

    /**
     * Adds a line for a chosen article on a worker thread, without touching stock and with no
     * etiqueta or lote. cantidad is unboxed when passed on, so it must not be null.
     */
    public void addArticulo(final Articulo articulo, final Integer cantidad){
        addArticuloState.setValue(State.loading);
        Runnable addArticuloRunnable = new Runnable() {
            @Override
            public void run() {

                // Passes only when the client is present and has both seccion and regIva;
                // otherwise the state goes to error without a write.
                if (!(albaran.getCliente() != null && (albaran.getCliente() == null || (albaran.getCliente().getSeccion() != null && albaran.getCliente().getRegIva() !=null)))){
                    setAddArticuloStateOnUiThread(State.error);
                    return;
                }

                ClientesArticulosExentosRepositorio clientesArticulosExentosRepositorio = new ClientesArticulosExentosRepositorio(database, activity);
                // Unlike the scan path, the article is always known here, so its permiteDto flag
                // always counts.
                boolean calculaImporte = clientesArticulosExentosRepositorio.find(albaran.getCliente().getId(), articulo.getId()) == null && articulo.isPermiteDto();

                AlbaranItem item = addDetalle(articulo.getId(),
                        articulo.getDescripcion(),
                        albaran.getCliente().getId(),
                        calculaImporte,
                        albaran.getCliente().getDtoFijo(),
                        cantidad,
                        null,null);
                if(item!=null) {
                    setAddArticuloStateOnUiThread(State.success);
                }else
                    setAddArticuloStateOnUiThread(State.error);
            }
        };
        Thread addArticuloThread = new Thread(addArticuloRunnable);
        addArticuloThread.start();
    }

    /**
     * Runs on the calling thread. It marks the note as no-purchase or clears that mark, sets the
     * start time if it is missing, stamps the end time now and saves. The result of the save is
     * not checked.
     */
    public void setMotivoNoCompra(MotivoNoCompra motivoNoCompra){

        this.albaran.setNoCompra(motivoNoCompra != null);
        if(motivoNoCompra != null)
            this.albaran.setMotivoNoCompra(motivoNoCompra.getId());
        else
            this.albaran.setMotivoNoCompra(null);

        updateFechaInicioSiEsNecesario();
        this.albaran.setFin((new Date()));
        (new AlbaranesRepositorio(database, activity)).save(this.albaran);

    }

    /**
     * Order matters: the movement is deleted first, then stock is freed, then the item row is
     * removed. Only after the row delete succeeds is the item taken out of the list, on the UI
     * thread. The position is checked against the list size on the worker thread.
     */
    public void removeItem(final int position){
        deleteItemState.setValue(State.loading);
        Runnable deleteItemRunnable = new Runnable() {
            @Override
            public void run() {
                // The position is checked again here, on the worker thread, because the list may
                // have changed since the call.
                if(albaran.getItems().size() <= position){
                    setDeleteItemStateOnUiThread(State.error);
                    return;
                }

                AlbaranItem item = albaran.getItems().get(position);

                // What the line's reading consumed is in its movimiento: a gift sets cantidad to 0.
                Movimiento movimiento = (new MovimientosRepositorio(database, activity)).findWithItem(item.getIdInt());
                boolean movementDeleted = deleteMovimientoWithItem(item.getIdInt());
                if(!movementDeleted) {
                    setDeleteItemStateOnUiThread(State.error);
                    return;
                }

                // Quantity comes from the movimiento when one exists, because a gift line's own
                // quantity is 0. Without a movimiento the line's quantity and label are used.
                boolean freedStock = freeStockWithIdAndQuantity((movimiento != null) ? movimiento.getIdBulto() : null,
                        item.getEtiqueta(), item.getLote(),
                        (movimiento != null) ? movimiento.getCantidad() : item.getCantidad());
                if(freedStock){
                    int deleted = (new AlbaranItemsRepositorio(database, activity)).delete(item);
                    if(deleted > 0){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list removal is posted before the success state, so
                                // observers see the shorter list when they are notified.
                                albaran.getItems().remove(position);
                            }
                        });
                        // Removing a gift line gives back one gift slot in the note's counter.
                        if(item.tieneRegalo()) {
                            albaran.setTotalRegalados(albaran.getTotalRegalados() - 1);
                            (new AlbaranesRepositorio(database, activity)).save(albaran);
                        }
                        setDeleteItemStateOnUiThread(State.success);
                        return;
                    }
                }
                setDeleteItemStateOnUiThread(State.error);
            }
        };

        Thread deleteItemThread = new Thread(deleteItemRunnable);
        deleteItemThread.start();

    }

    /**
     * Finishes the note on a worker thread. It stamps the end date, writes totals and taxes when a
     * client exists, marks the note printed and saves it. Without a client the stored totals are
     * left as they were.
     */
    public void save(final Date fecha){
        saveState.setValue(State.loading);
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                albaran.setFin(fecha);
                Values values = getTotalValuesAlbaran();
                if(values != null){
                    albaran.setTotal(values.total);
                    albaran.setBase(values.base);
                    albaran.setIva(values.iva);
                    albaran.setTotalIva(values.totalIva);
                    albaran.setRec(values.rec);
                    albaran.setTotalRec(values.totalRec);
                }
                albaran.setImpreso(true); // se configura el albarán como impreso aunque no se imprima realmente
                int updated = (new AlbaranesRepositorio(database, activity)).save(albaran);
                if(updated > 0){
                    setSaveStateOnUiThread(State.success);
                }else
                    setSaveStateOnUiThread(State.error);
            }
        };
        Thread saveThread = new Thread(saveRunnable);
        saveThread.start();
    }

    public Albaran getAlbaran(){
        return albaran;
    }

    /**
     * Counts lines with gifts included.
     */
    public boolean hayItems(){
        return albaran.getItems().size() > 0;
    }

    /**
     * Returns 0 when there is no client.
     */
    public double getTotalAlbaran(){
        Values values = getTotalValuesAlbaran();
        if(values != null)
            return values.total;
        else
            return 0d;
    }

    /**
     * Returns null when there is no client. A client without seccion or regIva gets no taxes.
     * Prices are summed as precio * cantidad, not from the stored
     * importe.
     */
    public Values getTotalValuesAlbaran(){
        if(albaran.getCliente()==null) return null;
        double total = 0d;
        for(AlbaranItem item : albaran.getItems()){
            // A gift line has quantity 0, so it adds nothing.
            total += (item.getPrecio() * item.getCantidad());
        }

       return calculaPrecioConImpuestos(total,
                albaran.getCliente().getSeccion(),
                albaran.getCliente().getRegIva(),
                this.iva,
                this.rec);
    }

    public Bindable getReadEtiquetaState() {
        return readEtiquetaState;
    }

    public Bindable getAddArticuloState() {
        return addArticuloState;
    }

    public Bindable getSaveState() {
        return saveState;
    }

    public Bindable getReadState() {
        return readState;
    }

    public Bindable getDeleteItemState() { return deleteItemState; }

    public Bindable getRegaloState() { return regaloState; }

    public Bindable getDescuentoState() { return descuentoState; }

    public ArrayList<AlbaranItem> getAlbaranItems(){
        return albaran.getItems();
    }

    public String getEtiqueta(){
        return etiqueta;
    }

    /**
     * Previews a line's amount before adding it, from special price or tariff with the fixed
     * discount but no extra discount and no taxes. It returns 0 unless the client has both seccion
     * and regIva. The result is not rounded.
     */
    public double calculaTotal(Articulo articulo, int cantidad){
        if(albaran.getCliente()==null || (albaran.getCliente() != null && (albaran.getCliente().getSeccion() == null || albaran.getCliente().getRegIva() ==null))) return  0d;

        double bruto = calculaPrecioBruto(albaran.getCliente().getId(), articulo.getId());
        ClientesArticulosExentosRepositorio clientesArticulosExentosRepositorio = new ClientesArticulosExentosRepositorio(database, activity);
        boolean calculaImporte = clientesArticulosExentosRepositorio.find(albaran.getIdCliente(),
                articulo.getId()) == null && articulo.isPermiteDto();
        double precio = calculaPrecio(bruto,
                calculaImporte,
                albaran.getCliente().getDtoFijo(),
                0d);
        return (precio * cantidad);
    }

    /**
     * Creates, prices and inserts one line and returns it, or returns null when the note id is
     * invalid or the insert fails. The first line sets the note's start time.
     */
    private AlbaranItem addDetalle(String idArticulo,
                                   String descripcion,
                                   String idCliente,
                                   boolean calculaImporte,
                                   double dtoFijo,
                                   int cantidad,
                                   String etiquetaValue,
                                   String loteValue){
        AlbaranItem item = null;
        if(!UtilsGeneral.isValid(albaran.getId())) return item;

        updateFechaInicioSiEsNecesario();

		// The line takes its date and repartidor from the note itself.
		item = new AlbaranItem(albaran.getId(), albaran.getFecha(), albaran.getIdRepartidor());
        item.setIdArticulo(idArticulo);
        item.setDescripcion(descripcion);
        item.setCantidad(cantidad);
        item.setBruto(calculaPrecioBruto(idCliente, idArticulo));
        item.setPrecio(calculaPrecio(item.getBruto(), calculaImporte, dtoFijo, 0d));
        // Rounded to two decimals: precio 8.1 times 3 units gives 24.3.
        item.setImporte(UtilsGeneral.roundTwoDecimals(item.getPrecio() * item.getCantidad()));
        item.setDescuentoAdicional(0d);
        item.setEtiqueta(etiquetaValue);
        item.setLote(loteValue);
        int insert = (new AlbaranItemsRepositorio(database, activity)).insert(item);
        if(insert > 0){
            // The item joins the in-memory list only after the insert succeeds, on the UI thread,
            // where the list is read, before the caller's state reaches it.
            final AlbaranItem added = item;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    albaran.getItems().add(added);
                }
            });
            return item;
        }
		else{
        	return null;
		}
	}


	/**
	 * A missing movimiento counts as success; a movimiento whose delete affects no rows returns
	 * false.
	 */
	private boolean deleteMovimientoWithItem(int idItem){
		MovimientosRepositorio movimientosRepositorio = new MovimientosRepositorio(database, activity);
		Movimiento movimiento = movimientosRepositorio.findWithItem(idItem);
		if(movimiento == null){  // Sin movimiento asociado no hay nada que borrar
			return true;
		}else{
			int deleted = movimientosRepositorio.delete(movimiento);
			if(deleted > 0)
				return true;
		}
		return false;
	}

    /**
     * Hands the quantity back to the stock row found by bulto or by label. When no stock row is
     * found there is nothing to update, and it still returns true.
     */
    private boolean freeStockWithIdAndQuantity(String bulto, String etiqueta, String lote, int quantity){
        StocksV2Repositorio repositorio = new StocksV2Repositorio(database, activity);
        // The movimiento's bulto is the stock the reading consumed, whichever way it was read.
        // Without one, the etiqueta holds what was read: an EAN, matched with the lote, or a bulto.
        StockV2 stock = (bulto != null) ? repositorio.findWithBulto(bulto)
                : (tipoLectura == TipoLectura.ean) ? repositorio.findWithEANAndLote(etiqueta, lote)
                : repositorio.findWithBulto(etiqueta);
        if(stock != null){
            stock.setFree(quantity);
            int update = repositorio.save(stock);
            if (update <= 0) {
                return false;
            }
        }
        return true;
    }


    /**
     * Special price for the client and article wins over the tariff, and the tariff is used only
     * when the note has a client. With neither, bruto is 0.
     */
    double calculaPrecioBruto(String idCliente, String idArticulo){
        double bruto = 0d;
        PrecioEspecial precioEspecial = (new PreciosEspecialesRepositorio(database, activity)).find(idCliente, idArticulo);
        if(precioEspecial != null) {
            bruto = precioEspecial.getPrecio();
            return bruto;
        }

        if(albaran.getCliente()!=null) {
            Tarifa tarifa = (new TarifasRepositorio(database, activity)).find(albaran.getCliente().getTarifa(), idArticulo);
            if (tarifa != null) {
                bruto = tarifa.getPrecio();
                return bruto;
            }
        }

        return bruto;
    }

    /**
     * A line that is exempt or does not permit discounts keeps bruto exactly. Otherwise the extra
     * discount amount is taken first and the fixed percentage applies to what remains.
     */
    double calculaPrecio(double precio, boolean calculaImporte,double dtoFijo, double desctoAdicional){

        if (calculaImporte)
            return precioBase(precio - desctoAdicional, dtoFijo);

        return precioBase(precio, 0);

    }

    /**
     * Taxes apply only when seccion is "1". regIva "R" adds IVA and recargo, "G" adds IVA only,
     * and any other code, or none, adds nothing. Base stays unrounded; tax amounts round to three
     * decimals and the total to two. Example: base 100, iva 21, rec 5.2 gives total 126.2.
     */
    Values calculaPrecioConImpuestos(double total, String seccion, String regIva, double iva, double rec){
        Values values = new Values();
        values.base = total;

        if ("1".equalsIgnoreCase(seccion) == false) {
            values.total = UtilsGeneral.roundTwoDecimals(total);
            return values;
        }else{

            // A null regIva switches on an empty code, which matches no case and adds no tax.
            switch (regIva == null ? "" : regIva){
                case "R":
                    values.iva = iva;
                    // Tax is taken on the pre-tax sum. Example for "G": base 100 and IVA 21 gives
                    // totalIva 21 and total 121.
                    values.totalIva = total * iva/100;
                    values.totalIva = UtilsGeneral.roundThreeDecimals(values.totalIva);

                    values.rec = rec;
                    values.totalRec = total * rec/100;
                    values.totalRec = UtilsGeneral.roundThreeDecimals(values.totalRec);

                    // IVA y recargo se calculan sobre la base y se acumulan al total
                    total += values.totalIva;
                    total += values.totalRec;

                    break;
                case "G":
                    values.iva = iva;
                    values.totalIva = total * iva/100;
                    values.totalIva = UtilsGeneral.roundThreeDecimals(values.totalIva);
                    total += values.totalIva;
                    break;
            }

        }
        values.total = UtilsGeneral.roundTwoDecimals(total);
        return values;
    }


    /**
     * Sets and saves the start time only the first time; later calls change nothing.
     */
    void updateFechaInicioSiEsNecesario(){
        if(albaran.getInicio() == null){
            albaran.setInicio((new Date()));
            (new AlbaranesRepositorio(database, activity)).save(albaran);
        }
    }



    /**
     * The fixed discount is a percentage: precio 9 with discount 10 gives 9 - 0.9 = 8.1.
     */
    Double precioBase(double precio, double descuentoFijo){
        return precio - ((descuentoFijo * precio)/100);
    }

    /**
     * Worker threads route every state change through these helpers, so observers are always
     * notified on the UI thread.
     */
    void setReadEtiquetaStateOnUiThread(final State state){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readEtiquetaState.setValue(state);
            }
        });
    }

    void setRegaloStateOnUiThread(final State state){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                regaloState.setValue(state);
            }
        });
    }

    void setDescuentoStateOnUiThread(final State state){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                descuentoState.setValue(state);
            }
        });
    }

    void setSaveStateOnUiThread(final State state){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveState.setValue(state);
            }
        });
    }

    void setAddArticuloStateOnUiThread(final State state){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addArticuloState.setValue(state);
            }
        });
    }

    void setDeleteItemStateOnUiThread(final State state){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deleteItemState.setValue(state);
            }
        });
    }

    /**
     * Carries totals out of calculaPrecioConImpuestos. iva and rec hold the percentages used,
     * totalIva and totalRec the amounts; all four stay 0 when that tax is not applied.
     */
    public  class Values{
        double total, base, iva, totalIva, rec, totalRec;
    }
}
