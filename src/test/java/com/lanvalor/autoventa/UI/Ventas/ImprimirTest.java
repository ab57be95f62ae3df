/*
 * Sets up Robolectric's Bluetooth shadows with a device named as a printer and a headset. It also
 * stores settings with IVA 21 and recargo 5.2 and a taxed cliente C1 with one albarán, then drives
 * the toolbar's Imprimir item through its save dialog. The first test bonds both devices and waits
 * for the VentasFragment's printer controller to connect and its delegación to load. It then saves
 * and reads the bytes written to the printer's socket until a closing CR LF. The second test
 * covers the discount refusal, a save with no printer connected, and declining the save so that a
 * newly bonded printer gets connected. The third checks that a cliente without sección or regIva
 * is saved without tax.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.lanvalor.autoventa.Controllers.Printer.PrinterState;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.UUID;

import static com.lanvalor.autoventa.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Job 20, menu Imprimir: the closing rules, the save with taxes, and the ESC/POS text sent to the
 * bonded Bluetooth printer (Robolectric's Bluetooth shadows stand in for it).
 */
@RunWith(RobolectricTestRunner.class)
public class ImprimirTest {

    /**
     * Set in setUp; bond() replaces the shadow adapter's bonded devices for each test.
     */
    BluetoothAdapter adapter;
    BluetoothDevice printer;
    BluetoothDevice headset;
    Albaran albaran;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // No printer address is stored, and the first test bonds the headset ahead of the printer,
        // yet the bytes are read from the printer's socket.
        printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("BIXOLON Printer");
        headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");

        SettingsDatasource.setIdRepartidor("R1");
        SettingsDatasource.setIdDelegacion("2");
        SettingsDatasource.setIva(21d);
        SettingsDatasource.setRec(5.2d);
        SettingsDatasource.setImpresora(null);
        // Sección '1' and regIva 'R' make C1 taxed with IVA and recargo; the third test's cliente
        // lacks both and pays neither.
        cliente("{id:'C1', nombre:'Bar Pepe SL', alias:'Bar Pepe', direccion:'Calle Mayor 1', cp:'28001',"
                + " poblacion:'Madrid', provincia:'Madrid', telefono1:'910000000', seccion:'1', regIva:'R', tarifa:'T1'}");
        // Number "41" is the one printed after the albaran_printer label.
        albaran = albaran("C1", "R1", new Date(), 1, "41");
    }

    @Test
    public void imprimirSavesTotalsWithTaxesClosesTheNoteAndPrintsIt() throws Exception {
        AlbaranItem tarta = item(albaran, "A1", "Tarta de queso", 2, 9);
        // A ten-character lot, printed cut to "L123456".
        tarta.setLote("L123456789");
        db().getAlbaranesDetalles().update(tarta);
        item(albaran, "A2", "Bizcocho", 1, 12);
        bond(headset, printer);
        MenuActivity menu = startWithLines(2);
        VentasFragment ventas = content(menu);
        // Both the connection and the delegación are awaited, because the printed header includes
        // the delegación's address.
        await(() -> ventas.printerController.isConnected() && ventas.getDelegacion() != null);
        // The item's title reflects the connection: Imprimir when connected, Conectar impresora
        // when not.
        assertEquals(menu.getString(R.string.menu_imprimir), menu(menu).findItem(R.id.menu_imprimir).getTitle());

        imprimir(menu);
        assertEquals(menu.getString(R.string.quiere_guardar_albaran), message());
        answer(true);
        // Printing follows the yes answer to the save question.
        byte[] printed = received();

        // base 2 x 9 + 12 = 30; IVA 21% 6.3; recargo 5.2% 1.56
        Albaran saved = stored(albaran);
        assertNotNull(saved.getFin());
        assertTrue(saved.isImpreso());
        assertEquals(30, saved.getBase(), 1e-9);
        assertEquals(21, saved.getIva(), 1e-9);
        assertEquals(6.3, saved.getTotalIva(), 1e-9);
        assertEquals(5.2, saved.getRec(), 1e-9);
        assertEquals(1.56, saved.getTotalRec(), 1e-9);
        // 30 + 6.3 + 1.56 = 37.86.
        assertEquals(37.86, saved.getTotal(), 1e-9);

        // ESC t selects the printer's character table, and the rest is decoded as windows-1252 to
        // match it.
        assertArrayEquals(new byte[]{0x1B, 't', 16}, Arrays.copyOf(printed, 3));
        String text = new String(printed, "windows-1252");
        // Header for delegación "2", set in setUp.
        assertTrue(text, text.contains("Delegación Centro\n\nCalle de la Industria, 45\n28850 - Torrejón de Ardoz (Madrid)"));
        assertTrue(text, text.contains("C1\nBar Pepe SL\nCalle Mayor 1\n28001 - Madrid (Madrid)"));
        assertTrue(text, text.contains(menu.getString(R.string.albaran_printer) + " 41  "));
        // Description cut to "Tarta de" and lot to "L123456", joined by "/", then cantidad 2 and
        // price 9 shown with three decimals.
        assertTrue(text, text.contains("Tarta de/L123456      2   9.000"));
        assertTrue(text, text.contains("Bizcocho"));
        assertTrue(text, text.contains("21" + menu.getString(R.string.iva)));
        assertTrue(text, text.contains("5.2" + menu.getString(R.string.rec)));
        // The total uses the app's own number formatter and ends its line.
        assertTrue(text, text.contains(UtilsGeneral.formatWithNumberOfDecimals(37.86) + "\n"));
        // The trailing CR LF is also what received() stops on.
        assertTrue(text.endsWith("\r\n"));

        // Leaving the screen disconnects the printer, and its observers are told so.
        open(menu, R.id.nav_ruta);
        assertEquals(PrinterState.disconnected, ventas.printerController.getState().getValue());
    }

    @Test
    public void closingRulesRefuseThenUnconnectedPrinterIsReportedAndDecliningConnectsIt() throws Exception {
        // An extra discount with fewer than 3 bought cannot be closed.
        AlbaranItem dto = item(albaran, "A1", "Tarta de queso", 2, 8.1);
        // An extra discount on a line of only 2 units breaks the 3-unit rule.
        dto.setDescuentoAdicional(1d);
        db().getAlbaranesDetalles().update(dto);
        // Second note, orden 2 and number 42, reached with goNextButton.
        Albaran otro = albaran("C1", "R1", new Date(), 2, "42");
        item(otro, "A2", "Bizcocho", 1, 12);
        MenuActivity menu = startWithLines(1);
        VentasFragment ventas = content(menu);
        // Nothing is bonded in this test, so the controller stays disconnected.
        assertFalse(ventas.printerController.isConnected());
        assertEquals(menu.getString(R.string.menu_conectar_impresora), menu(menu).findItem(R.id.menu_imprimir).getTitle());

        imprimir(menu);
        assertEquals(menu.getString(R.string.error_descuentos_sin_tartas), message());
        // The refusal leaves the note open.
        assertNull(stored(albaran).getFin());

        click(menu.findViewById(R.id.goNextButton));
        await(() -> ventas.albaranVentaViewModel.getAlbaran().getId().equals(otro.getId())
                && ventas.albaranVentaViewModel.hayItems());
        imprimir(menu);
        answer(true);
        await(() -> menu.getString(R.string.printer_disconnected).equals(message()));
        // With no printer connected, the save still goes through and marks the note as printed
        // before the disconnected message shows.
        assertTrue(stored(otro).isImpreso());

        // Declining the save connects the printer, now bonded.
        bond(printer);
        imprimir(menu);
        // Answering no to the save is what triggers the connection attempt.
        answer(false);
        await(() -> ventas.printerController.isConnected());
        assertEquals(menu.getString(R.string.menu_imprimir), menu(menu).findItem(R.id.menu_imprimir).getTitle());
    }

    @Test
    public void noteOfAClienteWithoutSeccionOrRegIvaShowsAndSavesItsTotalWithoutTaxes() throws Exception {
        cliente("{id:'C2', nombre:'Kiosko Ana', alias:'Kiosko', tarifa:'T1'}");
        // Orden 0 places it ahead of setUp's empty note (orden 1), which is why "Kiosko" is the
        // cliente shown.
        Albaran kiosko = albaran("C2", "R1", new Date(), 0, "40");
        item(kiosko, "A2", "Bizcocho", 2, 12);
        MenuActivity menu = startWithLines(1);
        assertEquals("Kiosko", text(menu, R.id.clienteTextView));
        // 2 x 12 = 24 with no tax added.
        assertEquals(total(menu, 24), text(menu, R.id.totalTextView));

        imprimir(menu);
        answer(true);
        await(() -> menu.getString(R.string.printer_disconnected).equals(message()));
        Albaran saved = stored(kiosko);
        assertNotNull(saved.getFin());
        assertEquals(24, saved.getTotal(), 1e-9);
        assertEquals(0, saved.getTotalIva(), 1e-9);
    }

    /**
     * Replaces the bonded set; LinkedHashSet keeps the arguments' order.
     */
    void bond(BluetoothDevice... devices) {
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
    }

    static Menu menu(MenuActivity menu) {
        return ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Fails if the item is not handled, then runs posted tasks so the dialog is up before it is
     * read.
     */
    static void imprimir(MenuActivity menu) {
        assertTrue(menu(menu).performIdentifierAction(R.id.menu_imprimir, 0));
        idleMainLooper();
    }

    /** What the printer received: the bytes written to the device's socket, up to the closing CR LF. */
    byte[] received() throws Exception {
        // Reads from the output sink of the socket shadow for the printer device.
        PipedInputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each poll drains what is available and appends it, so a CR and an LF that arrive in
        // separate chunks still end the wait; reading zero bytes adds nothing.
        await(() -> {
            byte[] chunk = new byte[sink.available()];
            bytes.write(chunk, 0, sink.read(chunk, 0, chunk.length));
            byte[] all = bytes.toByteArray();
            return all.length > 2 && all[all.length - 2] == '\r' && all[all.length - 1] == '\n';
        });
        return bytes.toByteArray();
    }
}
