/*
 * Reads from tbl_liquidaciones the row for an almacen and a day, returning its date and summary
 * text as a Liquidacion. It follows the same path as ExportarVentasRepositorio: WHERE and column
 * text from the formatSQL helpers, execFindFromServerWithRaw, then parse of the first row.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.FindEventListener;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Liquidacion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class LiquidacionesRepositorio extends ArpaRepositorio<Liquidacion> {

    /**
     * Exposes the table name publicly, since the nested Constants interface is package-private.
     */
    public final static String tbl_name =  Constants.tbl_name;

    public LiquidacionesRepositorio(ArpaDatabase database, Activity activity) {
        super(activity);
        setDao(database.getLiquidaciones());
    }


    /**
     * First row only; no match gives onFind(null), and errors are forwarded as they are.
     */
    public void execSqlFindFromServer(String almacen, Date fecha, final FindEventListener<Liquidacion> findEventListener){
        execFindFromServerWithRaw(tbl_name,getFieldsResultOfFind(),
                getValuesToFind(almacen,fecha),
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
     * Builds ALMACEN = 'code' AND to_char(FECHA,'yyyy-MM-dd') = 'day', so the time part of FECHA
     * plays no part in the match; a null almacen matches no row.
     */
    private String getValuesToFind(String almacen, Date fecha){
        return Constants.ALMACEN + Constants.equal + formatSQLString(almacen)
                +Constants.and+ formatSQLToChar(Constants.FECHA,Constants.SQLformatDate)+Constants.equal
                +formatSQLString(UtilsGeneral.fechaFormato(fecha,Constants.SQLformatDate));
    }

    /**
     * Selects FECHA then resumen_liquidacion, which parse reads as indexes 0 and 1.
     */
    private String getFieldsResultOfFind(){
        return formatSQLNamesResult(Arrays.asList(
                Constants.FECHA,
                Constants.RESUMEN
        ));
    }

    private Liquidacion parse(String[] result){
        Liquidacion liquidacion= new Liquidacion();
        // Expects FECHA's text in the yyyy-MM-dd HH:mm:ss layout.
        liquidacion.setFecha(UtilsGeneral.dateFormato(result[0], Constants.SQLFormatHour));
        liquidacion.setResumen(result[1]);
        return liquidacion;
    }

    /**
     * Holds this table's own table and column names; the equal and and fragments come from the
     * base interface.
     */
    interface Constants extends ArpaRepositorio.Constants {
        String tbl_name =  "tbl_liquidaciones";
        String ALMACEN =  "ALMACEN";
        String FECHA =  "FECHA";
        String RESUMEN =  "resumen_liquidacion";

        String SQLformatDate = "yyyy-MM-dd";
        String SQLFormatHour = "yyyy-MM-dd HH:mm:ss";
    }
}
