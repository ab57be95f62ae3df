/*
 * Reads and builds Albaran rows through the ORMLite DAO from ArpaDatabase.getAlbaranes. Local
 * queries filter by CODREPARTIDOR and by FECHA, with FECHA compared to the string from
 * UtilsGeneral.fechaFormatoBBDD, and return null when the query throws. Two methods work on a new
 * thread and report on the activity's UI thread. One adds each local row's cliente and detail
 * items. The other runs raw SQL against PDA_RUTAS_IMPORTAR and turns each String[] row into an
 * Albaran with parse. That parsing relies on parse and getFieldsToInsert keeping the same column
 * order.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.R;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlbaranesRepositorio extends ArpaRepositorio<Albaran> {

    /**
     * Source table named in the raw SQL of execSqlForLoadFromServer.
     */
    public static final String tbl_name = "PDA_RUTAS_IMPORTAR";

    public AlbaranesRepositorio(ArpaDatabase db, Activity activity) {
        super(activity);
        setDao(db.getAlbaranes());
    }

    /**
     * Loads the repartidor's albaranes for the date, sorted by ORDEN, then fills each one in on
     * the worker thread. The cliente comes from clientesRepositorio.find when both the repository
     * and idCliente are non-null. The detail items come from albaranItemsRepositorio.allInAlbaran
     * when that repository is non-null. Passing null repositories skips that part of the
     * enrichment. Each row costs one query per repository, one after another.
     */
    public void allInRepartidorAndDateSortedByOrdenWithClienteAndDetalles(final String idRepartidor, final Date fecha, final ClientesRepositorio clientesRepositorio, final AlbaranItemsRepositorio albaranItemsRepositorio, final ListEventListener<Albaran> listEventListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Albaran> lista = allInRepartidorAndDateSortedByOrden(idRepartidor, fecha);
                // Null means the main query threw, which is reported as error_leer. An empty list
                // still goes to onFind.
                if (lista == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listEventListener.onError(new DataSourceError(activity.getString(R.string.error_leer)));
                        }
                    });
                } else {
                    for (Albaran albaran : lista) {
                        if ((clientesRepositorio != null) && (albaran.getIdCliente() != null)) {
                            albaran.setCliente(clientesRepositorio.find(albaran.getIdCliente()));
                        }
                        if (albaranItemsRepositorio != null) {
                            List<AlbaranItem> detalles = albaranItemsRepositorio.allInAlbaran(albaran.getId());
                            // If the detail query fails, the albaran keeps its previous items
                            // instead of getting an empty list.
                            if (detalles != null) {
                                albaran.setAlbaranItems(new ArrayList<AlbaranItem>(detalles));
                            }
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener receives a new ArrayList copy of the enriched rows.
                            listEventListener.onFind(new ArrayList<Albaran>(lista));
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Runs raw SQL through the dao and maps each row with parse. An SQLException is reported to
     * onError with error_leer.
     */
    public void execSqlForLoadFromServer(final String idRepartidor, final Date fecha, final ListEventListener<Albaran> listEventListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The date is formatted as yyyy-MM-dd so it matches the TO_CHAR pattern in the
                    // WHERE clause.
                    String fecha_str = UtilsGeneral.fechaFormato(fecha, "yyyy-MM-dd");
                    // the repartidor id is passed as a bound argument
                    String sql = String.format("SELECT %s FROM %s WHERE CodRepartidor=? AND (TO_CHAR(Fecha,'%s')='%s' OR No_Pagado=1)" +
                            "ORDER BY Fecha,Ruta, Orden", getFieldsToInsert(), tbl_name, "yyyy-MM-dd", fecha_str);
                    // queryRaw yields each result row as a String[] in the selected column order.
                    final GenericRawResults<String[]> res = getDao().queryRaw(sql, idRepartidor);
                    final ArrayList<Albaran> array = new ArrayList<>();
                    try {
                        for (String[] line: res) {
                            Albaran albaran = parse(line);
                            array.add(albaran);
                        }
                    } finally {
                        // Releases the raw results once every row has been mapped, or on failure.
                        res.close();
                    }
                    // Results are posted to the UI thread only after the raw results have been
                    // closed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listEventListener.onFind(array);
                        }
                    });
                } catch (SQLException | RuntimeException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listEventListener.onError(new DataSourceError(activity.getString(R.string.error_leer)));
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Sorts ALBARAN by its number, descending, with a limit of 1, returning the row with the
     * highest value.
     * Returns null when the table is empty or the query fails.
     */
    public Albaran lastIdAlbaran() {
        try {
            QueryBuilder<Albaran, String> queryBuilder = getDao().queryBuilder();
            // The cast makes the ordering numeric rather than textual. As text, "9" sorts above
            // "10", but cast to integers, 10 comes first.
            queryBuilder.orderByRaw("CAST(ALBARAN AS INTEGER) DESC").limit(1L);
            List<Albaran> lista = getDao().query(queryBuilder.prepare());
            if (lista.size() > 0) {
                return lista.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Strict comparison: rows on the given date are not returned. Returns null when the query
     * throws.
     */
    public List<Albaran> allBeforeDate(Date fecha) {
        List<Albaran> lista = null;
        try {
            QueryBuilder<Albaran, String> queryBuilder = getDao().queryBuilder();
            // FECHA is compared as the fechaFormatoBBDD string, the same representation allInDate
            // matches with eq.
            queryBuilder.where().lt("FECHA", UtilsGeneral.fechaFormatoBBDD(fecha));
            PreparedQuery<Albaran> preparedQuery = queryBuilder.prepare();
            lista = getDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lista;
    }

    /**
     * Returns rows for every repartidor on exactly that date, or null if the query throws.
     */
    public List<Albaran> allInDate(Date fecha) {
        List<Albaran> lista = null;
        try {
            QueryBuilder<Albaran, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("FECHA", UtilsGeneral.fechaFormatoBBDD(fecha));
            PreparedQuery<Albaran> preparedQuery = queryBuilder.prepare();
            lista = getDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lista;
    }

    /**
     * Requires both CODREPARTIDOR and FECHA to match, then orders by ORDEN ascending. Returns null
     * if the query throws.
     */
    public List<Albaran> allInRepartidorAndDateSortedByOrden(String idRepartidor, Date fecha) {
        List<Albaran> lista = null;
        try {
            QueryBuilder<Albaran, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("CODREPARTIDOR", idRepartidor).and().
                    eq("FECHA", UtilsGeneral.fechaFormatoBBDD(fecha));
            queryBuilder.orderBy("ORDEN", true);
            PreparedQuery<Albaran> preparedQuery = queryBuilder.prepare();
            lista = getDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lista;
    }

    /**
     * Maps positions 0 to 33 onto the 34 columns of getFieldsToInsert, in the same order. Date
     * columns are parsed with the pattern yyyy-MM-dd HH:mm:ss, and numeric and boolean columns go
     * through the UtilsGeneral helpers. An array shorter than 34 throws
     * ArrayIndexOutOfBoundsException.
     */
    private Albaran parse(String[] linea) {
        Albaran albaran = new Albaran();
        albaran.setId(linea[0]);
        albaran.setIdRepartidor(linea[1]);
        albaran.setFecha(UtilsGeneral.dateFormato(linea[2], "yyyy-MM-dd HH:mm:ss"));
        albaran.setRuta(linea[3]);
        albaran.setIdCliente(linea[4]);
        albaran.setIdAlbaran(linea[5]);
        albaran.setNombreRepartidor(linea[6]);
        albaran.setNombreCliente(linea[7]);
        albaran.setDireccionCliente(linea[8]);
        albaran.setCpCliente(linea[9]);
        albaran.setPoblacionCliente(linea[10]);
        albaran.setProvinciaCliente(linea[11]);
        albaran.setTelefono1Cliente(linea[12]);
        // Index 13 is ORDEN, the seventh column after CLIENTE and before GRUPO.
        albaran.setOrden(UtilsGeneral.parseInt(linea[13]));
        albaran.setGrupo(linea[14]);
        albaran.setRegalo(linea[15]);
        albaran.setValorados(linea[16]);
        albaran.setInicio(UtilsGeneral.dateFormato(linea[17], "yyyy-MM-dd HH:mm:ss"));
        albaran.setFin(UtilsGeneral.dateFormato(linea[18], "yyyy-MM-dd HH:mm:ss"));
        albaran.setNuevo(UtilsGeneral.parseBoolean(linea[19]));
        albaran.setRiesgo(linea[20]);
        albaran.setMensual(UtilsGeneral.parseDouble(linea[21]));
        albaran.setPermiteDto(UtilsGeneral.parseBoolean(linea[22]));
        albaran.setNoPagado(UtilsGeneral.parseBoolean(linea[23]));
        albaran.setIdTarifaCliente(linea[24]);
        albaran.setSeccion(linea[25]);
        albaran.setRegistroIVA(linea[26]);
        albaran.setFechaCobro(UtilsGeneral.dateFormato(linea[27], "yyyy-MM-dd HH:mm:ss"));
        albaran.setTotal(UtilsGeneral.parseDouble(linea[28]));
        albaran.setImpreso(UtilsGeneral.parseBoolean(linea[29]));
        albaran.setDtoPP(linea[30]);
        albaran.setDtoFijo(linea[31]);
        albaran.setNoCompra(UtilsGeneral.parseBoolean(linea[32]));
        albaran.setMotivoNoCompra(linea[33]);
        return albaran;
    }

    /**
     * Each column's position is the index that parse reads. For example, ALBARAN is sixth, index
     * 5, and feeds setIdAlbaran. Inserting a column anywhere but the end shifts every later index,
     * so this list and parse must change together.
     */
    public static String getFieldsToInsert() {
        return "ID,CODREPARTIDOR,FECHA,RUTA,CLIENTE,ALBARAN,NOM_REP,NOM_CLI,DIR_CLI,CP_CLI,POB_CLI,PROV_CLI,TELF_CLI,ORDEN" +
                ",GRUPO,REGALO,VALORADOS,INICIO,FIN,NUEVO,RIESGO,MENSUAL,PERMITE_DTO,NO_PAGADO,TARIFA_CLIENTE,SECCION" +
                ",REGIVA,FEC_COBRO,TOTAL,IMPRESO,DTOPP,DTOFIJO,NO_COMPRA,MOTIVO_NO_COMPRA";
    }
}
