/*
 * Base holder for a network-backed source of T: the base URL, the context, a NetworkManager taken
 * from that context, an observable State that starts at idle, and the latest success list or
 * error. Protected setters let subclasses record results or replace the manager and state holder,
 * and public getters expose them.
 */
package com.lanvalor.autoventa.Datasource.General;

import android.content.Context;
import android.net.Uri;

import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;

import java.util.ArrayList;
import java.util.Map;

public class DataSource<T> {

    private Context context;
    private String baseURL;
    private NetworkManager manager;

    /**
     * If setStateDatasource replaces this Bindable, observers registered on the old one no longer
     * see state changes.
     */
    private Bindable<State> stateDatasource = new Bindable<State>(State.idle);
    /**
     * Stays null until a subclass records a result through setSuccessList.
     */
    private ArrayList<T> successList;
    private DataSourceError error;

    public DataSource(String baseURL, Context context){
        this.baseURL = baseURL;
        this.context = context;
        manager = NetworkManager.getInstance(context);
    }

    public Bindable<State> getStateDatasource(){
        return stateDatasource;
    }

    public ArrayList<T> getSuccessList(){
        return successList;
    }

    public DataSourceError getError(){
        return error;
    }

    public void unbind(){
        stateDatasource.deleteObservers();//remove all the observers of the state
    }

    /**
     * Appends each map entry as an encoded query parameter, in the map's iteration order. For
     * example, base /p with {a=1} gives /p?a=1, and an empty map leaves the URL as parsed.
     */
    protected static Uri.Builder builderWithParameters(String baseURL, Map<String, String> parameters){
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();

        for(Map.Entry<String, String> entry: parameters.entrySet()){
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return builder;
    }

    protected NetworkManager getManager() {
        return manager;
    }

    protected void setManager(NetworkManager manager) {
        this.manager = manager;
    }

    /**
     * Takes a raw Bindable. unbind afterwards clears only the observers of this new instance.
     */
    protected void setStateDatasource(Bindable stateDatasource) {
        this.stateDatasource = stateDatasource;
    }

    protected void setSuccessList(ArrayList<T> successList) {
        this.successList = successList;
    }

    protected void setError(DataSourceError error) {
        this.error = error;
    }

    public Context getContext() {
        return context;
    }

    public String getBaseURL() {
        return baseURL;
    }
}
