/*
 * Maps a row of QRY_STOCK_APP: the stock of one article, lot and package in a warehouse, with the
 * quantity available and how much of it has been consumed. isUsed compares the two counters, and
 * setFree and setConsumido adjust the consumed count.
 */
package com.lanvalor.autoventa.Model;

import android.util.Log;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QRY_STOCK_APP")
public class StockV2 extends ORMEntity {
    public interface Fields {
        String idAlmacen = "ALMACEN";
        String idLote = "LOTE";
        String idBulto= "BULTO";
        String idEAN ="CODIGO_EAN";
        String cantidad = "CANTIDAD";
        String consumido = "CONSUMIDO";
    }


    /**
     * Generated by ORMLite on insert. getId only exposes it as a string.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * True once consumption reaches the quantity, e.g. cantidad 5 with consumido 5 or 6. False for
     * consumido 4.
     */
    public  boolean isUsed(){
        Log.e("DEVLOG", "isUsed: " + cantidad + " " + consumido );
        return  cantidad <= consumido ;
    }

    /**
     * Releases consumed units only if at least that many are consumed. With consumido 5,
     * setFree(3) leaves 2, while setFree(7) changes nothing rather than going negative.
     */
    public  void setFree(int value ){
        Log.e("DEVLOG", "setFree: " + value + " " + consumido );
        if(consumido >= value){
            consumido = consumido - value;
        }
        Log.e("DEVLOG", "setFree: " + value + " " + consumido );
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public void setId(String id) {

    }

    @DatabaseField(columnName = "ALMACEN")
    String idAlmacen;

    public String getIdAlmacen() {
        return idAlmacen;
    }

    public void setIdAlmacen(String idAlmacen) {
        this.idAlmacen = idAlmacen;
    }


    @DatabaseField(columnName = "BULTO")
    String idBulto;

    public String getIdBulto() {
        return idBulto;
    }

    public void setIdBulto(String idBulto) {
        this.idBulto = idBulto;
    }

    @DatabaseField(columnName = "ARTICULO")
    String idArticulo;

    public String getIdArticulo() {
        return idArticulo;
    }

    public void setIdArticulo(String idArticulo) {
        this.idArticulo = idArticulo;
    }

    @DatabaseField(columnName = "DESCRIPCIO")
    String descripcion;

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    @DatabaseField(columnName = "LOTE")
    String lote;

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    @DatabaseField(columnName = "CODIGO_EAN")
    String codigoEAN;

    public String getCodigoEAN() {
        return codigoEAN;
    }

    public void setCodigoEAN(String codigoEAN) {
        this.codigoEAN = codigoEAN;
    }

    @DatabaseField(columnName="CANTIDAD")
    private int cantidad;

    public int getCantidad() {
        return cantidad;
    }

    public int getConsumido() {return consumido; }

    public void setCantidad( int value) {
        cantidad = value;
    }

    /**
     * Returns the value just assigned, so a call can be used in an expression.
     */
    public int setConsumido( int value) {
        return consumido = value;
    }

    @DatabaseField(columnName="CONSUMIDO")
    private int consumido;

}
