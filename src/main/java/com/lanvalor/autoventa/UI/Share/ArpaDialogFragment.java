package com.lanvalor.autoventa.UI.Share;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.lanvalor.autoventa.Application.ArpaApplication;

/**
 * Base dialog fragment with a progress dialog, back key disabled, sizing helpers and the shared
 * validation.
 */
public class ArpaDialogFragment  extends DialogFragment {

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    protected ArpaProgressDialog progressDialog;
    protected View rootView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Built with the host activity in onCreate, so it is not available before then.
        progressDialog = new ArpaProgressDialog(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // if you do nothing here, the back button does not work!
            }
        };
    
        return dialog;

    }    

    
    @Override
    public void onStart() {
        super.onStart();

        // Buttons are re-enabled each time the dialog starts. enableButtons is an empty hook for
        // subclasses.
        this.enableButtons(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //ajusta el dialogo al ancho del padre con el alto indicado
    protected void ajustaDialogSizeToParentWidth(int alto){
    	
    	// Se gurada el layout con variable
    	WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    	//seteamos ancho y alto deseado
    	params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    	// alto is in pixels or a LayoutParams constant. getDialog() must already exist, otherwise
    	// this fails on null.
    	params.height = alto;
    	//Aplicamos los cambios
        getDialog().getWindow().setAttributes(params);
    }
    
    //ajusta el dialogo al ancho y alto del padre
    protected void ajustaDialogSizeToParent(){
    	
    	// Se gurada el layout con variable
    	WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    	//seteamos ancho y alto deseado
    	params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    	// Same precondition: the dialog must already exist for its window to be resized.
    	params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    	//Aplicamos los cambios
        getDialog().getWindow().setAttributes(params);
    }
    
	protected void enableButtons(Boolean enable) {
		
	}
	
	protected Boolean validaInformacion(EditText campo){
		
		return ArpaActivity.validaInformacion(getActivity(), campo);
		
	}
	
	protected Boolean validaInformacionInteger(EditText campo){
		
		return ArpaActivity.validaInformacionInteger(getActivity(), campo);
		
	}
	
	public ArpaApplication getAplicacion(){
		
		// Assumes the application class is ArpaApplication and the fragment is attached.
		return ((ArpaApplication)this.getActivity().getApplication());
		
	}

	protected void showTitulo(int idTitulo){
        this.getDialog().setTitle(idTitulo);
    }
	
	protected int getWidthSizeDisplay(){
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	// Measures the activity's default display in pixels; the fragment must be attached.
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    
    protected int getHeightSizeDisplay(){
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
