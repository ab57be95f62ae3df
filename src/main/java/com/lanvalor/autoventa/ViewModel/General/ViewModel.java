/*
 * Base for view models that expose one observable state, an optional Error for failures, and the
 * Context they work with. Subclasses reach the context through getContext, and unbind detaches
 * either one observer or all of them from the state.
 */
package com.lanvalor.autoventa.ViewModel.General;

import android.content.Context;

import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;

import java.util.Observer;

public class ViewModel {

    private Bindable state = new Bindable(State.idle);

    public Error getErrorValue() {
        return errorValue;
    }

    public void setErrorValue(Error errorValue) {
        this.errorValue = errorValue;
    }

    private Error errorValue;

    private Context activity;

    public Bindable getState() {
        return state;
    }

    public ViewModel(Context activity){
        this.activity = activity;
    }

    /**
     * Leaves the context null until setContext is called.
     */
    public ViewModel(){

    }

    public void unbind(Observer observer){
        state.deleteObserver(observer);
    }

    public void unbind(){
        getState().deleteObservers();
    }

    public void setContext(Context activity){
        this.activity = activity;
    }

    protected Context getContext(){
        return this.activity;
    }
}
