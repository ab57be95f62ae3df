/*
 * Stores repartidor R1, article A1 in family 7, and cliente C1, who gets one gift per 5 bought, an
 * extra discount allowed together with gifts, and a 10% fixed discount. A tarifa prices A1 at 10
 * with an extra discount of 1. The tests then drive the sales line list: tapping lines for a gift,
 * a discount, a refusal or a closed note, long-tapping a line away, and the no-compra checkbox
 * with its reason dialog, including after the activity is recreated. The helpers build today's
 * notes for C1, numbered 40 + orden, and A1 lines.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.MotivoNoCompra;
import com.lanvalor.autoventa.Model.Movimiento;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.TestSupport;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static com.lanvalor.autoventa.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 17, 18 and 19 on the sales screen: tapping a line (gift, extra discount, refusal, closed
 * note), long tapping it away, and the no-purchase check.
 */
@RunWith(RobolectricTestRunner.class)
public class LineasTest {

    /**
     * Set by startWithLines; the recreation test assigns menu itself and leaves ventas unset.
     */
    MenuActivity menu;
    VentasFragment ventas;

    @Before
    public void setUp() throws Exception {
        SettingsDatasource.setIdRepartidor("R1");
        articulo("A1", "Tarta de queso", true, "7");
        // Client C1: one gift per 5 bought, extra discount allowed together with gifts, 10% fixed.
        cliente("{id:'C1', nombre:'Bar Pepe SL', alias:'Bar Pepe', direccion:'Calle Mayor 1', cp:'28001',"
                + " poblacion:'Madrid', provincia:'Madrid', telefono1:'910000000', seccion:'1', regIva:'R',"
                + " tarifa:'T1', dtoFijo:10, dto:'S', permiteDtoYRegalo:'S', regalo:5}");
        tarifa("T1", "A1", 10, 1);
    }

    @Test
    public void tapLineGivesGiftThenExtraDiscountElseRefusesAndClosedNoteOnlySaysClosed() throws Exception {
        Albaran albaran = albaran(1);
        // Six lines of one unit at 9, a total of 54.
        for (int i = 0; i < 6; i++) line(albaran, 1, 9);
        Albaran cerrado = albaran(2);
        cerrado.setFin(new Date());
        db().getAlbaranes().update(cerrado);
        line(cerrado, 1, 9);
        startWithLines(6);

        // 6 bought of family 7 with a ratio of 5: the first tap offers a gift.
        click(row(rows(), 0));
        assertEquals(menu.getString(R.string.quiere_aplicar_, menu.getString(R.string.regalo)), message());
        answer(true);
        // 45 = 54 - 9, once the gift line's cantidad drops to 0.
        waitForTotal(45);
        assertEquals(0, (int) storedItem(albaran, 0).getCantidad());
        assertEquals(1, stored(albaran).getTotalRegalados());

        // 5 bought are not enough for a second gift, so the tarifa's extra discount is offered:
        // (10 - 1) less 10% = 8.1.
        click(row(rows(), 1));
        assertEquals(menu.getString(R.string.quiere_aplicar_, menu.getString(R.string.descuento)), message());
        answer(true);
        // 44.1 = 45 - 9 + 8.1.
        waitForTotal(44.1);
        assertEquals(8.1, storedItem(albaran, 1).getPrecio(), 1e-9);
        assertEquals(1d, storedItem(albaran, 1).getDescuentoAdicional(), 1e-9);

        // The gift line takes neither.
        click(row(rows(), 0));
        // The refusal names both offers, joined by ", ".
        assertEquals(menu.getString(R.string.no_se_puede_aplicar,
                menu.getString(R.string.regalo) + ", " + menu.getString(R.string.descuento)), message());

        // A closed note only says so.
        click(menu.findViewById(R.id.goNextButton));
        // Waits until the closed note and its single row are on screen.
        await(() -> ventas.albaranVentaViewModel.getAlbaran().getId().equals(cerrado.getId())
                && rows().getAdapter().getItemCount() == 1);
        click(row(rows(), 0));
        assertEquals(menu.getString(R.string.albaran_cerrado), message());
        // The closed note's line keeps its cantidad.
        assertEquals(1, (int) storedItem(cerrado, 0).getCantidad());
    }

    @Test
    public void longTapRemovesLineWithItsMovementStockAndGift() throws Exception {
        Albaran albaran = albaran(1);
        // One gift already counted; removing the gifted line must bring the count to 0.
        albaran.setTotalRegalados(1);
        db().getAlbaranes().update(albaran);
        // Read by bulto, the default tipo de lectura: the line's etiqueta is the bulto. Its one unit
        // was then given as a gift, which sets its cantidad to 0.
        AlbaranItem leido = line(albaran, 1, 9);
        leido.setEtiqueta("B1");
        leido.setLote("L7");
        // Bulto B1 with one unit consumed, which the removal returns to 0.
        stock("B1", "8400001", "L7", 1);
        db().getMovimientos().create(Movimiento.newMovimiento(new Date(), "C1", "1", null, "B1", leido));
        leido.setCantidad(0);
        leido.setPrecio(0d);
        leido.setImporte(0d);
        db().getAlbaranesDetalles().update(leido);
        // The line that stays, leaving a total of 9.
        line(albaran, 1, 9);
        startWithLines(2);

        // A long tap asks for confirmation; answering yes removes the line.
        longClick(row(rows(), 0));
        answer(true);
        await(() -> rows().getAdapter().getItemCount() == 1);
        assertEquals(0, db().getMovimientos().countOf());
        assertEquals(0, db().getStocksV2().queryForAll().get(0).getConsumido());
        assertEquals(0, stored(albaran).getTotalRegalados());
        assertEquals(1, db().getAlbaranesDetalles().countOf());
        assertEquals(total(menu, 9), text(menu, R.id.totalTextView));
    }

    @Test
    public void noCompraAsksReasonClosesNoteAndIsRefusedWithLinesOrClosed() throws Exception {
        motivo("M1", "Cerrado por vacaciones");
        motivo("M2", "No necesita");
        Albaran albaran = albaran(1);
        Albaran conLineas = albaran(2);
        line(conLineas, 1, 9);
        // The first note, orden 1, has no lines, so the no-compra box is allowed.
        startWithLines(0);
        CheckBox noCompra = menu.findViewById(R.id.noCompraCheck);
        TextView motivoView = menu.findViewById(R.id.motivoNoCompraTextView);

        click(noCompra);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView motivos = dialog.findViewById(R.id.recyclerView);
        await(() -> motivos.getAdapter().getItemCount() == 2);
        // Second row of the dialog is M2, stored after M1.
        click(row(motivos, 1));
        assertFalse(dialog.isShowing());
        assertTrue(noCompra.isChecked());
        assertEquals(View.VISIBLE, motivoView.getVisibility());
        assertEquals("No necesita", motivoView.getText().toString());
        Albaran stored = stored(albaran);
        assertTrue(stored.isNoCompra());
        assertEquals("M2", stored.getMotivoNoCompra());
        // Choosing a reason closes the note by setting its fin.
        assertNotNull(stored.getFin());

        // Unchecking clears the reason; the note stays closed, so checking again is refused.
        click(noCompra);
        assertEquals(View.GONE, motivoView.getVisibility());
        assertFalse(stored(albaran).isNoCompra());
        assertNull(stored(albaran).getMotivoNoCompra());
        // Fin is still set, so the second check is refused with albaran_cerrado and the box is
        // unchecked again.
        click(noCompra);
        assertFalse(noCompra.isChecked());
        assertEquals(menu.getString(R.string.albaran_cerrado), message());

        // A note with lines refuses it too.
        click(menu.findViewById(R.id.goNextButton));
        // goNextButton reaches the note with one line, which refuses no-compra with tiene_items.
        await(() -> rows().getAdapter().getItemCount() == 1);
        click(noCompra);
        assertFalse(noCompra.isChecked());
        assertEquals(menu.getString(R.string.tiene_items), message());
        assertFalse(stored(conLineas).isNoCompra());
    }

    @Test
    public void noCompraReasonChosenInTheDialogTheSystemRecreatedClosesTheNote() throws Exception {
        motivo("M1", "Cerrado por vacaciones");
        Albaran albaran = albaran(1);
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        // Reads the controller's activity directly, since the menu field is not assigned yet.
        await(() -> lines(controller.get()) == 0);
        click(controller.get(), R.id.noCompraCheck);

        // A configuration change, such as a rotation, recreates the screen with the open dialog.
        controller.recreate();
        // recreate() yields a new activity instance, so views are looked up again from it.
        menu = controller.get();
        await(() -> lines(menu) == 0);
        // The reopened dialog is the latest one shown.
        RecyclerView motivos = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        await(() -> motivos.getAdapter().getItemCount() == 1);
        click(row(motivos, 0));
        assertTrue(stored(albaran).isNoCompra());
        assertEquals("M1", stored(albaran).getMotivoNoCompra());
        assertEquals("Cerrado por vacaciones", text(menu, R.id.motivoNoCompraTextView));
    }

    // ---- helpers ----

    void startWithLines(int lines) throws Exception {
        // Assigns both fields; ventas is taken from the content frame of the new menu.
        menu = TestSupport.startWithLines(lines);
        ventas = content(menu);
    }

    RecyclerView rows() {
        return menu.findViewById(R.id.listDetalesAlbaran);
    }

    void waitForTotal(double total) throws Exception {
        // Compares against total(menu, ...) so the expected text is formatted the same way as the
        // screen.
        await(() -> total(menu, total).equals(text(menu, R.id.totalTextView)));
    }

    /** Today's note of repartidor R1 for C1, numbered 40 + orden. */
    static Albaran albaran(int orden) throws Exception {
        // For example, orden 1 gives number "41".
        return TestSupport.albaran("C1", "R1", new Date(), orden, String.valueOf(40 + orden));
    }

    static AlbaranItem line(Albaran albaran, int cantidad, double precio) throws Exception {
        return item(albaran, "A1", "Tarta de queso", cantidad, precio);
    }

    static void motivo(String id, String descripcion) throws Exception {
        MotivoNoCompra motivo = new MotivoNoCompra();
        motivo.setId(id);
        motivo.setDescripcion(descripcion);
        db().getMotivosNoCompra().create(motivo);
    }

    /** The note's stored lines, in insertion order. */
    static AlbaranItem storedItem(Albaran albaran, int position) throws Exception {
        // Filters on the IDALBARAN column; List.get throws if position is past the last line.
        return db().getAlbaranesDetalles().queryForEq("IDALBARAN", albaran.getId()).get(position);
    }
}
