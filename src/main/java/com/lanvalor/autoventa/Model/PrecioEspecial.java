/*
 * Maps a row of PREUS_ESP, a client-specific price for an article, with the company codes of both
 * the price and the client, a minimum, a currency code and units. Fields exposes the column names
 * for the article and client so queries can filter by them.
 */
package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PREUS_ESP")
public class PrecioEspecial extends ORMEntity {
    public interface Fields {
        String idArticulo = "CODI";
        String idCliente = "TER_CODI";
    }

    /**
     * Mapped to CODI, the same column as Fields.idArticulo, so getId and setId read and write the
     * article code.
     */
    @DatabaseField(columnName = "CODI")
    String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id= id;
    }


    @DatabaseField(columnName = "SA_CODSA")
    String idEmpresa;

    public String getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(String idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    @DatabaseField(columnName = "TER_CODI")
    String idCliente;

    public String getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    @DatabaseField(columnName = "TER_SA_CODSA")
    String idClienteEmpresa;

    public String getIdClienteEmpresa() {
        return idClienteEmpresa;
    }

    public void setIdClienteEmpresa(String idClienteEmpresa) {
        this.idClienteEmpresa = idClienteEmpresa;
    }

    /**
     * Boxed Doubles, so a row with no value in MINIM or PREU yields null, not 0. Callers must
     * check before unboxing.
     */
    @DatabaseField(columnName = "MINIM")
    Double minimo;

    public Double getMinimo() {
        return minimo;
    }

    public void setMinimo(Double minimo) {
        this.minimo = minimo;
    }

    @DatabaseField(columnName = "PREU")
    Double precio;

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    @DatabaseField(columnName = "COD_MND")
    String idMnd;

    public String getIdMnd() {
        return idMnd;
    }

    public void setIdMnd(String idMnd) {
        this.idMnd = idMnd;
    }

    /**
     * Units are stored as text, not as a number.
     */
    @DatabaseField(columnName = "UNITATS")
    String unidades;

    public String getUnidades() {
        return unidades;
    }

    public void setUnidades(String unidades) {
        this.unidades = unidades;
    }

}
