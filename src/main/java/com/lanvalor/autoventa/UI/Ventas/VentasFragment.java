/*
 * Drives the sales screen, where the delivery notes (albaranes) of the configured repartidor for
 * one date are browsed and edited. A VentasViewModel loads the albaranes for the chosen date and
 * moves a cursor through them. Each albaran shown gets its own AlbaranVentaViewModel, whose state
 * objects are observed to refresh the item list and the total. Item taps, long taps, the no-compra
 * box, the add buttons and etiqueta scans lead to confirmation dialogs or pickers, and then to
 * calls on that albaran model. A successful save triggers printing through a Bluetooth
 * PrinterController, which connects on start, disconnects on stop and recolors the print menu item
 * as its state changes.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Controllers.Printer.AlbaranParseToPrint;
import com.lanvalor.autoventa.Controllers.Printer.PrinterController;
import com.lanvalor.autoventa.Controllers.Printer.PrinterState;
import com.lanvalor.autoventa.Datasource.DelegacionesDatasource;
import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.FindEventListener;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.Listener.ResultEventListener;
import com.lanvalor.autoventa.Datasource.ORMLite.MotivosNoCompraRepositorio;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.Model.Empresa;
import com.lanvalor.autoventa.Model.General.TipoLectura;
import com.lanvalor.autoventa.Model.MotivoNoCompra;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Share.ArpaDatePickerFragment;
import com.lanvalor.autoventa.UI.Share.ArpaFragment;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;
import com.lanvalor.autoventa.UI.Share.Listeners.AlbaranItemClickListener;
import com.lanvalor.autoventa.UI.Ventas.View.ListAlbaranDetalleRecyclerViewAdapter;
import com.lanvalor.autoventa.UI.Ventas.ViewModel.AlbaranVentaViewModel;
import com.lanvalor.autoventa.UI.Ventas.ViewModel.VentasViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements the three picker listener interfaces so the article, client and no-compra dialogs
 * opened here report back through the onSelected overloads below.
 */
public class VentasFragment extends ArpaFragment
        implements SelectArticuloFragment.ArticuloSelectedListener,
        SelectClienteFragment.ClienteSelectedListener,
        SelectMotivoNoCompraFragment.MotivoNoCompraSelectedListener
{

    /**
     * ButterKnife binds these views in onCreateView, so they are null before that call and must
     * not be touched earlier.
     */
    @BindView(R.id.listDetalesAlbaran) RecyclerView listDetallesAlbaranRecyclerView;
    @BindView(R.id.fechaEditText) TextView fechaEditText;
    @BindView(R.id.motivoNoCompraTextView) TextView motivoNoCompraTextView;
    @BindView(R.id.etiquetaEditText) EditText etiquetaEditText;
    @BindView(R.id.positionTextView) TextView positionTextView;
    @BindView(R.id.noCompraCheck) CheckBox noCompraCheck;
    @BindView(R.id.clienteTextView) TextView clienteTextView;
    @BindView(R.id.totalTextView) TextView totalTextView;
    @BindView(R.id.addArticuloButton) ImageButton addArticuloButton;
    @BindView(R.id.addClienteButton) ImageButton addClienteButton;
    @BindView(R.id.esMensualCliente) TextView esMensualCliente;
    @BindView(R.id.tieneDescuentoCliente) TextView tieneDescuentoCliente;

    View mainView;
    /**
     * Set in onCreateOptionsMenu and null until the menu exists, which is why showPrinterMenu and
     * showScanMenu return early on null.
     */
    MenuItem scanMenu;
    MenuItem printerMenu;

    /**
     * Rebuilt by showAlbaran for every albaran shown and null before the first one, so each
     * observer checks it before notifying.
     */
    ListAlbaranDetalleRecyclerViewAdapter listAlbaranDetallesRecyclerViewAdapter;
    /**
     * Replaced each time an albaran is shown and set to null when there is none, so most handlers
     * return or skip their work when it is null.
     */
    AlbaranVentaViewModel albaranVentaViewModel;
    /**
     * Recreated by readAlbaranes for each date; it stays null if the repartidor setting is not
     * valid.
     */
    VentasViewModel ventasViewModel;
    /**
     * Created in onCreateView, which runs before onStart and onCreateOptionsMenu, both of which
     * use it without a null check.
     */
    PrinterController printerController;
    /**
     * Filled asynchronously by readDelegacion. While it is null, printAlbaran prints nothing.
     */
    Empresa delegacion;

    /**
     * Unlike the other observers this one is kept in a field, so onScanEtiqueta can detach it
     * while the scan fragment is open and resumeFromScanFragment can attach it again.
     */
    private Observer readEtiquetaObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called. onScanEtiqueta clears the flag
        // while the scan fragment covers the screen, and resumeFromScanFragment sets it again.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mainView = inflater.inflate(R.layout.fragment_albaranes, container, false);
        ButterKnife.bind(this, mainView);
        // setupUI puts today's date in the date field, and readAlbaranes below loads the same day.
        // The printer controller must exist before onStart and onCreateOptionsMenu read its state.
        setupUI();
        setupPrinterController();
        readAlbaranes(new Date());
        readDelegacion();
        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because onStop always disconnects, each return to the foreground starts a new connection
        // unless one is already up.
        if (!printerController.isConnected()) printerController.connectBluetooth();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        printerController.disconnectBluetooth();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ventas, menu);
        printerMenu = menu.findItem(R.id.menu_imprimir);
        scanMenu = menu.findItem(R.id.menu_leer_etiqueta);
        // The menu can be built after the printer has already connected, so the current state is
        // read here instead of waiting for the next state change.
        showPrinterMenu(printerController.isConnected());
        showScanMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled. Any other item returns false and is left to
        // other handlers.
        switch (item.getItemId()) {
            case R.id.menu_imprimir:
                onGuardarAndConnect();
                return true;

            case R.id.menu_leer_etiqueta:
                onScanEtiqueta();
                return true;
        }

        return false;
    }

    @OnClick(R.id.fechaEditText)
    void onFechaTextView() {
        // If the field text does not parse, date is null and the picker opens on today.
        Date date = UtilsGeneral.dateFormatoGeneral(fechaEditText.getText().toString());

        ArpaDatePickerFragment.newInstance(
                (date == null) ? new Date() : date,
                new ArpaDatePickerFragment.TimePickedListener() {
                    @Override
                    public void onTimePicked(Calendar calendar) {
                        // The field text and the reload use the same picked date. readAlbaranes
                        // replaces the whole VentasViewModel, and its first result resets the
                        // shown albaran.
                        hideSoftKeyBoard();
                        Date date = calendar.getTime();
                        fechaEditText.setText(UtilsGeneral.fechaFormatoGeneral(date));
                        readAlbaranes(date);
                    }
                }).show(getFragmentManager(), ArpaDatePickerFragment.class.getName());
    }

    @OnClick(R.id.noCompraCheck)
    void onNoCompraChecked() {
        // Checking is allowed only on an open albaran (getFin null) with no items. Otherwise the
        // box is unchecked again and a message explains why.
        if (noCompraCheck.isChecked()) {
            if (albaranVentaViewModel != null) {
                if(albaranVentaViewModel.getAlbaran().getFin()==null) {

                    if (albaranVentaViewModel.hayItems()) {
                        noCompraCheck.setChecked(false);
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.tiene_items));
                    } else {
                        // The dialog answers through onSelected(MotivoNoCompra), which either
                        // records the motivo or unchecks the box when no motivo comes back.
                        SelectMotivoNoCompraFragment
                                .newInstance(this)
                                .show(getFragmentManager(), SelectMotivoNoCompraFragment.class.getName());
                    }
                }else{
                    noCompraCheck.setChecked(false);
                    new ArpaUIMessage(getActivity()).showMessage(getString(R.string.albaran_cerrado));
                }
            }
        } else {
            // Unchecking hides the motivo label and clears the motivo stored in the albaran model.
            showMotivoNoCompra(null);
            if (albaranVentaViewModel!=null) {
                albaranVentaViewModel.setMotivoNoCompra(null);
            }
        }
    }

    /**
     * The lookup is asynchronous. Its outcome arrives through readEtiquetaObserver, which clears
     * the field on success and reports an out-of-stock error otherwise.
     */
    void onEtiquetaEditText(String etiqueta) {
        if (albaranVentaViewModel != null)
            albaranVentaViewModel.leeEtiquetaDeStock(etiqueta);
    }

    /**
     * Print menu flow: both discount and gift checks must pass before the save question is asked.
     * Answering yes saves with the current time, and the save-state observer calls imprimir on
     * success. Answering no only makes sure the printer is connecting.
     */
    void onGuardarAndConnect() {
        if (printerController == null) return;

        if ((albaranVentaViewModel!=null) && !albaranVentaViewModel.validarDescuentosParaCerrar()) {
            new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_descuentos_sin_tartas));
            return;
        }

        if ((albaranVentaViewModel!=null) && !albaranVentaViewModel.validarRegalosParaCerrar()) {
            new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_regalos_sin_tartas));
            return;
        }

        verificaSiQuiereGuardarAlbaran(new ResultEventListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    if (albaranVentaViewModel!=null)
                        albaranVentaViewModel.save(new Date());
                } else {
                    if (!printerController.isConnected())
                        printerController.connectBluetooth();
                };
            }
        });
    }

    /**
     * Reached from the save-state observer after a successful save. A disconnected printer
     * produces a message instead of a print.
     */
    void imprimir() {
        if (printerController == null) return;

        if (printerController.isConnected()) {
            if (albaranVentaViewModel != null)
                printAlbaran(albaranVentaViewModel.getAlbaran());
        } else
            new ArpaUIMessage(getActivity()).showMessage(getString(R.string.printer_disconnected));
    }

    /**
     * Only an open albaran can be scanned. The etiqueta observer is detached first, so this screen
     * ignores etiqueta results while the scan fragment works on the same view model. The scan
     * fragment's detached state brings the screen back through resumeFromScanFragment.
     */
    void onScanEtiqueta() {
        if (albaranVentaViewModel!=null) {
            if(albaranVentaViewModel.getAlbaran().getFin()==null) {
                if (readEtiquetaObserver!=null)
                    albaranVentaViewModel.getReadEtiquetaState().deleteObserver(readEtiquetaObserver);

                ScanEtiquetaFragment fragment = ScanEtiquetaFragment.newInstance(albaranVentaViewModel);
                fragment.getLiveCycleState().addObserver(new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        // Skipped when this fragment is not visible, so resumeFromScanFragment
                        // runs only if the screen can be shown.
                        if (!isVisible()) return;

                        Bindable<LiveCycleState> bindable = (Bindable<LiveCycleState>) o;
                        if (bindable.getValue() == LiveCycleState.detached) {
                            resumeFromScanFragment();
                        };
                    }
                });
                // The options menu is hidden while the scan fragment is on top. Adding it to the
                // back stack lets the back key remove it, which detaches it and fires the observer
                // above.
                setHasOptionsMenu(false);
                getFragmentManager().beginTransaction()
                        .add(R.id.fragmentContent, fragment)
                        .addToBackStack(fragment.getClass().getName())
                        .commit();
            }else{
                new ArpaUIMessage(getActivity()).showMessage(getString(R.string.albaran_cerrado));
            }
        }
    }

    /**
     * The item is removed by adapter position after the user confirms. The list and total refresh
     * in the delete-state observer, not here.
     */
    void onRemoveAlbaranDetalle(final AlbaranItem albaranItem, final int position) {
        if (albaranVentaViewModel==null) return;

        // The question shows the article id with etiqueta and its description joined by a dash,
        // for example "123-Tarta" for id 123 and description Tarta.
        new ArpaUIMessage(getActivity())
            .showMessage(getString(R.string.warning),
                getString(R.string.quiere_quitar_articulo_, albaranItem.getIdArticuloWithEtiqueta() + "-" + albaranItem.getDescripcion()), true,
                new ResultEventListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            albaranVentaViewModel.removeItem(position);
                        }
                    }
                });
    }

    /**
     * An item tap first offers a regalo when one can be applied. Declining falls through to the
     * discount offer with conRegalo false. When no regalo applies, the discount offer gets
     * conRegalo true, so a refusal message can name both options.
     */
    void onRegalo(final AlbaranItem albaranItem) {
        if (albaranVentaViewModel==null) return;

        if (albaranVentaViewModel.sePuedeAplicarRegalo(albaranItem)) {
            new ArpaUIMessage(getActivity()).showMessage(getString(R.string.quiere_aplicar_, getString(R.string.regalo)),
                    false, new ResultEventListener() {
                @Override
                public void onResult(boolean result) {
                    if (result)
                        albaranVentaViewModel.aplicarRegalo(albaranItem);
                    else
                        onDescuento(albaranItem, false);
                }
            });
        } else
            onDescuento(albaranItem, true);
    }

    /**
     * The discount question is shown only when an additional discount is allowed for the item. Its
     * result refreshes the screen through the descuento-state observer.
     */
    void onDescuento(final AlbaranItem albaranItem, boolean conRegalo) {
        if (albaranVentaViewModel==null) return;

        if (albaranVentaViewModel.sePuedeAplicarDescuentoAdicional(albaranItem))
            new ArpaUIMessage(getActivity()).showMessage(getString(R.string.quiere_aplicar_, getString(R.string.descuento)),
                    false, new ResultEventListener() {
                @Override
                public void onResult(boolean result) {
                    if (result)
                        albaranVentaViewModel.aplicarDescuento(albaranItem);
                }
            });
        else {
            // With conRegalo true the message lists the regalo text, a comma and the descuento
            // text. With false it lists only the descuento text.
            String quePodria = conRegalo ? (getString(R.string.regalo) + ", ") : "";
            quePodria += getString(R.string.descuento);
            new ArpaUIMessage(getActivity()).showMessage(getString(R.string.no_se_puede_aplicar, quePodria));
        }
    }

    /**
     * Shows the client alias as the title, with the albaran detail lines joined by newlines.
     * Nothing happens when there is no model or albaran.
     */
    @OnClick(R.id.mostrarDireccionButton)
    void onMostrarDireccionButton() {
        if (albaranVentaViewModel==null) return;
        if (albaranVentaViewModel.getAlbaran()==null) return;

        String detalle = albaranVentaViewModel.getAlbaran().getDetalle("\n");
        new ArpaUIMessage(getActivity()).showMessage(albaranVentaViewModel.getAlbaran().getAliasCliente(), detalle);
    }

    /**
     * The article picker receives the current albaran model. Its choice comes back through
     * onSelected(Articulo, int).
     */
    @OnClick(R.id.addArticuloButton)
    void onAddArticuloButton() {
        if (albaranVentaViewModel!=null)
            SelectArticuloFragment
                .newInstance(albaranVentaViewModel, this)
                .show(getFragmentManager(), SelectArticuloFragment.class.getName());
    }

    /**
     * Unlike the other actions, the client picker opens even when no albaran is loaded.
     */
    @OnClick(R.id.addClienteButton)
    void onAddClienteButton() {
        SelectClienteFragment
            .newInstance(this)
            .show(getFragmentManager(), SelectClienteFragment.class.getName());
    }

    /**
     * Each navigation button shows whatever albaran the cursor move returns. A null result empties
     * the screen through showAlbaran.
     */
    @OnClick(R.id.goFirstButton)
    void onGoFirstButton() {
        if (ventasViewModel!=null) showAlbaran(ventasViewModel.goFirst());
    }

    @OnClick(R.id.goBeforeButton)
    void onGoBeforeButton() {
        if (ventasViewModel!=null) showAlbaran(ventasViewModel.goBefore());
    }

    @OnClick(R.id.goNextButton)
    void onGoNextButton() {
        if (ventasViewModel!=null) showAlbaran(ventasViewModel.goNext());
    }

    @OnClick(R.id.goLastButton)
    void onGoLastButton() {
        if (ventasViewModel!=null) showAlbaran(ventasViewModel.goLast());
    }

    /**
     * There is no null check here. The article picker is opened only from onAddArticuloButton,
     * which requires a view model to exist at that moment.
     */
    @Override
    public void onSelected(Articulo articulo, int cantidad) {
        albaranVentaViewModel.addArticulo(articulo, cantidad);
    }

    @Override
    public void onSelected(Cliente cliente) {
        // The cursor is moved to the last position before the new albaran is added for the client.
        // The albaran returned by goLast is not shown here.
        if (ventasViewModel!=null) {
            ventasViewModel.goLast();
            ventasViewModel.addAlbaranWith(cliente);
        }
    }

    @Override
    public void onSelected(MotivoNoCompra motivo) {
        // A null motivo means the dialog closed without a choice, so the box is unchecked and the
        // label hidden.
        if (albaranVentaViewModel!=null)
            albaranVentaViewModel.setMotivoNoCompra(motivo);
        if (motivo!=null) showMotivoNoCompra(motivo.getDescripcion());
        else {
            noCompraCheck.setChecked(false);
            showMotivoNoCompra(null);
        }
    }

    void setupUI() {
        fechaEditText.setText(UtilsGeneral.fechaFormatoGeneral(new Date()));

        // Only key down of Enter is handled and consumed. Text that fails isValid is swallowed
        // with no message, and every other key falls through by returning false.
        etiquetaEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    EditText editText = (EditText)v;
                    String codigoEtiqueta = editText.getText().toString();
                    if (UtilsGeneral.isValid(codigoEtiqueta))
                        onEtiquetaEditText(codigoEtiqueta);

                    return true;
                }
                return false;
            }
        });
    }

    private void setupAlbaranVentaViewModel(Albaran albaran) {
        // The previous model is unbound before it is replaced. The new model then gets a fresh set
        // of observers, one set per albaran shown.
        if (albaranVentaViewModel != null) albaranVentaViewModel.unbind();

        // The reading mode and the Iva and Rec values are read from settings each time an albaran
        // is shown, so a settings change applies to the next albaran shown.
        albaranVentaViewModel = new AlbaranVentaViewModel(
            getActivity(),
            albaran,
            ArpaApplication.getInstance().getDatabase(),
            TipoLectura.initWith(SettingsDatasource.getTipoLectura()),
            SettingsDatasource.getIva(),
            SettingsDatasource.getRec()
        );

        readEtiquetaObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Each observer returns early while the fragment is not visible, so state changes
                // in that time are not reflected on screen.
                if (!isVisible()) return;

                Bindable<State> bindable = (Bindable<State>) o;
                switch (bindable.getValue()) {
                    case success:
                        // Clearing the field on success leaves it ready for the next etiqueta. The
                        // list is notified through the RecyclerView's adapter, which showAlbaran
                        // set to the field's adapter.
                        etiquetaEditText.setText(null);
                        if (listAlbaranDetallesRecyclerViewAdapter != null)
                            listDetallesAlbaranRecyclerView.getAdapter().notifyDataSetChanged();
                        showTotal(albaranVentaViewModel.getTotalAlbaran());
                        break;
                    case error:
                        // Any error from the etiqueta read is reported as the article not being in
                        // stock.
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.articulo_no_stock));
                        break;
                }
            }
        };
        albaranVentaViewModel.getReadEtiquetaState().addObserver(readEtiquetaObserver);

        albaranVentaViewModel.getAddArticuloState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!isVisible()) return;

                Bindable<State> bindable = (Bindable<State>) o;
                switch (bindable.getValue()) {
                    case success:
                        if (listAlbaranDetallesRecyclerViewAdapter != null)
                            listAlbaranDetallesRecyclerViewAdapter.notifyDataSetChanged();
                        showTotal(albaranVentaViewModel.getTotalAlbaran());
                        break;
                    case error:
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_saving));
                        break;
                }
            }
        });

        // This observer checks isAdded, which is looser than the isVisible check the others use.
        // Item reads started by showAlbaran are therefore still applied while the fragment is
        // attached but not visible.
        albaranVentaViewModel.getReadState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!isAdded()) return;

                Bindable<State> bindable = (Bindable<State>) o;
                switch (bindable.getValue()) {
                    case success:
                        if (listAlbaranDetallesRecyclerViewAdapter != null)
                            listAlbaranDetallesRecyclerViewAdapter.notifyDataSetChanged();
                        showTotal(albaranVentaViewModel.getTotalAlbaran());
                        break;
                    case error:
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_leer));
                        break;
                }
            }
        });

        // Completes the save-then-print chain begun in onGuardarAndConnect: printing starts only
        // after the model reports a successful save.
        albaranVentaViewModel.getSaveState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!isVisible()) return;

                Bindable<State> bindable = (Bindable<State>) o;
                switch (bindable.getValue()) {
                    case success:
                        imprimir();
                        break;
                    case error:
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_saving));
                        break;
                }
            }
        });

        // The delete, regalo and descuento observers below share the same refresh, updating the
        // list and total on success. Each shows its own error text on failure.
        albaranVentaViewModel.getDeleteItemState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!isVisible()) return;

                Bindable<State> bindable = (Bindable<State>) o;
                switch (bindable.getValue()) {
                    case success:
                        if (listAlbaranDetallesRecyclerViewAdapter != null)
                            listAlbaranDetallesRecyclerViewAdapter.notifyDataSetChanged();
                        showTotal(albaranVentaViewModel.getTotalAlbaran());
                        break;
                    case error:
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_deleting));
                        break;
                }
            }
        });

        albaranVentaViewModel.getRegaloState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!isVisible()) return;

                Bindable<State> bindable = (Bindable<State>) o;
                switch (bindable.getValue()) {
                    case success:
                        if (listAlbaranDetallesRecyclerViewAdapter != null)
                            listAlbaranDetallesRecyclerViewAdapter.notifyDataSetChanged();
                        showTotal(albaranVentaViewModel.getTotalAlbaran());
                        break;
                    case error:
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_saving));
                        break;
                }
            }
        });

        albaranVentaViewModel.getDescuentoState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!isVisible()) return;

                Bindable<State> bindable = (Bindable<State>) o;
                switch (bindable.getValue()) {
                    case success:
                        if (listAlbaranDetallesRecyclerViewAdapter != null)
                            listAlbaranDetallesRecyclerViewAdapter.notifyDataSetChanged();
                        showTotal(albaranVentaViewModel.getTotalAlbaran());
                        break;
                    case error:
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_saving));
                        break;
                }
            }
        });
    }

    /**
     * Without a valid repartidor id, a message is shown and the previous VentasViewModel stays in
     * place.
     */
    void readAlbaranes(Date date) {
        if (!UtilsGeneral.isValid(SettingsDatasource.getIdRepartidor())) {
            new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_repartidor));
            return;
        }

        // The old list model is unbound before the new one is made for the given date.
        if (ventasViewModel!=null) ventasViewModel.unbind();
        ventasViewModel = new VentasViewModel(
                getActivity(),
                ArpaApplication.getInstance().getDatabase(),
                SettingsDatasource.getIdRepartidor(),
                date);

        // On a successful read the screen shows whatever goNext returns. A null result clears the
        // screen.
        ventasViewModel.getReadState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!isAdded()) return;

                Bindable<State> bindable = (Bindable<State>) o;
                switch (bindable.getValue()) {
                    case success:
                        showAlbaran(ventasViewModel.goNext());
                        break;
                    case error:
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_leer));
                        break;
                }
            }
        });
        // The observer is registered before the read starts, so a read that completes at once
        // still notifies it.
        ventasViewModel.readAlbaranes();
    }

    void readDelegacion() {
        // All delegaciones are loaded and the configured one is picked from them. When no id is
        // set, delegacion keeps its previous value.
        DelegacionesDatasource.all(getActivity(), new ListEventListener<Empresa>() {
            @Override
            public void onFind(ArrayList<Empresa> delegaciones) {
                String idDelegacion = SettingsDatasource.getIdDelegacion();
                if (idDelegacion != null)
                    delegacion = DelegacionesDatasource.find(idDelegacion, delegaciones);
            }

            @Override
            public void onError(DataSourceError dataSourceError) {
                // Failures only show a read error. delegacion is left unchanged, so printing stays
                // off while it is null.
                new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_leer));
            }
        });
    }

    Empresa getDelegacion() { return delegacion; }

    void showAlbaran(Albaran albaran) {
        // A missing albaran empties the screen and drops the view model, unbound first. Handlers
        // that check albaranVentaViewModel for null then do nothing.
        if (albaran == null) {
            cleanUI();
            if (albaranVentaViewModel != null) albaranVentaViewModel.unbind();
            albaranVentaViewModel = null;
            return;
        }

        // The client alias is shown even when no Cliente object is attached. In that case both
        // client labels are hidden.
        clienteTextView.setText(albaran.getAliasCliente());
        if (albaran.getCliente()!=null)
            showCliente(albaran.getCliente());
        else {
            tieneDescuentoCliente.setVisibility(View.GONE);
            esMensualCliente.setVisibility(View.GONE);
        }
        // The position field shows the albaran's orden value, not its index in the cursor.
        positionTextView.setText(String.valueOf(albaran.getOrden()));
        // The model must exist before the adapter is built, because the adapter takes its albaran
        // and item list from the model.
        setupAlbaranVentaViewModel(albaran);

        listAlbaranDetallesRecyclerViewAdapter =
                new ListAlbaranDetalleRecyclerViewAdapter(
                        albaranVentaViewModel.getAlbaran(),
                        albaranVentaViewModel.getAlbaranItems(),
                        new AlbaranItemClickListener() {
                            @Override
                            public void onSelected(AlbaranItem albaranItem, int position) {
                                // The listener captures this albaran. A closed albaran (getFin not
                                // null) refuses both the tap, which leads to regalo or descuento,
                                // and the long tap, which leads to removal.
                                if(albaran.getFin()==null) {
                                    onRegalo(albaranItem);
                                }else{
                                    new ArpaUIMessage(getActivity()).showMessage(getString(R.string.albaran_cerrado));
                                }

                            }
                            @Override
                            public void onLongSelected(AlbaranItem albaranItem, int position) {
                                if(albaran.getFin()==null) {
                                    onRemoveAlbaranDetalle(albaranItem, position);
                                }else{
                                    new ArpaUIMessage(getActivity()).showMessage(getString(R.string.albaran_cerrado));
                                }
                            }
                        });

        listDetallesAlbaranRecyclerView.setAdapter(listAlbaranDetallesRecyclerViewAdapter);

        // Items are read only when the model has none yet. Until the read finishes, the total
        // shown here can be 0, and the read-state observer then refreshes it.
        if (!albaranVentaViewModel.hayItems()) albaranVentaViewModel.readItemsYCliente();
        showTotal(albaranVentaViewModel.getTotalAlbaran());

        // setChecked does not fire the click handler, so restoring the box here does not open the
        // motivo dialog.
        noCompraCheck.setChecked(albaran.isNoCompra());
        if (albaran.isNoCompra() && albaran.getMotivoNoCompra()!=null) {
            // The motivo description is looked up by id asynchronously. Until it arrives, or if
            // the lookup fails, the label keeps whatever it showed before.
            leeYMuestraMotivoNoCompra(albaran.getMotivoNoCompra());
        } else
            showMotivoNoCompra(null);
    }

    void showCliente(Cliente cliente) {
        // The discount and monthly labels are set only when the albaran carries a Cliente, and
        // showAlbaran hides them otherwise. cleanUI does not reset them.
        if (cliente.isDtoAdicional())
            tieneDescuentoCliente.setVisibility(View.VISIBLE);
        else
            tieneDescuentoCliente.setVisibility(View.GONE);

        if (cliente.esMensual())
            esMensualCliente.setVisibility(View.VISIBLE);
        else
            esMensualCliente.setVisibility(View.GONE);
    }

    /**
     * Resets the client name, position, list and total. The no-compra box and motivo label are
     * left as they are.
     */
    void cleanUI() {
        clienteTextView.setText(null);
        positionTextView.setText(null);
        listDetallesAlbaranRecyclerView.setAdapter(null);
        showTotal(0);
    }

    void showTotal(double total) {
        // The total is formatted by UtilsGeneral.format with its flag set to true and placed into
        // the total_ string resource.
        totalTextView.setText(getString(R.string.total_, UtilsGeneral.format(total, true)));
    }

    void leeYMuestraMotivoNoCompra(String idMotivoNoCompra) {
        // A new repository is built for each lookup from the application database. Errors are
        // ignored.
        MotivosNoCompraRepositorio repositorio = new MotivosNoCompraRepositorio(ArpaApplication.getInstance().getDatabase(), getActivity());
        repositorio.find(idMotivoNoCompra, new FindEventListener<MotivoNoCompra>() {
            @Override
            public void onFind(MotivoNoCompra motivoNoCompra) {
                showMotivoNoCompra(motivoNoCompra.getDescripcion());
            }

            @Override
            public void onError(DataSourceError dataSourceError) {}
        });
    }

    /**
     * A null description hides the label. Any other value shows the label with that text.
     */
    void showMotivoNoCompra(String descripcion) {
        if (descripcion!=null) {
            motivoNoCompraTextView.setVisibility(View.VISIBLE);
            motivoNoCompraTextView.setText(descripcion);
        }  else
            motivoNoCompraTextView.setVisibility(View.GONE);
    }

    /**
     * Undoes what onScanEtiqueta changed: reattaches the etiqueta observer, restores the title and
     * shows the menu again. The scan fragment used the same view model, so the list and total are
     * refreshed.
     */
    void resumeFromScanFragment() {
        if (readEtiquetaObserver!=null)
            albaranVentaViewModel.getReadEtiquetaState().addObserver(readEtiquetaObserver);
        showTitle(getString(R.string.menu_albaranes_venta));
        setHasOptionsMenu(true);

        if (listAlbaranDetallesRecyclerViewAdapter!=null)
            listAlbaranDetallesRecyclerViewAdapter.notifyDataSetChanged();
        showTotal(albaranVentaViewModel.getTotalAlbaran());
    }

    /**
     * Asks whether to save the albaran and forwards the yes or no answer unchanged to the caller's
     * listener.
     */
    void verificaSiQuiereGuardarAlbaran(final ResultEventListener listener) {
        new ArpaUIMessage(getActivity())
                .showMessage(getString(R.string.quiere_guardar_albaran), true,
                        new ResultEventListener() {
                            @Override
                            public void onResult(boolean result) {
                                listener.onResult(result);
                            }
                        });
    }

    // printer

    private void setupPrinterController() {
        // The printer address comes from settings when the fragment view is created. A later
        // settings change takes effect only when the view is created again.
        printerController = new PrinterController(getActivity(), SettingsDatasource.getImpresora());
        printerController.getState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!isVisible()) return;

                Bindable<PrinterState> bindable = (Bindable<PrinterState>) o;
                switch (bindable.getValue()) {
                    // Connecting counts as not connected, so the menu offers connect until the
                    // connected state arrives.
                    case connecting:
                        VentasFragment.this.showPrinterMenu(false);
                        break;
                    case connected:
                        VentasFragment.this.showPrinterMenu(true);
                        break;
                    case disconnected:
                        VentasFragment.this.showPrinterMenu(false);
                        break;
                }
            }
        });
    }

    /**
     * The print data is built from the albaran and the delegacion together. Nothing is printed
     * while the delegacion is unknown.
     */
    void printAlbaran(Albaran albaran) {
        if (getDelegacion()!=null) {
            printerController.print(AlbaranParseToPrint.getDatosToPrint(getActivity(), albaran, getDelegacion()));
        }
    }

    void showPrinterMenu(boolean show) {
        if (printerMenu == null) return;

        // mutate gives this menu item its own drawable state, so the color filter does not change
        // other places that share the same icon.
        printerMenu.getIcon().mutate();

        // A connected printer shows the print title in white. Otherwise the item reads as connect
        // printer and is tinted with the cancel color.
        if (show) {
            this.printerMenu.setTitle(getString(R.string.menu_imprimir));
            printerMenu.getIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorCorporativoWhite), PorterDuff.Mode.SRC_ATOP);
        } else {
            this.printerMenu.setTitle(getString(R.string.menu_conectar_impresora));
            printerMenu.getIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorCancel), PorterDuff.Mode.SRC_ATOP);
        }
    }

    void showScanMenu() {
        if (scanMenu==null) return;

        // The scan icon is always tinted white. No mutate is done, so the tint applies to a
        // drawable whose state other users may share.
        scanMenu.getIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorCorporativoWhite), PorterDuff.Mode.SRC_ATOP);
    }
}
