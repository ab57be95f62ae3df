/*
 * Stores a cliente whose tarifa T1 prices A1 at 3 and today's albarán for repartidor R1. It also
 * stores three stock rows that share label 8410001 with lots L1 to L3, and sets the reading mode
 * to EAN. One test types the label into the etiqueta field and follows the line, the stock
 * consumed and the movimiento written. It then reads until no free stock remains. The other test
 * feeds the same label to ScanEtiquetaFragment.handleResult and checks the tone, the shown text,
 * the drawer lock and the title. It then goes back to the same sales fragment and types one more
 * read.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.Manifest;
import android.media.ToneGenerator;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.General.TipoLectura;
import com.lanvalor.autoventa.Model.Movimiento;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Date;
import java.util.List;

import static com.lanvalor.autoventa.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15 (a label typed in the etiqueta field) and 16 (the same label read by the camera in
 * ScanEtiquetaFragment). The note belongs to a cliente whose tarifa prices A1 at 3.
 */
@RunWith(RobolectricTestRunner.class)
public class EtiquetaTest {

    @Before
    public void data() throws Exception {
        cliente("C1", "UNO", "2", "N", "T1", null);
        articulo("A1", "ARTICULO UNO", true, "7");
        tarifa("T1", "A1", 3.0, 0);
        albaran("C1", "R1", new Date(), 1, "50001");
        // B1 starts with one unit consumed, so the first read skips it and takes B2 with lot L2,
        // leaving B3 for the second read.
        stock("B1", "8410001", "L1", 1);
        stock("B2", "8410001", "L2", 0);
        stock("B3", "8410001", "L3", 0);
        SettingsDatasource.setIdRepartidor("R1");
        // EAN mode makes the typed text an EAN label rather than a bulto id.
        SettingsDatasource.setTipoLectura(TipoLectura.ean.ordinal());
    }

    @Test
    public void typedLabelAddsOneUnitFromTheFirstFreeStock() throws Exception {
        MenuActivity menu = startMenu();
        // The note has loaded once its cliente's alias is shown.
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)));

        enter(menu, "8410001");
        // The field is cleared once a read has been handled, which is what the wait detects.
        await(() -> "".equals(text(menu, R.id.etiquetaEditText)));
        assertEquals(1, lines(menu));
        // One unit at the tarifa price of 3.
        assertEquals(total(menu, 3.0), text(menu, R.id.totalTextView));
        AlbaranItem item = db().getAlbaranesDetalles().queryForAll().get(0);
        assertEquals("A1", item.getIdArticulo());
        assertEquals(1, item.getCantidad().intValue());
        assertEquals("8410001", item.getEtiqueta());
        assertEquals("L2", item.getLote());
        assertEquals(1, stock("B2").getConsumido());
        assertEquals(0, stock("B3").getConsumido());
        List<Movimiento> movimientos = db().getMovimientos().queryForAll();
        assertEquals(1, movimientos.size());
        assertEquals("B2", movimientos.get(0).getIdBulto());
        assertEquals("C1", movimientos.get(0).getIdCliente());
        // The movimiento points at the new line through its int id.
        assertEquals(item.getIdInt(), movimientos.get(0).getIdItem());
        assertEquals(1, movimientos.get(0).getCantidad().intValue());

        // The second read takes B3, so the third finds no free stock and adds neither a line nor a
        // movimiento: 2 lines and 2 movimientos.
        enter(menu, "8410001");
        await(() -> "".equals(text(menu, R.id.etiquetaEditText)));
        enter(menu, "8410001");
        awaitMessage(menu.getString(R.string.articulo_no_stock));
        assertEquals(2, lines(menu));
        assertEquals(2, db().getMovimientos().countOf());
    }

    @Test
    public void cameraReadDoesWhatTheLabelFieldDoesAndBackReturnsToTheNote() throws Exception {
        // The camera permission is granted before the menu starts, so the scan screen can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MenuActivity menu = startMenu();
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)));
        VentasFragment ventas = content(menu);
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);

        ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_leer_etiqueta, 0);
        ShadowLooper.idleMainLooper();
        ScanEtiquetaFragment scan = content(menu);
        // The drawer stays locked closed while the scan screen is up.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(menu.getString(R.string.menu_leer_etiqueta), title(menu));

        // The Result has no raw bytes or points; only its text and format are given.
        scan.handleResult(new Result("8410001", null, null, BarcodeFormat.CODE_128));
        await(() -> !ShadowToneGenerator.getPlayedTones().isEmpty());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, lastTone());
        // Counted on the kept VentasFragment's view model while the scan screen is in front.
        assertEquals(1, ventas.albaranVentaViewModel.getAlbaranItems().size());
        assertTrue(shows(menu.getWindow().getDecorView(), menu.getString(R.string.etiqueta_leida, "8410001")));
        // While scanning, the total field shows 0; it shows the 3.0 of the scanned line only after
        // going back.
        assertEquals(total(menu, 0), text(menu, R.id.totalTextView));
        assertEquals(1, stock("B2").getConsumido());
        assertEquals(1, db().getMovimientos().countOf());

        // An unknown label plays the error tone and shows the no-stock message.
        scan.handleResult(new Result("0000000", null, null, BarcodeFormat.CODE_128));
        awaitMessage(menu.getString(R.string.articulo_no_stock));
        assertEquals(ToneGenerator.TONE_SUP_ERROR, lastTone());
        dismiss();

        back(menu);
        // Back restores the same fragment instance, not a new one.
        assertTrue(content(menu) == ventas);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(menu.getString(R.string.menu_albaranes_venta), title(menu));
        assertEquals(total(menu, 3.0), text(menu, R.id.totalTextView));
        enter(menu, "8410001");
        await(() -> "".equals(text(menu, R.id.etiquetaEditText)));
        // 6.0 is two units at 3: the scanned one and this typed one.
        assertEquals(total(menu, 6.0), text(menu, R.id.totalTextView));
    }

    /**
     * Sets the text, then sends only an ENTER key-down event, so the field must act on
     * ACTION_DOWN.
     */
    static void enter(MenuActivity menu, String etiqueta) {
        EditText field = menu.findViewById(R.id.etiquetaEditText);
        field.setText(etiqueta);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string;
     * EditText and Button match too, being TextView subclasses.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Throws IndexOutOfBoundsException if no tone has played, so callers wait for a tone first.
     */
    static int lastTone() {
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        return tones.get(tones.size() - 1).type();
    }
}
