/*
 * Reads and writes the table tbl_exportar_ventas, keyed by almacen code and day. The find builds
 * its WHERE and column text from the nested Constants and the formatSQL helpers, runs it through
 * execFindFromServerWithRaw, and turns the first row into an ExportarVentas. The insert builds
 * matching column and value lists for execSqlInsertToServer.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.FindEventListener;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.Listener.UpdateEventListener;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.ExportarVentas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ExportarVentasRepositorio extends ArpaRepositorio<ExportarVentas> {
    public final static String tbl_name =  "tbl_exportar_ventas";

    public ExportarVentasRepositorio(ArpaDatabase database, Activity activity) {
        super(activity);
        setDao(database.getExportarVentas());
    }


    /**
     * Only the first row is parsed; an empty result reaches the listener as onFind(null), and read
     * errors pass through unchanged.
     */
    public void execSqlFindFromServer(String almacen, Date fecha, final FindEventListener<ExportarVentas> findEventListener){

        execFindFromServerWithRaw(tbl_name,getFieldsResultOfFind(),
                getValuesToFind(almacen, fecha),
                new ListEventListener<String[]>() {
                    @Override
                    public void onFind(ArrayList<String[]> listaAParsear) {
                        if ( listaAParsear.iterator().hasNext() ) {
                            findEventListener.onFind(parse(listaAParsear.iterator().next()));
                        }else{
                            findEventListener.onFind(null);
                        }
                    }

                    @Override
                    public void onError(DataSourceError dataSourceError) {
                        findEventListener.onError(dataSourceError);
                    }
                });
    }

    /**
     * Produces INSERT into tbl_exportar_ventas (FECHA,CODALMACEN) values (to_date(...),'code').
     */
    public void execSqlInsertToServer(String almacen, Date fecha, final UpdateEventListener listener) {
        execSqlInsertToServer(tbl_name,getFieldsToInsert(), getValuesToInsert(almacen,fecha), listener);
    }

    private String getFieldsToInsert(){
        return formatSQLNamesToInsert(Arrays.asList(
                Constants.FECHA,
                Constants.ID_ALMACEN
        ));
    }

    /**
     * Must list values in the same order as getFieldsToInsert, or each value lands in the other
     * column.
     */
    private String getValuesToInsert(String almacen, Date fecha){
        return formatSQLNamesToInsert(Arrays.asList(
                formatSQLToDate(fecha),
                formatSQLString(almacen)));
    }

    /**
     * Gives CODALMACEN = 'code' AND to_char(FECHA,'yyyy-MM-dd') = 'day', so only the day part of
     * FECHA is compared. A null almacen yields = null, which no row satisfies.
     */
    private String getValuesToFind(String almacen, Date fecha){
        return Constants.ID_ALMACEN + Constants.equal + formatSQLString(almacen)
                +Constants.and+ formatSQLToChar(Constants.FECHA,Constants.SQLformatDate)+Constants.equal
                +formatSQLString(UtilsGeneral.fechaFormato(fecha,Constants.SQLformatDate));
    }

    /**
     * This order fixes the indexes parse reads: 0 is CODALMACEN, 1 is FECHA.
     */
    private String getFieldsResultOfFind(){
        return formatSQLNamesResult(Arrays.asList(
                Constants.ID_ALMACEN,
                Constants.FECHA
        ));
    }

    private ExportarVentas parse(String[] result){
        ExportarVentas exportarVentas= new ExportarVentas();
        exportarVentas.setIdAlmacen(result[0]);
        // Expects FECHA's text in the yyyy-MM-dd HH:mm:ss layout.
        exportarVentas.setFecha(UtilsGeneral.dateFormato(result[1], Constants.SQLFormatHour));
        return exportarVentas;
    }



    /**
     * Hides the base Constants inside this class while inheriting its templates and fragments.
     * SQLformatDate serves both the Java formatting and the to_char mask, since both read
     * yyyy-MM-dd the same way.
     */
    interface Constants extends ArpaRepositorio.Constants {
        String ID_ALMACEN = "CODALMACEN";
        String FECHA = "FECHA";

        String SQLformatDate = "yyyy-MM-dd";
        String SQLFormatHour = "yyyy-MM-dd HH:mm:ss";
    }
}
