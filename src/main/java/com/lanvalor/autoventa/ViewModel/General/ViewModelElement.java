/*
 * Extends the base view model with one loaded element of type T and the data source that supplies
 * it; subclasses set both through the protected setters.
 */
package com.lanvalor.autoventa.ViewModel.General;

import android.content.Context;

import com.lanvalor.autoventa.Datasource.General.DataSourceElement;

public class ViewModelElement<T> extends ViewModel{

    private DataSourceElement<T> dataSource;
    private T element;

    public T getElement() {
        return element;
    }

    public ViewModelElement(Context context){
        super(context);
    }

    public ViewModelElement(){
        super();
    }

    /**
     * Detaches state observers first, then unbinds the data source only if one has been set, so a
     * view model with no source can still be unbound.
     */
    @Override
    public void unbind(){
        super.unbind();
        if(getDataSource()!=null){
            getDataSource().unbind();
        }
    }


    protected void setElement(T element) {
        this.element = element;
    }

    protected DataSourceElement<T> getDataSource() {
        return dataSource;
    }

    protected void setDataSource(DataSourceElement<T> dataSource) {
        this.dataSource = dataSource;
    }
}
