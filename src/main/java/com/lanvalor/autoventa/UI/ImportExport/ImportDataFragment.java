/*
 * Screen for loading data from the server into the app. It opens a server connection each time its
 * view is built, connects on start if it is not connected, and enables the load buttons only while
 * connected. Each load button asks for confirmation through ArpaUIMessage before calling the
 * matching LoadInformationViewModel method. The route load first checks whether albaranes already
 * exist for the date and offers to delete them. Two observers turn the view model's state changes
 * into progress dialogs and result messages.
 */
package com.lanvalor.autoventa.UI.ImportExport;

import android.os.Bundle;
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
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseServer;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Share.ArpaDatePickerFragment;
import com.lanvalor.autoventa.UI.Share.ArpaFragment;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class ImportDataFragment extends ArpaFragment {

    /**
     * Owned by this fragment. It is created in onCreateView and closed there when the view is
     * rebuilt, and also in onDetach.
     */
    ArpaDatabaseServer arpaDatabaseServer;
    /**
     * A new instance is made with each view, so the observers from setupLoadInformationViewModel
     * are attached to the current instance.
     */
    LoadInformationViewModel loadInformationViewModel;

    @BindView(R.id.statusConexionTextView)
    TextView statusConexionTextView;
    @BindView(R.id.connectButton)
    Button connectButton;
    @BindView(R.id.cargarRutasButton)
    Button cargarRutasButton;
    @BindView(R.id.cargarArticulosYMasButton)
    Button cargarArticulosYMasButton;
    @BindView(R.id.cargarClientesButton)
    Button cargarClientesButton;
    @BindView(R.id.cargarStockButton)
    Button cargarStockButton;
    /**
     * An EditText despite its name. It holds the date as text in the fechaFormatoGeneral format
     * and is parsed back with dateFormatoGeneral.
     */
    @BindView(R.id.fechaEditText)
    EditText fechaTextView;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_importar, container, false);
        ButterKnife.bind(this, view);

        // A view built again (back from the back stack) gets a new connection; the old one is
        // closed.
        if (this.arpaDatabaseServer != null) this.arpaDatabaseServer.close();
        this.arpaDatabaseServer = new ArpaDatabaseServer(this.getActivity(), SettingsDatasource.getIpServidor());
        // Settings are read each time the view is built, so a changed server address or id takes
        // effect when the screen is built again.
        this.loadInformationViewModel = new LoadInformationViewModel(this.getActivity(),
                this.arpaDatabaseServer,
                ArpaApplication.getInstance().getDatabase(),
                "01",
                SettingsDatasource.getIdRepartidor(),
                SettingsDatasource.getIdAlmacen());

        // Observers are attached before onStart can start connecting or any button can start a
        // load.
        setupLoadInformationViewModel();
        setupUI();

        return view;
    }

    @Override public void onStart() {
        super.onStart();
        // Connects only when not already connected, so coming back to the fragment does not start
        // a second connection attempt.
        if(!arpaDatabaseServer.isConnected()) conectar();
    }

    @Override public void onDetach() {
        super.onDetach();
        // Closes the connection made for the latest view when the fragment leaves its activity.
        arpaDatabaseServer.close();
    }


    @OnClick(R.id.connectButton) void onConectarButton(){
        conectar();
    }
    @OnClick(R.id.fechaEditText) void onFechaTextView(){
        // Text that cannot be parsed gives null, and the picker then opens on today.
        Date importDate = UtilsGeneral.dateFormatoGeneral(fechaTextView.getText().toString());
        ArpaDatePickerFragment arpaDatePickerFragment = ArpaDatePickerFragment.newInstance(importDate == null? new Date() : importDate, new ArpaDatePickerFragment.TimePickedListener() {
            @Override
            public void onTimePicked(Calendar calendar) {
                fechaTextView.setText(UtilsGeneral.fechaFormatoGeneral(calendar.getTime()));
            }
        });
        arpaDatePickerFragment.show(getFragmentManager(), ArpaDatePickerFragment.class.getName());
    }
    @OnClick(R.id.cargarRutasButton) void onCargarRutasButton(){
        // Falls back to today when the field cannot be parsed.
        Date selectedDate = UtilsGeneral.dateFormatoGeneral(fechaTextView.getText().toString());
        if (selectedDate == null)
            selectedDate = new Date();

        final Date finalSelectedDate = selectedDate;

        // The result is ignored. cargarRuta is offered whether the old route was deleted, deletion
        // was declined or there was nothing to delete, and its own confirmation decides whether
        // the load runs.
        controlRutaDelDia(selectedDate, new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                cargarRuta(finalSelectedDate);
            }
        });
    }
    @OnClick(R.id.cargarArticulosYMasButton) void onCargarArticulosYMasButton(){
        ArpaUIMessage arpaUIMessage = new ArpaUIMessage(this.getActivity());
        arpaUIMessage.showMessage(getString(R.string.cargar_datos, getString(R.string.articulos_tarifas_precios_exentos_motivos)), false, new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                // The load starts only on confirmation. Cancelling does nothing.
                if (result) loadInformationViewModel.loadInfoAuxiliar();
            }
        });
    }
    @OnClick(R.id.cargarClientesButton) void onCargarClientesButton(){
        ArpaUIMessage arpaUIMessage = new ArpaUIMessage(this.getActivity());
        arpaUIMessage.showMessage(getString(R.string.cargar_datos, getString(R.string.clientes)), false, new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                if (result) loadInformationViewModel.loadClientes();
            }
        });
    }
    @OnClick(R.id.cargarStockButton) void onCargarStockButton(){
        ArpaUIMessage arpaUIMessage = new ArpaUIMessage(this.getActivity());
        arpaUIMessage.showMessage(getString(R.string.cargar_datos, getString(R.string.stock)), false, new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                if (result) loadInformationViewModel.loadStock();
            }
        });
    }
    /**
     * Results arrive through getStateImportDDBB, whose observer shows a plain loading dialog
     * without step text.
     */
    @OnClick(R.id.importBBDDButton) void onImportBBDDButton(){
        ArpaUIMessage arpaUIMessage = new ArpaUIMessage(this.getActivity());
        arpaUIMessage.showMessage(getString(R.string.importar_BBDD), false, new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                if (result) loadInformationViewModel.importBBDD();
            }
        });
    }



    void setupUI(){
        // The date field starts on today.
        fechaTextView.setText(UtilsGeneral.fechaFormatoGeneral(new Date()));
    }
    private void setupLoadInformationViewModel(){
        this.loadInformationViewModel.getState().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Bindable is used raw here, so its value is cast to State.
                Bindable bindable = (Bindable) observable;
                State state = (State) bindable.getValue();
                switch(state){
                    case loading:
                        String loadingInfo = loadInformationViewModel.getLoadingInfo();
                        // With progress above 0, a second line shows the percentage, for example
                        // 40 gives the progress_ text with "40%", and the NotDismiss variant of
                        // the dialog is used. Otherwise only the step text is shown.
                        if (loadInformationViewModel.getProgress() > 0){
                            loadingInfo += "\n" + getString(R.string.progress_, String.valueOf(loadInformationViewModel.getProgress()) + "%");
                            progressDialog.showIndeterminateProgressNotDismiss("", loadingInfo, false);
                        } else {
                            progressDialog.showIndeterminateProgress("", loadingInfo, false);
                        }
                        break;
                    case success:
                        progressDialog.dismissProgress();
                        ArpaUIMessage arpaUIMessage = new ArpaUIMessage(ImportDataFragment.this.getActivity());
                        arpaUIMessage.showMessage(getString(R.string.loaded));
                        break;
                    case error:
                        progressDialog.dismissProgress();
                        arpaUIMessage = new ArpaUIMessage(ImportDataFragment.this.getActivity());
                        // Load errors are shown with the generic read message, not the view
                        // model's own text.
                        arpaUIMessage.showMessage(getString(R.string.error_leer));
                        break;
                }
            }
        });
        this.loadInformationViewModel.getStateImportDDBB().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Bindable bindable = (Bindable) o;
                State state = (State) bindable.getValue();

                ArpaUIMessage arpaUIMessage;
                switch(state){
                    case loading:
                        // The database import reports no step text or progress, only loading.
                        progressDialog.showLoading();
                        break;
                    case success:
                        progressDialog.dismissProgress();
                        arpaUIMessage = new ArpaUIMessage(ImportDataFragment.this.getActivity());
                        arpaUIMessage.showMessage(getString(R.string.loaded));
                        break;
                    case error:
                        progressDialog.dismissProgress();
                        arpaUIMessage = new ArpaUIMessage(ImportDataFragment.this.getActivity());
                        arpaUIMessage.showMessage(getString(R.string.error_leer));
                        break;
                }
            }
        });
    }

    void conectar(){
        // The load buttons are disabled while connecting, so no load can start before the
        // connection result arrives.
        progressDialog.showConnecting();
        setupUIWithConnectedStatus(false);
        statusConexionTextView.setText(getString(R.string.connecting));
        arpaDatabaseServer.connect(new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                // The connect callback may arrive after the fragment's view is gone. Returning
                // here avoids touching its views in that case; the connecting dialog is closed.
                if (getView() == null) {
                    progressDialog.dismissProgress();
                    return;
                }

                // The buttons and status label follow the real result of the connection attempt.
                setupUIWithConnectedStatus(result);

                progressDialog.dismissProgress();
                if (!result){
                    ArpaUIMessage arpaUIMessage = new ArpaUIMessage(ImportDataFragment.this.getActivity());
                    arpaUIMessage.showMessage(getString(R.string.error_conectar));
                }
            }
        });
    }

    /**
     * connectButton is the inverse of the load buttons: it is enabled only while disconnected. The
     * status label's text and colours show which case applies.
     */
    void setupUIWithConnectedStatus(boolean connected){
        this.connectButton.setEnabled(!connected);
        this.cargarRutasButton.setEnabled(connected);
        this.cargarArticulosYMasButton.setEnabled(connected);
        this.cargarClientesButton.setEnabled(connected);
        this.cargarStockButton.setEnabled(connected);
        if (connected){
            statusConexionTextView.setText(getString(R.string.connected));
            statusConexionTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorOK));
            statusConexionTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCorporativoWhite));
        } else {
            statusConexionTextView.setText(getString(R.string.disconnected));
            statusConexionTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorCorporativoWhite));
            statusConexionTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCancel));
        }
    }


    /**
     * Asks the view model whether albaranes already exist for fecha. If they do and the user
     * agrees, the route is deleted behind a progress dialog and the delete result is passed on.
     * Declining, or finding none, passes false. The routes button stays disabled during the check
     * so repeated taps cannot start a second check.
     */
    void controlRutaDelDia(final Date fecha, final ResultEventListener resultEventListener){
        this.cargarRutasButton.setEnabled(false);
        loadInformationViewModel.hayAlbaranesDelRepartidor(fecha, new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                cargarRutasButton.setEnabled(true);
                if (result) {
                    ArpaUIMessage arpaUIMessage = new ArpaUIMessage(getActivity());
                    arpaUIMessage.showMessage(getString(R.string.borrar_ruta_dia), false, new ResultEventListener() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                progressDialog.showIndeterminateProgress("", getString(R.string.deleting_, getString(R.string.rutas)), false);
                                loadInformationViewModel.deleteRutaDelRepartidor(fecha, new ResultEventListener() {
                                    @Override
                                    public void onResult(boolean result) {
                                        progressDialog.dismissProgress();
                                        resultEventListener.onResult(result);
                                    }
                                });
                            } else {
                                resultEventListener.onResult(false);
                            }
                        }
                    });
                } else {
                    resultEventListener.onResult(false);
                }
            }
        });
    }
    /**
     * Asks for confirmation before loading the route for fecha. Progress and the outcome then come
     * through the view model's state observer.
     */
    void cargarRuta(final Date fecha){
        ArpaUIMessage arpaUIMessage = new ArpaUIMessage(this.getActivity());
        arpaUIMessage.showMessage(getString(R.string.cargar_datos, getString(R.string.rutas)), false, new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                if (result) loadInformationViewModel.loadRuta(fecha);
            }
        });
    }
}
