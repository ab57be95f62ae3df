package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Server record that closes the sales export of one warehouse for one day. Its existence blocks a
 * second export of that day.
 */
@DatabaseTable(tableName = "tbl_exportar_ventas")
public class ExportarVentas extends ORMEntity {

    @DatabaseField(columnName = "CODALMACEN")
    String idAlmacen;

    @DatabaseField(columnName = "FECHA")
    Date fecha;

    public void setIdAlmacen(String idAlmacen) {
        this.idAlmacen = idAlmacen;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    /**
     * The table has no key of its own; records are found by warehouse and day.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public void setId(String id) {
    }
}
