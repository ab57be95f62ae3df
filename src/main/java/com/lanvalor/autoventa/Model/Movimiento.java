/*
 * Records one quantity of an article that moved from a warehouse ("almacen") to a client, tagged
 * with route, package ("bulto") and the delivery-note line it came from. newMovimiento copies
 * these from an AlbaranItem plus the caller's identifiers. The date is kept as a string and
 * converted through UtilsGeneral on every get and set.
 */
package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Movimiento extends ORMEntity {
    /**
     * Stays 0 on a new instance until ORMLite assigns the generated key on insert.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * The item's string id is parsed into idItem. The quantity is copied as the item's Integer, so
     * it can be null.
     */
    public static Movimiento newMovimiento(Date fecha,String idCliente, String idAlmacen, String idRuta, String idBulto, AlbaranItem item) {
        Movimiento mov = new Movimiento();
        mov.setIdAlmacen(idAlmacen);
        mov.setIdCliente(idCliente);
        mov.setIdArticulo(item.getIdArticulo());
        mov.idItem = UtilsGeneral.parseInt(item.getId());
        mov.setIdRuta(idRuta);
        mov.setIdBulto(idBulto);
        mov.setCantidad(item.getCantidad());
        mov.setFecha(fecha);
        return  mov;
    }
    //Definicion de los campos de la tabla
    public interface Fields {
        String idAlmacen = "IDALMACEN";
        String idCliente = "IDCLIENTE";
        String idArticulo = "IDARTICULO";
        String idRuta = "IDRUTA";
        String idBulto= "IDBULTO";
        String cantidad ="CANTIDAD";
        String fecha = "FECHA";
        String idItem= "IDITEM";
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public void setId(String id) {
        this.id= UtilsGeneral.parseInt(id);
    }

    /**
     * Parses the stored string back into a Date each time, so callers get a fresh Date rather than
     * the stored value.
     */
    public  Date getFecha(){ return UtilsGeneral.dateHoraFormatoBBDD(fecha);         };
    public  void setFecha(Date value){ this.fecha = UtilsGeneral.fechaHoraFormatoBBDD(value);         }

    @DatabaseField
    Integer cantidad;

    @DatabaseField
    String fecha;

    @DatabaseField
    String idAlmacen;

    @DatabaseField
    private String idCliente;

    @DatabaseField
    private String idArticulo;

    @DatabaseField
    private int idItem;

    public void setIdAlmacen(String idAlmacen) {
        this.idAlmacen = idAlmacen;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }
    public void setIdArticulo(String idArticulo) {
        this.idArticulo =  idArticulo ;
    }
    public void setIdRuta(String idRuta) {
        this.idRuta = idRuta;
    }

    @DatabaseField
    private String idRuta;

    public void setIdBulto(String idBulto) {
        this.idBulto = idBulto;
    }

    @DatabaseField
    private String idBulto;

    public void setCantidad(Integer cantidad) {
        this.cantidad = cantidad;
    }


    public String getIdAlmacen() {
        return idAlmacen;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public String getIdArticulo() {
        return idArticulo;
    }

    public String getIdRuta() {
        return idRuta;
    }

    public String getIdBulto() {
        return idBulto;
    }

    public Integer getCantidad() {
        return cantidad;
    }

    public int getIdItem() {
        return idItem;
    }
}
