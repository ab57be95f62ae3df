/*
 * Maps a row of TARIFESART, the price of one article in one rate ("tarifa"), with company codes,
 * unit, price, extra discount and a validity range. The range dates arrive as strings and are
 * parsed into Date fields, and the discount getter turns a missing value into zero.
 */
package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "TARIFESART")
public class Tarifa extends ORMEntity {
    public interface Fields {
        String idArticulo = "ART_CODI";
        String idTarifa = "TAR_CODI";
    }


    /**
     * Mapped to TAR_CODI, so getId returns the rate code shared by every article in that rate, not
     * a per-row key. TARART_ID is held separately in idTarifaArticulo.
     */
    @DatabaseField(columnName = "TAR_CODI")
    String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id= id;
    }

    @DatabaseField(columnName = "TARART_ID")
    String idTarifaArticulo;

    public String getIdTarifaArticulo() {
        return idTarifaArticulo;
    }

    public void setIdTarifaArticulo(String idTarifaArticulo) {
        this.idTarifaArticulo = idTarifaArticulo;
    }


    @DatabaseField(columnName = "TAR_SA_CODSA")
    String idEmpresa;

    public String getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(String idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    @DatabaseField(columnName = "ART_CODI")
    String idArticulo;

    public String getIdArticulo() {
        return idArticulo;
    }

    public void setIdArticulo(String idArticulo) {
        this.idArticulo = idArticulo;
    }


    @DatabaseField(columnName = "ART_SA_CODSA")
    String idArticuloEmpresa;

    public String getIdArticuloEmpresa() {
        return idArticuloEmpresa;
    }

    public void setIdArticuloEmpresa(String idArticuloEmpresa) {
        this.idArticuloEmpresa = idArticuloEmpresa;
    }


    @DatabaseField(columnName = "UNITAT")
    String unidad;

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    @DatabaseField(columnName = "PREU")
    Double precio;

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    @DatabaseField(columnName = "DTE")
    Double descuento;

    /**
     * A null DTE column reads as 0, so callers can do arithmetic without checking for null.
     */
    public double getDescuentoAdicional() {
        return (descuento !=null) ? descuento :0;
    }

    public void setDescuentoAdicional(Double descuento) {
        this.descuento = descuento;
    }

    @DatabaseField(columnName = "DESDE")
    Date fechaDesde;
    @DatabaseField(columnName = "HASTA")
    Date fechaHasta;


    public Date getFechaDesde() {
        return fechaDesde;
    }
    public Date getFechaHasta() {
        return fechaHasta;
    }

    /**
     * Parses through UtilsGeneral.dateFormatoBBDD. A null argument leaves the current date
     * untouched instead of clearing it, and the same holds for setFechaHasta.
     */
    public void setFechaDesde(String value) {
        if(value!= null) {
            this.fechaDesde = UtilsGeneral.dateFormatoBBDD(value);
        }
    }

    public void setFechaHasta(String value) {
        if(value!= null) {
            this.fechaHasta = UtilsGeneral.dateFormatoBBDD(value);
        }
    }

}
