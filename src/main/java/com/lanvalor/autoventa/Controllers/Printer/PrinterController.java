/*
 * Manages the Bluetooth serial link to a printer through BluetoothSPP and publishes progress as
 * PrinterState values in a Bindable that observers watch. The public connectBluetooth starts the
 * service if needed and runs a name-based auto-connect search. A reported device whose name
 * contains the filter is remembered and handed to the private connectBluetooth, which stops the
 * search and connects directly. Failures and drops mark the state disconnected and schedule a
 * retry to the remembered address after five seconds. disconnectBluetooth cancels all of this
 * before closing the link.
 */
package com.lanvalor.autoventa.Controllers.Printer;

import android.content.Context;
import android.os.Handler;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.UtilsGeneral;

import java.util.Observer;

public class PrinterController {
    private static final String generalTextToAutoconnect="printer";

    private static final long TIME_TO_RECONNECT=5000;

    /**
     * address is set only when auto-connect reports a matching device, and it is what reconnect
     * retries. textToAutoconnect stays null unless a valid filter was given, and it is lowercased
     * for case-insensitive matching.
     */
    private String address, textToAutoconnect;
    private Context context;

    private BluetoothSPP bluetoothSPP;

    /**
     * Starts idle; after that only connecting, connected and disconnected are ever set.
     */
    private Bindable state =new Bindable<PrinterState>(PrinterState.idle);
    private Error errorValue;

    Handler handler;

    public PrinterController(Context context, String textToAutoconnect){
        this.context=context;

        if(UtilsGeneral.isValid(textToAutoconnect))
            this.textToAutoconnect =textToAutoconnect.toLowerCase();

        bluetoothSPP = new BluetoothSPP(context);
    }

    public Bindable getState() {
        return state;
    }

    public Error getErrorValue() {
        return errorValue;
    }


    public void connectBluetooth(){
        setValueState(PrinterState.connecting);
        // With no adapter, or with the adapter switched off, observers see connecting followed at
        // once by disconnected.
        if(bluetoothSPP.isBluetoothAvailable() && bluetoothSPP.isBluetoothEnabled()){
            // se arranca el servicio que permite autoconectarme a la impresora
            if(!bluetoothSPP.isServiceAvailable()){
                // Si el servicio no esta disponible lo inicio
                bluetoothSPP.setupService();
                bluetoothSPP.startService(false);
            }

            // Solo me dispongo a conectar si el servicio está disponible
            if(bluetoothSPP.isServiceAvailable()) {

                // Espero a que se conecte al nombre indicado (por defecto, "printer")
                bluetoothSPP.setAutoConnectionListener(new BluetoothSPP.AutoConnectionListener() {
                    @Override
                    public void onAutoConnectionStarted() {
                    }

                    @Override
                    public void onNewConnection(String deviceName, String deviceAddress) {
                        // Devices whose lowercased name lacks the custom filter are ignored; with
                        // no custom filter, every reported device is accepted.
                        if(textToAutoconnect!=null){
                            if(!deviceName.toLowerCase().contains(textToAutoconnect)) return;
                        }
                        address=deviceAddress;
                        connectBluetooth(deviceAddress);
                    }
                });

                if(textToAutoconnect!=null) {
                    bluetoothSPP.autoConnect(textToAutoconnect);
                }else
                    bluetoothSPP.autoConnect(generalTextToAutoconnect);
            }else{
                setValueState(PrinterState.disconnected);
            }
        }else {
            setValueState(PrinterState.disconnected);
        }
    }

    /**
     * Pending retries, the auto-connect search and listeners are stopped before disconnecting, so
     * the disconnection callback cannot schedule a new reconnect. Observers are told disconnected.
     */
    public void disconnectBluetooth(){
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
        bluetoothSPP.stopAutoConnect();
        bluetoothSPP.setAutoConnectionListener(null);
        bluetoothSPP.setBluetoothConnectionListener(null);
        bluetoothSPP.setBluetoothStateListener(null);
        bluetoothSPP.disconnect();
        setValueState(PrinterState.disconnected);
    }

    public void unbind(Observer observer){
        state.deleteObserver(observer);
    }

    public void unbind(){
        getState().deleteObservers();
    }

    public void print(byte[] dataToPrint){
        bluetoothSPP.send(dataToPrint,true);
    }

    // 3: estado "conectado" del servicio bluetooth
    public boolean isConnected(){
        return bluetoothSPP.getServiceState()== 3;
    }

    // 2: estado "conectando" del servicio bluetooth
    public boolean isConnecting(){
        return bluetoothSPP.getServiceState()== 2;
    }

    private void setValueState(PrinterState value){
        state.setValue(value);
    }

    /**
     * Stops the name search before connecting straight to the address; the listener registered
     * here drives both the connected state and the retry loop.
     */
    private void connectBluetooth(String address){
        bluetoothSPP.stopAutoConnect();

        bluetoothSPP.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {
                setValueState(PrinterState.connected);
            }

            public void onDeviceConnectionFailed() {
                setValueState(PrinterState.disconnected);
                reconnect(TIME_TO_RECONNECT);
            }

            public void onDeviceDisconnected() {
                setValueState(PrinterState.disconnected);
                reconnect(TIME_TO_RECONNECT);
            }
        });
        bluetoothSPP.connect(address);
    }

    /**
     * new Handler() binds to the calling thread's Looper. Earlier pending retries are dropped, so
     * at most one is queued. When it fires, it does nothing if the link is connected or
     * connecting, or if no address was ever found.
     */
    void reconnect(long timeToReconnect){
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isConnected() && !isConnecting()){
                    if(address!=null){
                        connectBluetooth(address);
                    }
                }
            }
        }, timeToReconnect);
    }
}
