package com.lanvalor.autoventa.UI.Rutas;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseLocal;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;
import com.lanvalor.autoventa.UI.Share.ArpaDatePickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Job 11: drawer Ruta lists the repartidor's albaranes of the date field's day, in orden. */
@RunWith(RobolectricTestRunner.class)
public class RutasFragmentTest {

    private MenuActivity menu;
    private int dialogsBeforeRuta;

    @Test
    public void listsTheDaysRouteInOrdenAndFollowsThePickedDate() throws Exception {
        Date today = new Date();
        Date otherDay = UtilsGeneral.dateFormatoBBDD("2017-05-03");
        ArpaDatabaseLocal db = ArpaApplication.getInstance().getDatabase();
        db.getClientes().create(cliente("C1", "Bar Pepe"));
        db.getClientes().create(cliente("C2", "Casa Luisa"));
        db.getClientes().updateRaw("UPDATE PDA_CLIENTES_IMPORTAR SET SECCION = '1', REGIVA = 'G'"); // the sales screen shown first needs them
        db.getAlbaranes().create(albaran("R1", today, 3, "C2", "C/ Sol 2"));
        db.getAlbaranes().create(albaran("R1", today, 1, "C1", "C/ Mar 1"));
        db.getAlbaranes().create(albaran("R2", today, 2, "C1", "C/ Otro 9"));
        db.getAlbaranes().create(albaran("R1", otherDay, 5, "C2", "C/ Ayer 5"));
        SettingsDatasource.setIdRepartidor("R1");

        RecyclerView list = openRuta();
        assertEquals(UtilsGeneral.fechaFormatoGeneral(today), fechaField().getText().toString());
        assertEquals(2, list.getChildCount());
        assertRow(list.getChildAt(0), "1", "Bar Pepe", "C/ Mar 1, 28001");
        assertRow(list.getChildAt(1), "3", "Casa Luisa", "C/ Sol 2, 28001");

        fechaField().performClick();
        idleMainLooper();
        DialogFragment picker = (DialogFragment) menu.getFragmentManager()
                .findFragmentByTag(ArpaDatePickerFragment.class.getName());
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(2017, Calendar.MAY, 3);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitForList(list);
        assertEquals("03/05/2017", fechaField().getText().toString());
        assertEquals(1, list.getChildCount());
        assertRow(list.getChildAt(0), "5", "Casa Luisa", "C/ Ayer 5, 28001");
    }

    @Test
    public void withoutRepartidorNothingIsRead() throws Exception {
        ArpaApplication.getInstance().getDatabase().getAlbaranes().create(albaran(null, new Date(), 1, null, "C/ Mar 1"));
        SettingsDatasource.setIdRepartidor(null);
        RecyclerView list = openRuta();
        assertNull(list.getAdapter());
        assertEquals(dialogsBeforeRuta, ShadowDialog.getShownDialogs().size()); // not even an error
    }

    private RecyclerView openRuta() throws InterruptedException {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idleMainLooper();
        NavigationView nav = (NavigationView) menu.findViewById(R.id.nav_view);
        dialogsBeforeRuta = ShadowDialog.getShownDialogs().size();
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_ruta));
        idleMainLooper();
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recyclerView);
        waitForList(list);
        return list;
    }

    /** The albaranes are read on a background thread; waits for the new adapter and lays it out. */
    private static void waitForList(RecyclerView list) throws InterruptedException {
        RecyclerView.Adapter shown = list.getAdapter();
        for (int i = 0; i < 40 && list.getAdapter() == shown; i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private TextView fechaField() {
        return (TextView) menu.findViewById(R.id.fechaEditText);
    }

    private static void assertRow(View row, String orden, String alias, String detalle) {
        assertEquals(orden, ((TextView) row.findViewById(R.id.ordenTextView)).getText().toString());
        assertEquals(alias, ((TextView) row.findViewById(R.id.nombreTextView)).getText().toString());
        assertEquals(detalle, ((TextView) row.findViewById(R.id.detalleTextView)).getText().toString());
    }

    private static Cliente cliente(String codi, String alias) {
        Cliente cliente = new Cliente();
        cliente.setId(codi);
        cliente.setAlias(alias);
        return cliente;
    }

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
