/*
 * Drives the menu's Ruta screen under Robolectric against stored albaranes and checks which rows
 * its list shows. The first test stores four albaranes across two repartidores and two dates and
 * sets R1 as the repartidor. It then expects only R1's rows for the day in the date field, sorted
 * by orden, and a new adapter with one row once another date is picked. The second test clears the
 * repartidor and expects no adapter and no new dialog. openRuta must run before fechaField,
 * because it sets the menu field that fechaField reads.
 */
package com.lanvalor.autoventa.UI.Rutas;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static com.lanvalor.autoventa.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 11: drawer Ruta lists the repartidor's albaranes of the date field's day, in orden. */
@RunWith(RobolectricTestRunner.class)
public class RutasFragmentTest {

    /**
     * Assigned by openRuta and read by fechaField, so fechaField is only usable after openRuta.
     */
    private MenuActivity menu;
    /**
     * Dialogs already open once the menu has started, so the check in the second test counts only
     * dialogs raised by opening Ruta.
     */
    private int dialogsBeforeRuta;

    @Test
    public void listsTheDaysRouteInOrdenAndFollowsThePickedDate() throws Exception {
        Date today = new Date();
        Date otherDay = UtilsGeneral.dateFormatoBBDD("2017-05-03");
        cliente("C1", "Bar Pepe", "1", "G", null, null);
        cliente("C2", "Casa Luisa", "1", "G", null, null);
        // R1's two rows for today are inserted with orden 3 before orden 1, so a list in insertion
        // order would fail the row checks below.
        db().getAlbaranes().create(albaran("R1", today, 3, "C2", "C/ Sol 2"));
        db().getAlbaranes().create(albaran("R1", today, 1, "C1", "C/ Mar 1"));
        // Same day but repartidor R2, so it must not be listed for R1.
        db().getAlbaranes().create(albaran("R2", today, 2, "C1", "C/ Otro 9"));
        // R1's row on another day stays out of the list until that date is picked.
        db().getAlbaranes().create(albaran("R1", otherDay, 5, "C2", "C/ Ayer 5"));
        SettingsDatasource.setIdRepartidor("R1");

        RecyclerView list = openRuta();
        await(() -> list.getAdapter() != null);
        assertEquals(UtilsGeneral.fechaFormatoGeneral(today), fechaField().getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // Detalle is the dirección and the cp "28001" set by albaran(), joined with ", ".
        assertRow(row(list, 0), "1", "Bar Pepe", "C/ Mar 1, 28001");
        assertRow(row(list, 1), "3", "Casa Luisa", "C/ Sol 2, 28001");

        // The old adapter is kept so the wait below ends when the list gets a replacement adapter,
        // not merely when a count changes.
        RecyclerView.Adapter todays = list.getAdapter();
        pickDate(fechaField(), otherDay);
        await(() -> list.getAdapter() != todays);
        assertEquals(1, list.getAdapter().getItemCount());
        assertRow(row(list, 0), "5", "Casa Luisa", "C/ Ayer 5, 28001");
    }

    @Test
    public void withoutRepartidorNothingIsRead() throws Exception {
        // A stored row with a null repartidor means an empty list cannot come from an empty table.
        db().getAlbaranes().create(albaran(null, new Date(), 1, null, "C/ Mar 1"));
        SettingsDatasource.setIdRepartidor(null);
        RecyclerView list = openRuta();
        assertNull(list.getAdapter());
        assertEquals(dialogsBeforeRuta, ShadowDialog.getShownDialogs().size()); // not even an error
    }

    /** Ruta's list; without a repartidor the screen reads nothing, so it has no adapter. */
    private RecyclerView openRuta() {
        menu = startMenu();
        // Counted after startMenu and before Ruta opens, so dialogs from startup are not blamed on
        // Ruta.
        dialogsBeforeRuta = ShadowDialog.getShownDialogs().size();
        open(menu, R.id.nav_ruta);
        return menu.findViewById(R.id.recyclerView);
    }

    private TextView fechaField() {
        return menu.findViewById(R.id.fechaEditText);
    }

    private static void assertRow(View row, String orden, String alias, String detalle) {
        assertEquals(orden, text(row, R.id.ordenTextView));
        assertEquals(alias, text(row, R.id.nombreTextView));
        assertEquals(detalle, text(row, R.id.detalleTextView));
    }

    /**
     * Builds an unsaved Albaran; the cp is fixed to "28001", which every expected detalle ends
     * with.
     */
    private static Albaran albaran(String repartidor, Date fecha, int orden, String cliente, String direccion) {
        Albaran albaran = new Albaran();
        albaran.setIdRepartidor(repartidor);
        albaran.setFecha(fecha);
        albaran.setOrden(orden);
        albaran.setIdCliente(cliente);
        albaran.setDireccionCliente(direccion);
        albaran.setCpCliente("28001");
        return albaran;
    }
}
