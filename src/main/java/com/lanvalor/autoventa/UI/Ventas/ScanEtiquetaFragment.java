/*
 * Turns the fragment's whole view into a live barcode scanner and passes the decoded text to the
 * shared sales view model as a stock label lookup. newInstance hands in the view model.
 * onCreateView builds the scanner and registers one observer on the model's label-read state, and
 * onStart checks camera permission before starting the camera. When the model reports success or
 * error, the observer beeps, shows the label or an out-of-stock message, and re-arms the preview
 * after a two-second delay. The navigation drawer stays disabled from onAttach to onDetach, and
 * onStop stops the camera and drops the result handler.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;
import com.lanvalor.autoventa.UI.Share.ArpaFragment;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;
import com.lanvalor.autoventa.UI.Share.Listeners.DrawerLocker;
import com.lanvalor.autoventa.UI.Ventas.ViewModel.AlbaranVentaViewModel;
import com.google.zxing.Result;

import java.util.Observable;
import java.util.Observer;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanEtiquetaFragment extends ArpaFragment implements me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {

    /**
     * Delay in milliseconds (2000, two seconds) between a finished lookup and resuming the camera
     * preview so the next label can be read.
     */
    private static final int TIME_TO_RESUME =  2000;

    private AlbaranVentaViewModel albaranVentaViewModel;
    private ZXingScannerView scannerView;
    private Observer readEtiquetaObserver;

    public ScanEtiquetaFragment() {}

    /**
     * The view model must be set here before onCreateView runs, because setupViewModel registers
     * its observer on it there.
     */
    public static ScanEtiquetaFragment newInstance(AlbaranVentaViewModel viewModel) {
        ScanEtiquetaFragment fragment = new ScanEtiquetaFragment();
        fragment.setAlbaranVentaViewModel(viewModel);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scannerView = new me.dm7.barcodescanner.zxing.ZXingScannerView(getActivity());
        // The observer registered here is removed in onDetach, or when the view is created again.
        setupViewModel();
        scannerView.setResultHandler(this);

        showTitle(getString(R.string.menu_leer_etiqueta));
        return scannerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set again on every start because onStop clears it.
        scannerView.setResultHandler(this);
        // Starts the camera directly when permission is already held; otherwise the answer comes
        // back through onRequestPermissionsResult.
        checkPermission();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Disables the drawer while the scanner is attached; onDetach enables it again.
        if ( getActivity() instanceof DrawerLocker){
            ((DrawerLocker)getActivity()).setDrawerEnabled(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart: the handler is cleared and the camera stopped, so nothing is scanned
        // while the fragment is not visible.
        scannerView.setResultHandler(null);
        scannerView.stopCamera();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if ( getActivity() instanceof DrawerLocker){
            ((DrawerLocker)getActivity()).setDrawerEnabled(true);
        }

        // Unregisters the observer from the shared view model so lookups finished after detaching
        // no longer call back into this fragment.
        if ( readEtiquetaObserver != null){
            albaranVentaViewModel.getReadEtiquetaState().deleteObserver(readEtiquetaObserver);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // Text that UtilsGeneral.isValid rejects starts no lookup; a valid label's outcome arrives
        // later through readEtiquetaObserver, not as a return value.
        String result = rawResult.getText();
        if ( UtilsGeneral.isValid(result)) {
            albaranVentaViewModel.leeEtiquetaDeStock(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // REQUEST_PERMISSION is the request code passed in checkPermission.
        if( requestCode == REQUEST_PERMISSION) {
            // An empty grantResults array, which Android returns when the request is interrupted,
            // counts as a denial and sends the user to MenuActivity.
            if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                scannerView.startCamera();
            } else {
                startActivity(new Intent(getActivity(), MenuActivity.class));
            }
        }
    }

    /**
     * Removes any earlier observer before adding a new one, so a recreated view never leaves two
     * observers reacting to one lookup.
     */
    void setupViewModel() {
        if (readEtiquetaObserver != null)
            albaranVentaViewModel.getReadEtiquetaState().deleteObserver(readEtiquetaObserver);
        readEtiquetaObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The observable is taken to be a Bindable holding a State; State values other
                // than success and error fall through the switch and do nothing.
                Bindable b = (Bindable) o;
                State state = (State) b.getValue();

                switch (state) {
                    case success:
                        UtilsGeneral.soundBeep(getActivity(), true);
                        // Both outcomes re-arm the scanner, so scanning continues after a failed
                        // lookup as well as a successful one.
                        resumePreview();
                        show(albaranVentaViewModel.getEtiqueta());
                        break;

                    case error:
                        UtilsGeneral.soundBeep(getActivity(), false);
                        resumePreview();
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.articulo_no_stock));
                        break;
                }
            }
        };
        albaranVentaViewModel.getReadEtiquetaState().addObserver(readEtiquetaObserver);
    }

    public void setAlbaranVentaViewModel(AlbaranVentaViewModel viewModel) {
        albaranVentaViewModel = viewModel;
    }

    /**
     * Posts the resume TIME_TO_RESUME ms later; the callback passes this fragment back in as the
     * result handler for the next scan.
     */
    void resumePreview() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resumeCameraPreview(ScanEtiquetaFragment.this);
            }
        }, TIME_TO_RESUME);
    }

    /**
     * Shows the read label inside the etiqueta_leida text, anchored to the scanner view.
     */
    void show(String etiq) {
        Snackbar mySnackbar = Snackbar.make(scannerView, getString(R.string.etiqueta_leida, etiq ), Snackbar.LENGTH_SHORT);
        mySnackbar.show();
    }

    //region Others
    private void checkPermission() {
        // If permission is missing and the system would show a rationale, the fragment returns to
        // MenuActivity instead of asking again; otherwise it requests CAMERA with
        // REQUEST_PERMISSION.
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.CAMERA)) {
                startActivity(new Intent(getActivity(), MenuActivity.class));
            } else {

                FragmentCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        REQUEST_PERMISSION);
            }
        } else {
            scannerView.startCamera();
        }
    }
    //endregion
}
