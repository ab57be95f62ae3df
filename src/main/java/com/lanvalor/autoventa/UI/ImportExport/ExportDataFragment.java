/*
 * Shows an export screen that connects to a remote database server and lets the user send sales
 * for a chosen date, view a settlement for that date, or export the local database. Each action is
 * handed to ExportInformationViewModel, whose three observable states drive the progress dialog
 * and the result messages. A new server connection is built with each view, opened on start or by
 * the connect button, and its status enables or disables the sales and settlement buttons. The
 * date field holds the chosen day as text, and each date-based action parses it and falls back to
 * today. Storage write permission is checked when the view is created, and a refusal leads to the
 * menu activity.
 */
package com.lanvalor.autoventa.UI.ImportExport;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Datasource.Listener.ResultEventListener;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseLocal;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseServer;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Liquidacion;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;
import com.lanvalor.autoventa.UI.Share.ArpaDatePickerFragment;
import com.lanvalor.autoventa.UI.Share.ArpaFragment;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class ExportDataFragment extends ArpaFragment {
    /**
     * Connection to the remote server, created in onCreateView and shared with the view model, so
     * it exists before onStart or any click uses it.
     */
    ArpaDatabaseServer arpaDatabaseServer;
    /**
     * Receives every export request and publishes the three observed states; it is also given the
     * local database and the getIdAlmacen setting.
     */
    ExportInformationViewModel exportInformationViewModel;

    @BindView(R.id.statusConexionTextView) TextView statusConexionTextView;
    @BindView(R.id.connectButton) Button connectButton;
    /**
     * Holds the chosen date as text in the general format; every date-based action reads it back
     * from here.
     */
    @BindView(R.id.fechaEditText) EditText fechaTextView;
    @BindView(R.id.exportarVentasButton) Button exportarVentasButton;
    @BindView(R.id.generarLiquidacionButton) Button exportarLiquidacionButton;
    @BindView(R.id.exportarBBDDButton) Button exportarBBDDButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exportar, container, false);
        // Binding must come before the setup calls, which write to the bound views.
        ButterKnife.bind(this, view);
        // The server address is read once, when the view is created. A changed setting only takes
        // effect the next time this view is built. The connection of a previous view is closed.
        if (arpaDatabaseServer != null) arpaDatabaseServer.close();
        arpaDatabaseServer = new ArpaDatabaseServer(getActivity(), SettingsDatasource.getIpServidor());
        // Built after the new connection so it works with the current one, not a closed earlier
        // one.
        exportInformationViewModel = new ExportInformationViewModel(getActivity(), arpaDatabaseServer, ArpaApplication.getInstance().getDatabase(),SettingsDatasource.getIdAlmacen());
        // Observers are registered before any action can run, so the first state change already
        // reaches the UI.
        setupExportInformationViewModel();
        setupUI();
        checkPermission();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView always runs first, so the connection exists here; a dropped connection is
        // reopened on return to the screen, while a live one is left as is.
        if (!arpaDatabaseServer.isConnected())
            conectar();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The connection lives until the fragment leaves its activity or its view is built again,
        // not only until the view is destroyed.
        arpaDatabaseServer.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The request code must match the one passed to requestPermissions in checkPermission.
        if (requestCode == REQUEST_PERMISSION){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(getActivity(), MenuActivity.class));
            }
        }
    }

    @OnClick(R.id.connectButton)
    void onConectarButton() {
        conectar();
    }

    @OnClick(R.id.fechaEditText)
    void  onFechaTextView(){
        // When parsing yields null, the picker opens on today's date instead.
        Date fecha = UtilsGeneral.dateFormatoGeneral(fechaTextView.getText().toString());
        if(fecha==null)
            fecha= new Date();

        ArpaDatePickerFragment.newInstance(fecha, new ArpaDatePickerFragment.TimePickedListener() {
            @Override
            public void onTimePicked(Calendar calendar) {
                // Written back in the same general format that the actions parse, so the picked
                // day survives the round trip.
                fechaTextView.setText(UtilsGeneral.fechaFormatoGeneral(calendar.getTime()));
            }
        }).show(getFragmentManager(), ArpaDatePickerFragment.class.getName());
    }

    @OnClick(R.id.exportarVentasButton)
    void onExportarVentas() {
        // The export runs only if the user confirms; any other answer does nothing.
        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.descargar_ventas),false, new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                if(result) {
                    // The date is read when the user confirms, not when the button was tapped.
                    Date fecha = UtilsGeneral.dateFormatoGeneral(fechaTextView.getText().toString());
                    if(fecha==null)
                        fecha= new Date();
                    exportInformationViewModel.exportVentas(fecha);
                }
            }
        });
    }

    @OnClick(R.id.generarLiquidacionButton)
    void onGenerarLiquidacionButton() {
        Date fecha = UtilsGeneral.dateFormatoGeneral(fechaTextView.getText().toString());
        if(fecha==null)
            fecha= new Date();
        // Unlike the sales export, no confirmation is asked; the outcome appears through the
        // settlement state observer.
        exportInformationViewModel.verLiquidacion(fecha);
    }

    @OnClick(R.id.exportarBBDDButton)
    void onExportarBBDDButton() {
        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.exportar_bbdd),false, new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                if(result) {
                    // Does not use the date field.
                    exportInformationViewModel.exportBBDD();
                }
            }
        });
    }

    void setupUI(){
        fechaTextView.setText(UtilsGeneral.fechaFormatoGeneral(new Date()));
    }

    private void setupExportInformationViewModel() {

        // Each observer casts the Observable to Bindable and switches on its value as a State; a
        // value other than loading, success or error leaves the UI unchanged.
        exportInformationViewModel.getState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Bindable bindable = (Bindable)o;
                switch ((State)bindable.getValue()){
                    case loading:
                        // Only this state shows a progress text from the view model, read at the
                        // moment loading is signalled.
                        progressDialog.showIndeterminateProgress("",exportInformationViewModel.getLoadingInfo(),false);
                        break;
                    case success:
                        progressDialog.dismissProgress();
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.saved));
                        break;
                    case error:
                        progressDialog.dismissProgress();
                        new ArpaUIMessage(getActivity()).showMessage(exportInformationViewModel.getErrorMessage());
                        break;
                }
            }
        });

        exportInformationViewModel.getStateLiquidacion().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Bindable bindable = (Bindable)o;
                switch ((State)bindable.getValue()){
                    case loading:
                        progressDialog.showLoading();
                        break;
                    case success:
                        progressDialog.dismissProgress();
                        Liquidacion liquidacion = exportInformationViewModel.getLiquidacion();
                        // A success without a settlement or without its date is shown as the view
                        // model's error message, and the return skips the summary.
                        if(liquidacion==null || liquidacion.getFecha() == null){
                            new ArpaUIMessage(getActivity()).showMessage(exportInformationViewModel.getErrorMessage());
                            return;
                        }
                        // Fills the resource's two placeholders with the formatted settlement date
                        // and its summary.
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.liquidacion_,UtilsGeneral.fechaFormatoGeneral(liquidacion.getFecha()), liquidacion.getResumen()));
                        break;
                    case error:
                        progressDialog.dismissProgress();
                        new ArpaUIMessage(getActivity()).showMessage(exportInformationViewModel.getErrorMessage());
                        break;
                }
            }
        });

        exportInformationViewModel.getStateExportDDBB().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Bindable bindable = (Bindable)o;
                switch ((State)bindable.getValue()){
                    case loading:
                        progressDialog.showLoading();
                        break;
                    case success:
                        progressDialog.dismissProgress();
                        // The message names the local database by ArpaDatabaseLocal.DATABASE_NAME.
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.bbdd_exportada_, ArpaDatabaseLocal.DATABASE_NAME));
                        break;
                    case error:
                        progressDialog.dismissProgress();
                        new ArpaUIMessage(getActivity()).showMessage(exportInformationViewModel.getErrorMessage());
                        break;
                }
            }
        });
    }

    void conectar(){
        // The buttons are put in the disconnected layout first so no export can start during the
        // attempt; the status text then replaces the disconnected label with the connecting one.
        progressDialog.showConnecting();
        setupUIWithConnectedStatus(false);
        statusConexionTextView.setText(getString(R.string.connecting));
        arpaDatabaseServer.connect(new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                // The result can arrive after the fragment's view is gone. In that case no views
                // are touched, and the connecting dialog is closed.
                if(getView() == null) {
                    progressDialog.dismissProgress();
                    return;
                }
                // True enables the sales and settlement buttons and disables connect; false leaves
                // connect enabled for a retry.
                setupUIWithConnectedStatus(result);
                progressDialog.dismissProgress();
                if(!result){
                    new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_conectar));
                }
            }
        });
    }

    void setupUIWithConnectedStatus(boolean status){
        connectButton.setEnabled(!status);
        // The database export button is never changed here, so it stays usable while disconnected.
        exportarVentasButton.setEnabled(status);
        exportarLiquidacionButton.setEnabled(status);
        if(status){
            statusConexionTextView.setText(getString(R.string.connected));
            statusConexionTextView.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorOK));
            statusConexionTextView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorCorporativoWhite));
        }else{
            statusConexionTextView.setText(getString(R.string.disconnected));
            statusConexionTextView.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorCorporativoWhite));
            statusConexionTextView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorCancel));
        }
    }

    private void checkPermission(){
        // Nothing happens when the permission is already granted.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

            // If a rationale should be shown, the user has denied before, and is sent to the menu
            // instead of being asked again.
            if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                startActivity(new Intent(getActivity(), MenuActivity.class));
            }else{
                // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION.
                FragmentCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION);
            }
        }
    }
}
