// Stand-in for the BluetoothSPP library (app.akexorcist), which no registry here serves: a
// Bluetooth serial-port (SPP) link to one device, such as a printer, made with Android's own
// BluetoothAdapter. Only what PrinterController uses.
package app.akexorcist.bluetotohspp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The socket is opened, written and closed on one worker thread, in the order asked; states and
 * listeners change on the main thread. getServiceState() answers 3 when connected, 2 while
 * connecting and 0 otherwise.
 */
public class BluetoothSPP {
    /** Serial Port Profile, the service a Bluetooth printer offers. */
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private static final byte[] CR_LF = {0x0D, 0x0A};

    private final BluetoothAdapter bluetoothAdapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ExecutorService worker;
    private boolean serviceAvailable;
    private boolean autoConnecting;
    private volatile int serviceState = STATE_NONE;
    /** Counts connect and disconnect calls; a result for an older link is dropped. */
    private int link;
    /** Only touched on the worker thread. */
    private BluetoothSocket socket;

    private BluetoothConnectionListener bluetoothConnectionListener;
    private AutoConnectionListener autoConnectionListener;

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    public interface AutoConnectionListener {
        void onAutoConnectionStarted();

        /** A bonded device whose name contains the keyword; the listener chooses it by connecting. */
        void onNewConnection(String name, String address);
    }

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    public BluetoothSPP(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return bluetoothAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    public boolean isServiceAvailable() {
        return serviceAvailable;
    }

    public void setupService() {
        worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "BluetoothSPP");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** The remote end is reached on the serial-port UUID whether or not it is an Android device. */
    public void startService(boolean isAndroid) {
        serviceAvailable = worker != null;
        setServiceState(STATE_NONE);
    }

    public int getServiceState() {
        return serviceState;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        bluetoothConnectionListener = listener;
    }

    public void setAutoConnectionListener(AutoConnectionListener listener) {
        autoConnectionListener = listener;
    }

    /** PrinterController only clears it; states are read through getServiceState. */
    public void setBluetoothStateListener(BluetoothStateListener listener) {
    }

    /**
     * Offers each bonded device whose name contains keywordName (ignoring case) to the auto
     * connection listener, until stopAutoConnect is called.
     */
    public void autoConnect(String keywordName) {
        autoConnecting = true;
        if (autoConnectionListener != null)
            autoConnectionListener.onAutoConnectionStarted();
        String keyword = keywordName.toLowerCase();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            if (!autoConnecting || autoConnectionListener == null) break;
            String name = device.getName();
            if (name != null && name.toLowerCase().contains(keyword))
                autoConnectionListener.onNewConnection(name, device.getAddress());
        }
    }

    public void stopAutoConnect() {
        autoConnecting = false;
    }

    /** Replaces any current link with an RFCOMM link to the device at address. */
    public void connect(String address) {
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        final int thisLink = ++link;
        setServiceState(STATE_CONNECTING);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
                BluetoothSocket newSocket = null;
                try {
                    newSocket = device.createRfcommSocketToServiceRecord(UUID_SPP);
                    newSocket.connect();
                } catch (IOException e) {
                    close(newSocket);
                    onMainThread(thisLink, STATE_NONE, new Runnable() {
                        @Override
                        public void run() {
                            if (bluetoothConnectionListener != null)
                                bluetoothConnectionListener.onDeviceConnectionFailed();
                        }
                    });
                    return;
                }
                socket = newSocket;
                onMainThread(thisLink, STATE_CONNECTED, new Runnable() {
                    @Override
                    public void run() {
                        if (bluetoothConnectionListener != null)
                            bluetoothConnectionListener.onDeviceConnected(device.getName(), device.getAddress());
                    }
                });
                // Started after the connection is posted, so an early end is reported after it.
                readUntilClosed(newSocket, thisLink);
            }
        });
    }

    /** Closes the link; a connected one is reported as disconnected. */
    public void disconnect() {
        autoConnecting = false;
        link++;
        boolean wasConnected = serviceState == STATE_CONNECTED;
        setServiceState(STATE_NONE);
        if (worker != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    closeSocket();
                }
            });
        }
        if (wasConnected) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothConnectionListener != null)
                        bluetoothConnectionListener.onDeviceDisconnected();
                }
            });
        }
    }

    /** Writes data, followed by CR LF when CRLF is true; nothing is sent while not connected. */
    public void send(final byte[] data, final boolean CRLF) {
        if (serviceState != STATE_CONNECTED) return;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (socket == null) return;
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    if (CRLF) out.write(CR_LF);
                    out.flush();
                } catch (IOException e) {
                    // A broken link also ends the reading thread, which reports the disconnection.
                }
            }
        });
    }

    /**
     * Reads (and drops) what the device sends until the link ends; the end of a link still
     * current is reported as a disconnection.
     */
    private void readUntilClosed(final BluetoothSocket readSocket, final int thisLink) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = readSocket.getInputStream();
                    while (in.read(buffer) != -1) {
                    }
                } catch (IOException e) {
                    // The link is gone.
                }
                onMainThread(thisLink, STATE_NONE, new Runnable() {
                    @Override
                    public void run() {
                        worker.execute(new Runnable() {
                            @Override
                            public void run() {
                                closeSocket();
                            }
                        });
                        if (bluetoothConnectionListener != null)
                            bluetoothConnectionListener.onDeviceDisconnected();
                    }
                });
            }
        }, "BluetoothSPP-read");
        reader.setDaemon(true);
        reader.start();
    }

    /** On the main thread, and only if no connect or disconnect came since thisLink. */
    private void onMainThread(final int thisLink, final int state, final Runnable notify) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (thisLink != link) return;
                setServiceState(state);
                notify.run();
            }
        });
    }

    private void setServiceState(final int state) {
        serviceState = state;
    }

    private void closeSocket() {
        close(socket);
        socket = null;
    }

    private static void close(BluetoothSocket closing) {
        if (closing == null) return;
        try {
            closing.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
