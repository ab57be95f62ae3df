/*
 * Repository for Articulo on the Dao from database.getArticulos(), adding raw queries over the
 * ARTICLE, FAMILIAS and TIVA tables. execSqlForLoadFromServer builds full Articulo objects from
 * one joined query and delivers them asynchronously. esTarta and getFamilia are blocking lookups
 * of a single article's FAM_CODI.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.R;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class ArticulosRepositorio extends ArpaRepositorio<Articulo> {

    public ArticulosRepositorio(ArpaDatabase database, Activity activity) {
        super(activity);
        setDao(database.getArticulos());
    }

    /**
     * Loads active, sync-flagged articles of company empCodi, bound to the ? placeholder, and
     * delivers them on the UI thread; an SQLException gives onError with the error_leer text.
     */
    public void execSqlForLoadFromServer(final String empCodi, final ListEventListener<Articulo> findEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
             try {

                 String querySql;
                 // The index reads below rely on this column order: 0 CODI, 1 DESCRIPCIO, 2 ALIAS,
                 // 3 IVA, 4 REC, 5 PERMITE_DTO, 6 FAM_CODI. ALIAS falls back to the first 15
                 // characters of the description when null, and PERMITE_DTO becomes 1 for 'S' and
                 // 0 otherwise before parseBoolean reads it. Articles without a matching family or
                 // TIVA row are left out by the joins.
                 querySql = "SELECT A.CODI, A.DESCRIPCIO, " +
                         "NVL(A.ALIAS,SUBSTR(A.DESCRIPCIO,1,15)) AS ALIAS, " +
                         "T.IVA, T.REC, " +
                         "DECODE(A.PERMITE_DTO,'S',1,0) AS PERMITE_DTO, " +
                         "A.FAM_CODI " +
                         "FROM ARTICLE A, FAMILIAS F, TIVA T " +
                         "WHERE F.CODI=A.FAM_CODI AND F.SA_CODSA=A.FAM_SA_CODSA " +
                         "AND T.CODI=F.TIV_CODI " +
                         "AND A.SA_CODSA=? " +
                         "AND A.ACTIVO='S' " +
                         "AND SINCRONIZAR='S' " +
                         "ORDER BY A.DESCRIPCIO";

                 GenericRawResults<String[]> elementList = getDao().queryRaw(querySql, empCodi);

                 final ArrayList<Articulo> result=new ArrayList<>();

                 Articulo articulo;
                 for (String[] element : elementList) {
                     articulo = new Articulo();
                     articulo.setId(element[0]);
                     articulo.setDescripcion(element[1]);
                     articulo.setAlias(element[2]);
                     articulo.setIva(UtilsGeneral.parseDouble(element[3]));
                     articulo.setRec(UtilsGeneral.parseDouble(element[4]));
                     articulo.setPermiteDto(UtilsGeneral.parseBoolean(element[5]));
                     articulo.setFamCodi(element[6]);
                     result.add(articulo);
                 }

                 // Releases the raw result's resources once every row is copied.
                 elementList.close();

                 activity.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         findEventListener.onFind(result);
                     }
                 });

             } catch (SQLException e) {
                 e.printStackTrace();
                 activity.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         findEventListener.onError(new DataSourceError(activity.getString(R.string.error_leer)));
                     }
                 });
             }
             }
        }).start();


    }

    /**
     * True only when the article's trimmed FAM_CODI is 2 or 25, so a padded '2 ' still matches. A
     * missing article, a null family (turned into empty text) or any exception gives false.
     */
    public boolean esTarta(String id) {
        try {

            String querySql = "SELECT FAM_CODI FROM ARTICLE WHERE CODI=?";
            GenericRawResults<String[]> elementList = getDao().queryRaw(querySql,id);
            Iterator<String[]> iterator = elementList.iterator();
            if (iterator.hasNext()) {
                String familia = iterator.next()[0];

                if (familia != null) {
                    familia = familia.trim();
                } else {
                    familia = "";
                }

                elementList.close();
                return familia.equals("2") || familia.equals("25");
            }
            elementList.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the trimmed FAM_CODI, or null when the article is absent, its family is null, or the
     * query fails.
     */
    public String getFamilia(String id) {
        try {

            String querySql = "SELECT FAM_CODI FROM ARTICLE WHERE CODI=?";
            GenericRawResults<String[]> elementList = getDao().queryRaw(querySql,id);
            Iterator<String[]> iterator = elementList.iterator();

            if (iterator.hasNext()) {
                String familia = iterator.next()[0];

                if (familia != null) {
                    familia = familia.trim();
                }

                elementList.close();
                return familia;
            }
            elementList.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
