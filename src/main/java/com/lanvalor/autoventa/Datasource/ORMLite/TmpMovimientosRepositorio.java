/*
 * Repository that shares the Movimiento DAO from getMovimientos and builds the text handed to
 * execSqlInsertToServer for table tmp_movimientos, pairing a nine-column list with a movement's
 * values in matching order.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Model.Movimiento;

import java.util.Arrays;

public class TmpMovimientosRepositorio extends ArpaRepositorio<Movimiento> {

    public static final String tbl_name = "tmp_movimientos";

    public TmpMovimientosRepositorio(ArpaDatabase arpaDatabase, Activity activity) {
        super(activity);
        setDao(arpaDatabase.getMovimientos());
    }

    public String execSqlInsertToServer(Movimiento movimiento){
        return execSqlInsertToServer(tbl_name, getFieldsToInsert(), getValuesToInsert(movimiento));
    }

    private String getFieldsToInsert(){

        // The nine names line up one to one with getValuesToInsert, so adding a column means
        // adding its value at the same position.
        return formatSQLNamesToInsert(Arrays.asList("ID", "IDALMACEN", "IDCLIENTE",
                "IDARTICULO", "IDRUTA", "IDBULTO", "CANTIDAD",
                "FECHA", "IDITEM"));

    }

    private String getValuesToInsert(Movimiento movimiento){
        // Ids and codes go through formatSQLString and FECHA through formatSQLToDate, while the
        // id, CANTIDAD and IDITEM are written as plain text.
        return formatSQLNamesToInsert(Arrays.asList(movimiento.getId(),
                formatSQLString(movimiento.getIdAlmacen()),formatSQLString(movimiento.getIdCliente()),
                formatSQLString(movimiento.getIdArticulo()),formatSQLString(movimiento.getIdRuta()),
                formatSQLString(movimiento.getIdBulto()), String.valueOf(movimiento.getCantidad()),
                formatSQLToDate(movimiento.getFecha()), String.valueOf(movimiento.getIdItem())));
    }
}
