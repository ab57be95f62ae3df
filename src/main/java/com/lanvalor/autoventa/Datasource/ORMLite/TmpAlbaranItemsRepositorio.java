/*
 * Repository for AlbaranItem rows, bound to the albaranes detail DAO, that builds the text handed
 * to execSqlInsertToServer for table tmp_albaranes_items. It pairs a fixed column list with the
 * item's values in the same order.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Model.AlbaranItem;

import java.util.Arrays;

public class TmpAlbaranItemsRepositorio extends ArpaRepositorio<AlbaranItem> {
    public static final String tbl_name = "tmp_albaranes_items";

    public TmpAlbaranItemsRepositorio(ArpaDatabase arpaDatabase, Activity activity) {
        super(activity);
        setDao(arpaDatabase.getAlbaranesDetalles());
    }


    /**
     * Passes the table name, column list and formatted values to the inherited overload and
     * returns its string result.
     */
    public String execSqlInsertToServer(AlbaranItem albaranItem){
        return execSqlInsertToServer(tbl_name, getFieldsToInsert(), getValuesToInsert(albaranItem));
    }

    private String getFieldsToInsert(){

        // Column order here is the contract with getValuesToInsert: the thirteen names line up one
        // to one with the values built there.
        return  formatSQLNamesToInsert(Arrays.asList("ID", "IDALBARAN", "IDARTICULO", "CODREPARTIDOR",
                "ETIQUETA", "DESCRIPCION", "CANTIDAD", "BRUTO", "PRECIO",
                "IMPORTE", "DESCUENTO_ADICIONAL", "LOTE", "FECHA"));

    }

    private String getValuesToInsert(AlbaranItem albaranItem){

        // Text fields go through formatSQLString, the money fields through formatSQLDecimal and
        // the date through formatSQLToDate, while the id and CANTIDAD are written as plain text.
        return formatSQLNamesToInsert(Arrays.asList(albaranItem.getId(),
                formatSQLString(albaranItem.getIdAlbaran()), formatSQLString(albaranItem.getIdArticulo()),
                formatSQLString(albaranItem.getIdRepartidor()), formatSQLString(albaranItem.getEtiqueta()),
                formatSQLString(albaranItem.getDescripcion()), String.valueOf(albaranItem.getCantidad()),
                formatSQLDecimal(albaranItem.getBruto()), formatSQLDecimal(albaranItem.getPrecio()), formatSQLDecimal(albaranItem.getImporte()),
                formatSQLDecimal(albaranItem.getDescuentoAdicional()), formatSQLString(albaranItem.getLote()),
                formatSQLToDate(albaranItem.getFecha())));
    }
}
