/*
 * Base class for the app's ORMLite repositories. Each subclass supplies a Dao through setDao, and
 * this class provides blocking CRUD methods on that Dao. Each blocking method has an asynchronous
 * wrapper that runs it on a new thread and reports to a listener through the Activity's
 * runOnUiThread. Blocking methods print any SQLException and return 0, false or null instead,
 * which the wrappers turn into onError or an empty list. Raw INSERT and SELECT text is assembled
 * from the Constants templates and the formatSQL helpers.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.FindEventListener;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.Listener.UpdateEventListener;
import com.lanvalor.autoventa.Datasource.Listener.UpdateEventWithProgressListener;
import com.lanvalor.autoventa.General.IntClass;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * T is the mapped entity type; the Dao is keyed by String ids, which find(String) passes straight
 * to queryForId.
 */
public abstract class ArpaRepositorio<T> {

    /**
     * The two templates take, in order, table, column list and value list (insert) or column list,
     * table and WHERE text (select). equal, and and or carry their own spaces so fragments can be
     * concatenated directly. Subclasses extend this interface, and their nested Constants hides
     * this one by name.
     */
    interface Constants {
        String insertSentence = "INSERT into %s %s values %s";
        String findSentence = "SELECT %s FROM %s WHERE %s";
        String equal = " = ";
        String and = " AND ";
        String or = " OR ";
        String symbolLike = "%";
    }


    /**
     * Used here to post every listener callback with runOnUiThread and to read the error string,
     * so callbacks run on the main thread.
     */
    Activity activity;
    /**
     * Null until a subclass constructor calls setDao; every data method dereferences it, so it
     * must be set before any of them runs.
     */
    private Dao<T,String> dao;

    public ArpaRepositorio(Activity activity){
        this.activity=activity;
    }

    /**
     * Dao.create returns the number of rows written, so 0, which insert(T) also returns after an
     * SQLException, becomes onError and anything else onSuccess. Each call starts its own thread,
     * so several calls may finish in any order.
     */
    public void insert(final T ormEntity, final UpdateEventListener updateEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = insert(ormEntity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0 ){
                            updateEventListener.onError(new DataSourceError());
                        }else{
                            updateEventListener.onSuccess();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Success only if every item was created; one failed row among many reports onError, while
     * rows already created stay written.
     */
    public void insert(final List lista, final UpdateEventListener updateEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = insert(lista);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result){
                            updateEventListener.onSuccess();
                        }else{
                            updateEventListener.onError(new DataSourceError());
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Posts progress in steps of 10 whenever the saved percentage exceeds the last posted value
     * plus 10. With 20 single-row items, 3 items give 15 > 10 and post 10, 5 items give 25 > 20
     * and post 20, up to 90 after 19 items; at 20 items 100 > 100 fails, so onSuccess marks
     * completion. The step rises at most 10 per item, so 2 items post only 10 and 20.
     */
    public void insertWithProgress(final List lista, final UpdateEventWithProgressListener updateEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int guardados=0;
                int total=lista.size();
                // Shared with the posted runnables, which read it when they run on the UI thread,
                // not when they are posted.
                final IntClass avance = new IntClass();
                for (Object item : lista){
                    guardados += insert((T)item);
                    // An empty list gives 0/0, which is NaN in double arithmetic, so the test is
                    // false, nothing is posted, and 0 == 0 then reports success.
                    if ((((double)guardados) / total * 100.0) > (avance.getValue() + 10)){
                        avance.setValue( avance.getValue() + 10 );
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateEventListener.onProgress(avance.getValue());
                            }
                        });
                    }
                }
                final boolean result = ((total == guardados));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result){
                            updateEventListener.onSuccess();
                        }else{
                            updateEventListener.onError(new DataSourceError());
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Sums the row counts from insert(T), where a failure adds 0, and compares the sum with the
     * list size; an empty list returns true. Items are cast to T unchecked, so the list must hold
     * this repository's entity type.
     */
    public boolean insert(List lista) {
        int result = 0;
        for (Object item : lista){
            result += insert((T)item);
        }
        return (result == lista.size());
    }

    /**
     * Same pattern as the async insert but through Dao.update, so an entity whose id is not in the
     * table updates 0 rows and is reported as an error rather than created.
     */
    public void save(final T ormEntity, final UpdateEventListener updateEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = save(ormEntity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0 ){
                                updateEventListener.onError(new DataSourceError());
                            }else{
                                updateEventListener.onSuccess();
                            }
                        }
                    });
            }
        }).start();
    }

    /**
     * Success when the summed update counts equal the list size; an empty list succeeds.
     */
    public void save(final List lista, final UpdateEventListener updateEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int guardados = 0;
                for (Object item : lista) {
                    guardados += save((T) item);
                }
                final boolean result = (guardados == lista.size());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result){
                            updateEventListener.onSuccess();
                        }else{
                            updateEventListener.onError(new DataSourceError());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The listener gets null both when no row matches and when the query threw. find(key) is
     * overridable, so a subclass such as ClientesRepositorio changes what is matched.
     */
    public void find(final String key, final FindEventListener findEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T finded = find(key);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findEventListener.onFind(finded);
                    }
                });
            }
        }).start();
    }

    /**
     * The listener never gets null: a failed all() becomes an empty list, otherwise the rows are
     * copied into a new ArrayList, the type onFind takes.
     */
    public void all(final ListEventListener listEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<T> lista = all();
                final ArrayList resultado;
                if (lista==null){
                    resultado = new ArrayList();
                }else{
                    resultado= new ArrayList<T>(lista);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listEventListener.onFind(resultado);
                    }
                });
            }
        }).start();
    }

    /**
     * Calls the overridable allWithFieldFiltered, so this base class always yields an empty list
     * and only a subclass override returns rows.
     */
    public void allWithFieldFiltered(final String field, final String filtro, final Long offset, final ListEventListener listEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List lista = allWithFieldFiltered(field, filtro, offset);
                final ArrayList resultado;
                if (lista==null){
                    resultado = new ArrayList();
                }else{
                    resultado= new ArrayList(lista);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listEventListener.onFind(resultado);
                    }
                });
            }
        }).start();
    }

    /**
     * Hook for subclasses: field is a column name, filtro the search text and offset the first row
     * to return. Null here is turned into an empty list by the async wrapper.
     */
    protected List allWithFieldFiltered(String field, String filtro, Long offset) {
        return null;
    }

    public int insert(T o){
        try {
            return getDao().create(o);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Dao.update writes the entity by its id and returns rows changed; 0 covers both a missing row
     * and an SQLException.
     */
    public int save(T o){
        try {
            return getDao().update(o);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 0 rows deleted, whether the entity was absent or the call threw, is reported as onError.
     */
    public void delete(final T ormEntity, final UpdateEventListener updateEventListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = delete(ormEntity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0){
                            updateEventListener.onError(new DataSourceError());
                        }else{
                            updateEventListener.onSuccess();
                        }
                    }
                });
            }
        }).start();
    }



    /**
     * fields and values must already be parenthesized lists, as formatSQLNamesToInsert builds
     * them, giving e.g. INSERT into tbl (FECHA,CODALMACEN) values (to_date(...),'A1'). Returns
     * null on success, when updateRaw reports at least one row, otherwise a message naming table,
     * fields and values, or the exception text.
     */
    public String execSqlInsertToServer(String tblName, String fields, String values){
        String result;
        try {
            String sqlQuery = String.format(Constants.insertSentence, tblName, fields, values);
            result = this.getDao().updateRaw(sqlQuery) > 0 ? null : "Error insertar: "+ tblName
                    + " fields: " +fields
                    + " values: " +values;
        } catch (SQLException e) {
            result = " Exception: "+ e.getLocalizedMessage();
        }

        return result;
    }


    /**
     * Maps the null-on-success string to onSuccess, or wraps the message in DataSourceError for
     * onError.
     */
    public void execSqlInsertToServer(final String tblName, final String fields, final String values,
                                       final UpdateEventListener resultEventListener){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Process insert to server in background
                final String result = execSqlInsertToServer(tblName, fields, values);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null){
                            resultEventListener.onSuccess();
                        }else{
                            resultEventListener.onError(new DataSourceError(result));
                        }
                    }
                });
            }
        }).start();

    }





    public T find(String key){
        try {
            return getDao().queryForId(key);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null after an SQLException; the async all() turns that into an empty list.
     */
    public List<T> all(){
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int delete(T o){
        try {
            return getDao().delete(o);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    protected Dao<T, String> getDao() {
        return dao;
    }

    /**
     * Subclass constructors call this right after super(activity), so the Dao is in place before
     * any data method is used.
     */
    protected void setDao(Dao<T, String> dao) {
        this.dao = dao;
    }

    /**
     * Runs SELECT fields FROM tblName WHERE toFind through the Dao's raw query on a background
     * thread; rows come back as String arrays in the order of the fields text. toFind is inserted
     * as is, so it must be complete WHERE text. An SQLException yields onError with the error_leer
     * string instead of a list.
     */
    protected void execFindFromServerWithRaw(final String tblName, final String fields, final String toFind ,
                                           final ListEventListener<String[]> listEventListener){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sqlQuery = String.format(Constants.findSentence, fields, tblName, toFind);
                    final GenericRawResults rawResults = dao.queryRaw(sqlQuery);
                    // The rows are fetched here, off the UI thread, since reading them goes to the
                    // server.
                    final ArrayList<String[]> result = new ArrayList<>();
                    for (Object item : rawResults) {
                        result.add((String[])item);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listEventListener.onFind(result);
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listEventListener.onError(new DataSourceError(activity.getString(R.string.error_leer)));
                        }
                    });
                }
            }
        }).start();

    }

    // FORMAT WHERE STRING

    protected static  String likeText(String filtro){
        // Makes a contains match for LIKE: abc becomes %abc%; any % or _ inside filtro keeps its
        // wildcard meaning.
        return Constants.symbolLike + filtro + Constants.symbolLike;
    }


    // FORMAT SQL PARTS

    protected String formatSQLNamesToInsert(List<String> names){
        // Joins names into a parenthesized comma list, closing after the last element: [FECHA,
        // CODALMACEN] gives (FECHA,CODALMACEN). A null element is concatenated as the text null,
        // which SQL reads as NULL; an empty list gives just an opening bracket.
        String result = "(";
        for (int i=0; i<names.size(); ++i){
            result += names.get(i);
            result = (i == names.size()-1) ?  result + ")" : result + ",";
        }
        return result ;
    }

    /**
     * Comma list without brackets for a SELECT: [ID, FECHA] gives ID,FECHA; an empty list gives an
     * empty string.
     */
    protected String formatSQLNamesResult(List<String> names){
        String result = "";
        for (int i=0; i<names.size(); ++i){
            result += names.get(i);
            result = (i != names.size()-1) ?  result + "," : result;
        }
        return result ;
    }

   /**
    * Quotes text as an SQL literal after dropping every single quote, so it's becomes 'its'; null
    * stays null.
    */
   protected String formatSQLString(String word){
        return (word != null) ? "'" + word.replace("'","")  + "'" : null;
    }

    /**
     * The English locale keeps the decimal separator a dot whatever the device locale: 1234.5
     * becomes 1234.50, with no grouping. Null stays null.
     */
    protected String formatSQLDecimal(Number number){
        return (number != null) ? String.format(new Locale("en"), "%.2f", number.doubleValue()) : null;
    }

    /**
     * The date text and the to_date mask use the same yyyy-MM-dd layout, so the database parses it
     * back to a date; null stays null.
     */
    protected String formatSQLToDate(Date fecha){
        return (fecha != null) ? String.format("to_date('%s','%s')",
                UtilsGeneral.fechaFormato(fecha,"yyyy-MM-dd"), "yyyy-MM-dd" ) : null;
    }

    /**
     * The Java-style pattern yyyy-MM-dd HH:mm:ss and the SQL mask YYYY-MM-DD HH24:MI:SS describe
     * the same layout with a 24-hour clock.
     */
    protected String formatSQLToDateHour(Date fecha){
        return (fecha != null) ? String.format("to_date('%s','%s')",
                UtilsGeneral.fechaFormato(fecha,"yyyy-MM-dd HH:mm:ss"), "YYYY-MM-DD HH24:MI:SS" ) : null;
    }

    /**
     * campo is a column name and goes in unquoted; the result lets a WHERE compare a date column
     * as formatted text.
     */
    protected String formatSQLToChar(String campo, String format){
        return String.format("to_char(%s,'%s')", campo, format);
    }







}
