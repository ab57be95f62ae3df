/*
 * Robolectric tests of the sales screen that MenuActivity opens with. Each test seeds clientes,
 * notes, lines, articles and tarifas through the TestSupport helpers and sets the repartidor in
 * SettingsDatasource. It then clicks buttons and reads text views the way a user would. Loads run
 * asynchronously, so checks that depend on a load wait with await first. Two tests recreate the
 * activity while a picker is open to prove the choice still reaches the note, and several read the
 * database afterwards to check what the screen stored.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;
import com.lanvalor.autoventa.UI.Ventas.ViewModel.AlbaranVentaViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

import static com.lanvalor.autoventa.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 12 (the day's delivery notes), 13 (a new note for a cliente) and 14 (adding an article),
 * driven from the sales screen MenuActivity opens with.
 */
@RunWith(RobolectricTestRunner.class)
public class VentasNotesTest {

    @Test
    public void dayNotesOfTheRepartidorOneAtATime() throws Exception {
        Date today = new Date();
        Date yesterday = UtilsGeneral.addDays(today, -1);
        cliente("C1", "UNO", "2", "N", "T1", null);
        cliente("C2", "DOS", "2", "N", "T1", null);
        // C2's note is created before C1's, yet UNO shows first: notes follow the number in the
        // fourth argument, which the position view displays, not the order of insertion.
        albaran("C2", "R1", today, 2, "50002");
        Albaran first = albaran("C1", "R1", today, 1, "50001");
        // This note belongs to repartidor R2, so it is skipped while R1 is set.
        albaran("C1", "R2", today, 3, "50003");
        // Dated yesterday, so it only shows once yesterday is picked.
        albaran("C1", "R1", yesterday, 5, "50004");
        // These two lines make the total 2 × 2.5 + 1 × 1.25 = 6.25, which is checked below.
        item(first, "A1", "DESC A1", 2, 2.5);
        item(first, "A2", "DESC A2", 1, 1.25);

        // With no repartidor, the screen reports error_repartidor and leaves the cliente blank.
        SettingsDatasource.setIdRepartidor(null);
        MenuActivity menu = startMenu();
        assertEquals(menu.getString(R.string.error_repartidor), message());
        dismiss();
        assertEquals("", text(menu, R.id.clienteTextView));

        SettingsDatasource.setIdRepartidor("R1");
        // Picking a date after setting R1 is what triggers the load of that day's notes, hence the
        // wait.
        pickDate(menu.findViewById(R.id.fechaEditText), today);
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)) && lines(menu) == 2);
        assertEquals("1", text(menu, R.id.positionTextView));
        assertEquals(total(menu, 6.25), text(menu, R.id.totalTextView));

        click(menu, R.id.goNextButton);
        await(() -> "DOS".equals(text(menu, R.id.clienteTextView)));
        assertEquals("2", text(menu, R.id.positionTextView));
        // The DOS note has no lines, so the list is empty and the total shows the formatted zero.
        assertEquals(0, lines(menu));
        assertEquals(total(menu, 0), text(menu, R.id.totalTextView));
        // Next on the last note stays put without wrapping, so DOS is still shown and no wait is
        // needed.
        click(menu, R.id.goNextButton);
        assertEquals("DOS", text(menu, R.id.clienteTextView));
        click(menu, R.id.goFirstButton);
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)) && lines(menu) == 2);
        click(menu, R.id.goLastButton);
        await(() -> "DOS".equals(text(menu, R.id.clienteTextView)));
        click(menu, R.id.goBeforeButton);
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)));

        // The address dialog shows the seeded street, postal code, town and phone, separated by
        // newlines.
        click(menu, R.id.mostrarDireccionButton);
        assertEquals("CALLE C1\n46001\nVALENCIA\nTfno: 960C1", message());
        dismiss();

        pickDate(menu.findViewById(R.id.fechaEditText), yesterday);
        await(() -> "5".equals(text(menu, R.id.positionTextView)));
        assertEquals("UNO", text(menu, R.id.clienteTextView));
        // Yesterday R1 has only the note numbered 5, so Next leaves the position at 5.
        click(menu, R.id.goNextButton);
        assertEquals("5", text(menu, R.id.positionTextView));

        // Next, then no note to show (a day without notes) before the next note's lines have
        // loaded: their arrival leaves the empty screen as it is.
        pickDate(menu.findViewById(R.id.fechaEditText), today);
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)) && lines(menu) == 2);
        VentasFragment ventas = content(menu);
        menu.findViewById(R.id.goNextButton).performClick();
        // Captured right after the click, so the wait below tracks the read started for DOS rather
        // than anything showAlbaran(null) does.
        AlbaranVentaViewModel dos = ventas.albaranVentaViewModel;
        ventas.showAlbaran(null);
        await(() -> dos.getReadState().getValue() == State.success);
        assertEquals("", text(menu, R.id.clienteTextView));
    }

    @Test
    public void newNoteForAClienteChosenFromThePagedList() throws Exception {
        // 55 clientes plus ZETA make 56, more than the picker's first page of 50.
        for (int i = 0; i < 55; i++) cliente("K" + i, String.format("CLI %02d", i), "2", "N", "T1", null);
        cliente("Z1", "ZETA", "2", "N", "T1", null);
        // The next number follows the highest by value: 1002, though "998" sorts above it as text.
        albaran("K0", "R1", new Date(), 1, "998");
        // This note belongs to R2 and is three days old, so the numbering takes every repartidor
        // and date into account.
        albaran("K1", "R2", UtilsGeneral.addDays(new Date(), -3), 1, "1002");
        SettingsDatasource.setIdRepartidor("R1");
        MenuActivity menu = startMenu();
        // CLI 00 shows first because K0 has the only R1 note for today.
        await(() -> "CLI 00".equals(text(menu, R.id.clienteTextView)));

        click(menu, R.id.addClienteButton);
        SelectClienteFragment picker = (SelectClienteFragment) menu.getFragmentManager()
                .findFragmentByTag(SelectClienteFragment.class.getName());
        RecyclerView list = picker.getView().findViewById(R.id.recyclerView);
        // The first page holds 50 clientes; scrolling to its last row loads the remaining 6.
        await(() -> list.getAdapter().getItemCount() == 50);
        list.scrollToPosition(49);
        await(() -> list.getAdapter().getItemCount() == 56);

        ((EditText) picker.getView().findViewById(R.id.searchEditText)).setText("zet");
        // The lower-case search still matches ZETA, leaving a single row.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("ZETA", text(row(list, 0), R.id.nombreTextView));
        click(row(list, 0));
        await(() -> "ZETA".equals(text(menu, R.id.clienteTextView)));
        // Choosing a row both closes the picker and creates the note that the screen then shows.
        assertFalse(picker.isAdded());
        assertEquals(String.valueOf(Albaran.lastOrden), text(menu, R.id.positionTextView));

        // 1003 is 1002 + 1, and exactly one note must carry it.
        List<Albaran> nuevos = db().getAlbaranes().queryForEq(Albaran.Fields.albaran, "1003");
        assertEquals(1, nuevos.size());
        assertEquals("Z1", nuevos.get(0).getIdCliente());
        assertEquals("R1", nuevos.get(0).getIdRepartidor());
        // Both sides go through fechaFormatoBBDD, so only the formatted day has to match, not the
        // exact instant.
        assertEquals(UtilsGeneral.fechaFormatoBBDD(new Date()), UtilsGeneral.fechaFormatoBBDD(nuevos.get(0).getFecha()));
        // The new note sits after CLI 00's: Before reaches CLI 00, and Last comes back to ZETA.
        click(menu, R.id.goBeforeButton);
        await(() -> "CLI 00".equals(text(menu, R.id.clienteTextView)));
        click(menu, R.id.goLastButton);
        await(() -> "ZETA".equals(text(menu, R.id.clienteTextView)));
    }

    @Test
    public void clienteChosenInThePickerTheSystemRecreatedAddsTheNote() throws Exception {
        cliente("C1", "UNO", "2", "N", "T1", null);
        cliente("Z1", "ZETA", "2", "N", "T1", null);
        // Number 7 is the highest, so the note created after recreation must be 8.
        albaran("C1", "R1", new Date(), 1, "7");
        SettingsDatasource.setIdRepartidor("R1");
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        await(() -> "UNO".equals(text(controller.get(), R.id.clienteTextView)));
        click(controller.get(), R.id.addClienteButton);

        // A configuration change, such as a rotation, recreates the screen with the open picker.
        controller.recreate();
        // Recreation yields a new activity instance, so views are read from controller.get()
        // again.
        MenuActivity menu = controller.get();
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)));
        SelectClienteFragment picker = (SelectClienteFragment) menu.getFragmentManager()
                .findFragmentByTag(SelectClienteFragment.class.getName());
        RecyclerView list = picker.getView().findViewById(R.id.recyclerView);
        // Both clientes are listed, and row 1 is ZETA.
        await(() -> list.getAdapter().getItemCount() == 2);
        click(row(list, 1));
        await(() -> "ZETA".equals(text(menu, R.id.clienteTextView)));
        // Finding the note in the database proves that the pick made in the recreated picker still
        // created it.
        assertEquals("Z1", db().getAlbaranes().queryForEq(Albaran.Fields.albaran, "8").get(0).getIdCliente());
    }

    @Test
    public void articleChosenWithQuantityAddsALineAndUpdatesTheTotal() throws Exception {
        // The last argument gives this cliente the 10% fixed discount used below.
        cliente("C1", "UNO", "2", "N", "T1", "10");
        articulo("A1", "ARTICULO UNO", true, "7");
        articulo("A2", "ARTICULO DOS", true, "7");
        tarifa("T1", "A1", 2.0, 0);
        tarifa("T1", "A2", 4.0, 0);
        Albaran albaran = albaran("C1", "R1", new Date(), 1, "50001");
        SettingsDatasource.setIdRepartidor("R1");
        MenuActivity menu = startMenu();
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)));

        click(menu, R.id.addArticuloButton);
        SelectArticuloFragment picker = (SelectArticuloFragment) menu.getFragmentManager()
                .findFragmentByTag(SelectArticuloFragment.class.getName());
        View dialog = picker.getView();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Pressing OK before any article is chosen leaves the picker open.
        click(dialog.findViewById(R.id.okButton));
        assertTrue(picker.isAdded());

        EditText cantidad = dialog.findViewById(R.id.cantidadEditText);
        cantidad.setText("3");
        click(row(list, 0));
        // tarifa 2.0 less the cliente's 10% fixed discount, times 3
        assertEquals(UtilsGeneral.currencyFormat(5.4), text(dialog, R.id.pvpTextView));

        // A quantity of 0 is refused, so OK keeps the picker open.
        cantidad.setText("0");
        click(dialog.findViewById(R.id.okButton));
        assertTrue(picker.isAdded());

        cantidad.setText("3");
        click(dialog.findViewById(R.id.okButton));
        // Saving the line is asynchronous; the total 5.4 is 3 × 1.8, and the picker closes once
        // the line is in.
        await(() -> total(menu, 5.4).equals(text(menu, R.id.totalTextView)));
        assertFalse(picker.isAdded());
        assertEquals(1, lines(menu));
        // Lines are found through idAlbaran, which holds the note's id.
        List<AlbaranItem> stored = db().getAlbaranesDetalles().queryForEq("idAlbaran", albaran.getId());
        assertEquals(1, stored.size());
        assertEquals("A1", stored.get(0).getIdArticulo());
        assertEquals(3, stored.get(0).getCantidad().intValue());
        // The stored precio is the unit price after the discount, 2.0 × 0.9 = 1.8, not the line
        // total.
        assertEquals(1.8, stored.get(0).getPrecio(), 1e-9);
    }

    @Test
    public void articleChosenInThePickerTheSystemRecreatedAddsALine() throws Exception {
        cliente("C1", "UNO", "2", "N", "T1", null);
        articulo("A1", "ARTICULO UNO", true, "7");
        // C1 has no discount in this test, so the price equals the tarifa of 2.0.
        tarifa("T1", "A1", 2.0, 0);
        albaran("C1", "R1", new Date(), 1, "50001");
        SettingsDatasource.setIdRepartidor("R1");
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        await(() -> "UNO".equals(text(controller.get(), R.id.clienteTextView)));
        click(controller.get(), R.id.addArticuloButton);

        // A configuration change, such as a rotation, recreates the screen with the open picker.
        controller.recreate();
        MenuActivity menu = controller.get();
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)));
        // The picker is looked up again by tag because recreation built a new fragment with a new
        // view.
        View dialog = menu.getFragmentManager().findFragmentByTag(SelectArticuloFragment.class.getName()).getView();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        click(row(list, 0));
        // No quantity was typed, yet the price shown is one unit at the tarifa, and OK adds that
        // line.
        assertEquals(UtilsGeneral.currencyFormat(2.0), text(dialog, R.id.pvpTextView));
        click(dialog.findViewById(R.id.okButton));
        await(() -> total(menu, 2.0).equals(text(menu, R.id.totalTextView)));
        assertEquals(1, lines(menu));
    }
}
