/*
 * Common base for a network-backed list source of T. It holds the base URL, the context, a
 * NetworkManager fetched with that context, an observable State that is idle at construction, and
 * the most recent success list or error. Protected setters let subclasses report outcomes or swap
 * the manager and state holder, and getters expose them to observers.
 */
package com.lanvalor.autoventa.Datasource.General;

import android.content.Context;
import android.net.Uri;

import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;

import java.util.ArrayList;
import java.util.Map;

public class DataSourceList<T> {

    private Context context;
    private String baseURL;
    private NetworkManager manager;

    /**
     * Swapping this Bindable via setStateDatasource drops observers that were registered on the
     * previous instance.
     */
    private Bindable<State> stateDatasource = new Bindable<State>(State.idle);
    /**
     * Null until a subclass calls setSuccessList.
     */
    private ArrayList<T> successList;
    private DataSourceError error;

    public DataSourceList(String baseURL, Context context){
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
     * Encodes and appends each map entry as a query parameter in iteration order. For example, /p
     * with {a=1} yields /p?a=1, and an empty map adds nothing.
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
     * Raw Bindable. unbind clears only the observers of whichever instance was set last.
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
