/*
 * Extends the base view model with a list of T and the list data source that fills it. Unlike the
 * single-element variant, getDataSource and both setters are public.
 */
package com.lanvalor.autoventa.ViewModel.General;

import android.content.Context;

import com.lanvalor.autoventa.Datasource.General.DataSourceList;

import java.util.ArrayList;

public class ViewModelList<T> extends ViewModel{

    private DataSourceList<T> dataSource;
    private ArrayList<T> list;

    public ArrayList<T> getList() {
        return list;
    }

    public ViewModelList(Context context){
        super(context);
    }

    public ViewModelList(){
        super();
    }

    /**
     * Also unbinds the data source when one is set; with none set, only the state observers are
     * removed.
     */
    @Override
    public void unbind(){
        super.unbind();
        if(getDataSource()!=null){
            getDataSource().unbind();
        }
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public DataSourceList<T> getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSourceList<T> dataSource) {
        this.dataSource = dataSource;
    }
}
