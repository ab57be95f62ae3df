/*
 * Defines what both data sources shown here provide: one ORMLite Dao for each model type, each
 * keyed by a String id, plus close() to release the backing store. ArpaDatabaseLocal serves these
 * Daos from an on-device SQLite file and ArpaDatabaseServer from a remote Oracle connection, so a
 * caller holding this type can work with either one.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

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

public interface ArpaDatabase {
    Dao<Albaran, String> getAlbaranes();
    Dao<AlbaranItem, String> getAlbaranesDetalles();
    Dao<Articulo, String> getArticulos();
    Dao<Cliente, String> getClientes();
    Dao<ClienteArticuloExento, String> getClientesArticulosExentos();
    Dao<Empresa, String> getEmpresas();
    Dao<ExportarVentas, String> getExportarVentas();
    Dao<Liquidacion, String> getLiquidaciones();
    Dao<MotivoCambio, String> getMotivosCambio();
    Dao<MotivoNoCompra, String> getMotivosNoCompra();
    Dao<Movimiento, String> getMovimientos();
    Dao<PrecioEspecial, String> getPreciosEspeciales();
    Dao<StockV2, String> getStocksV2();
    Dao<Tarifa, String> getTarifas();

    /**
     * Releases the backing store. In both implementations the cached Daos are dropped too, so a
     * getter called afterwards builds a new one.
     */
    void close();
}
