/*
 * Repository for Albaran headers that builds the text passed to execSqlInsertToServer for table
 * tmp_albaranes. Its column list reuses AlbaranesRepositorio's list and appends TOTAL_REGALADOS,
 * and getValuesToInsert emits the albaran's fields in that same order with the total of gifts
 * last.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;

import java.util.Arrays;

public class TmpAlbaranesRepositorio extends ArpaRepositorio<Albaran> {

    public static final String tbl_name = "tmp_albaranes";

    public TmpAlbaranesRepositorio(ArpaDatabase arpaDatabase, Activity activity) {
        super(activity);
        setDao(arpaDatabase.getAlbaranes());
    }

    /**
     * Delegates to the inherited overload with the table name, the parenthesised column list and
     * the formatted values.
     */
    public String execSqlInsertToServer(Albaran albaran){
        return execSqlInsertToServer(tbl_name, getFieldsToInsert(), getValuesToInsert(albaran));
    }

    /**
     * Public and static, so it can be used without an instance; if the shared list is X, the
     * result is "(" + X + ",TOTAL_REGALADOS)".
     */
    public static String getFieldsToInsert(){

        return "(" + AlbaranesRepositorio.getFieldsToInsert() + ",TOTAL_REGALADOS)";
    }

    private String getValuesToInsert(Albaran albaran){

        // Values must stay in the column order of AlbaranesRepositorio.getFieldsToInsert, with
        // getTotalRegalados last. Text goes through formatSQLString, dates through formatSQLToDate
        // or formatSQLToDateHour, and booleans through UtilsGeneral.stringValueOf. Some values,
        // such as the route, albaran id, regalo, valorados, riesgo and both discounts, are passed
        // as their getters return them.
        return formatSQLNamesToInsert(Arrays.asList(albaran.getId(),
                formatSQLString(albaran.getIdRepartidor()), formatSQLToDate(albaran.getFecha()),
                albaran.getRuta(), formatSQLString(albaran.getIdCliente()),
                albaran.getIdAlbaran(), formatSQLString(albaran.getNombreRepartidor()), formatSQLString(albaran.getNombreCliente()),
                formatSQLString(albaran.getDireccionCliente()), formatSQLString(albaran.getCpCliente()),
                formatSQLString(albaran.getPoblacionCliente()), formatSQLString(albaran.getProvinciaCliente()),
                formatSQLString(albaran.getTelefono1Cliente()), String.valueOf(albaran.getOrden()), formatSQLString(albaran.getGrupo()),
                albaran.getRegalo(), albaran.getValorados(), formatSQLToDateHour(albaran.getInicio()),
                formatSQLToDateHour(albaran.getFin()), UtilsGeneral.stringValueOf(albaran.getNuevo()),
                albaran.getRiesgo(), String.valueOf(albaran.getMensual()), UtilsGeneral.stringValueOf(albaran.isPermiteDto()),
                UtilsGeneral.stringValueOf(albaran.isNoPagado()), formatSQLString(albaran.getIdTarifaCliente()),
                formatSQLString(albaran.getSeccion()), formatSQLString(albaran.getRegistroIVA()), formatSQLToDate(albaran.getFechaCobro()),
                formatSQLDecimal(albaran.getTotal()), UtilsGeneral.stringValueOf(albaran.isImpreso()), albaran.getDtoPP(),
                albaran.getDtoFijo(), UtilsGeneral.stringValueOf(albaran.isNoCompra()), formatSQLString(albaran.getMotivoNoCompra()),
                String.valueOf(albaran.getTotalRegalados())));

    }
}
