/*
 * Shows the settings form and keeps it in step with a SettingsViewModel. Reading the stored
 * settings moves the view model through loading, success or error, and each state drives the
 * progress dialog; on success the view model's values are copied into the text fields and the two
 * spinners. OK copies every widget back into the view model, saves it and shows a confirmation.
 * Cancel refills the widgets from the view model, which discards unsaved edits. The view fields
 * and both button handlers are wired by SettingsFragment_ViewBinding through ButterKnife.bind, so
 * they stay null until onCreateView has bound them.
 */
package com.lanvalor.autoventa.UI.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Share.ArpaFragment;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;

import java.util.Observable;
import java.util.Observer;

public class SettingsFragment extends ArpaFragment {

    EditText servidorTextView;

    EditText reparatidorTextView;

    EditText almacenTextView;

    Spinner delegacionSpinner;

    Spinner tipoLecturaSpinner;

    EditText ivaTextView;

    EditText recTextView;

    EditText impresoraTextView;

    SettingsViewModel settingsViewModel;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding must come first, because setupUI and the button handlers use these view fields,
        // which stay null until this call fills them.
        ButterKnife.bind(this, view);
        // The observer is attached before read() so that it receives the loading state and the
        // later success or error that read() publishes.
        setupViewModel();

        // The widgets are not filled by this call itself. They are filled only when the state
        // becomes success, after the delegation list has loaded.
        settingsViewModel.read();

        return view;
    }

    void onOkButton(){
        settingsViewModel.setServidor(servidorTextView.getText().toString());
        settingsViewModel.setRepartidor(reparatidorTextView.getText().toString());
        settingsViewModel.setAlmacen(almacenTextView.getText().toString());
        // The view model turns the spinner position into a delegation. A position outside the
        // loaded list, such as -1 when nothing is selected, clears the choice.
        settingsViewModel.setDelegacion(delegacionSpinner.getSelectedItemPosition());
        // The position itself is stored as the reading type. It matches the order of
        // getNombresTiposLectura, which was used to fill this spinner.
        settingsViewModel.setTipoLectura(tipoLecturaSpinner.getSelectedItemPosition());
        settingsViewModel.setIva(UtilsGeneral.parseDoubleWithLocale(ivaTextView.getText().toString()));
        settingsViewModel.setRec(UtilsGeneral.parseDoubleWithLocale(recTextView.getText().toString()));
        settingsViewModel.setImpresora(impresoraTextView.getText().toString());

        settingsViewModel.save();

        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.saved));
    }

    void onCancelButton(){
        // After a save, the view model holds the saved values, so Cancel restores those rather
        // than the values first read.
        setupUI();
    }

    void setupUI() {
        servidorTextView.setText(settingsViewModel.getServidor());
        reparatidorTextView.setText(settingsViewModel.getRepartidor());
        almacenTextView.setText(settingsViewModel.getAlmacen());

        setupUIDelegaciones();
        setupUITipoLectura();

        ivaTextView.setText(UtilsGeneral.format(settingsViewModel.getIva()));
        recTextView.setText(UtilsGeneral.format(settingsViewModel.getRec()));
        impresoraTextView.setText(settingsViewModel.getImpresora());
    }

    void setupUITipoLectura(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, settingsViewModel.getNombresTiposLectura());
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        tipoLecturaSpinner.setAdapter(adapter);

        tipoLecturaSpinner.setSelection(settingsViewModel.getTipoLectura());
    }

    void setupUIDelegaciones(){
        // The list is null until the datasource callback delivers it, and then the spinner is left
        // untouched. An index of -1 (no saved delegation, or no id match) keeps the adapter's
        // default selection.
        if(settingsViewModel.getSiglasDelegaciones() != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, settingsViewModel.getSiglasDelegaciones());
            adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            delegacionSpinner.setAdapter(adapter);

            int index = settingsViewModel.getPositionOfDelegacion();
            if(index >= 0) {
                delegacionSpinner.setSelection(index);
            }
        }
    }

    private void setupViewModel(){

        settingsViewModel = new SettingsViewModel(getActivity());

        settingsViewModel.getState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The observed Bindable holds the new State. Each change shows or dismisses the
                // inherited progress dialog, and success also repaints the form.
                State newstate = (State) ((Bindable) o).getValue();
                switch (newstate){
                    case loading:
                        progressDialog.showLoading();
                        break;

                    case success:
                        progressDialog.dismissProgress();
                        setupUI();
                        break;

                    case error:
                        progressDialog.dismissProgress();
                        // On error setupUI is not called, so the widgets keep whatever text they
                        // already had.
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_leer));
                        break;

                    default:
                        break;
                }
            }
        });
    }
}
