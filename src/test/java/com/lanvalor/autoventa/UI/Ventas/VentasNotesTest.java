package com.lanvalor.autoventa.UI.Ventas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseLocal;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.Model.Tarifa;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 12 (the day's delivery notes), 13 (a new note for a cliente) and 14 (adding an article),
 * driven from the sales screen MenuActivity opens with. The static helpers put the test data in
 * the app's own database and are shared with EtiquetaTest and AlbaranRulesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class VentasNotesTest {

    @Test
    public void dayNotesOfTheRepartidorOneAtATime() throws Exception {
        Date today = new Date();
        Date yesterday = UtilsGeneral.addDays(today, -1);
        cliente("C1", "UNO", "2", "N", "T1", null);
        cliente("C2", "DOS", "2", "N", "T1", null);
        albaran("C2", "R1", today, 2, "50002");
        Albaran first = albaran("C1", "R1", today, 1, "50001");
        albaran("C1", "R2", today, 3, "50003");
        albaran("C1", "R1", yesterday, 5, "50004");
        item(first, "A1", 2, 2.5);
        item(first, "A2", 1, 1.25);

        SettingsDatasource.setIdRepartidor(null);
        MenuActivity menu = startMenu();
        assertEquals(menu.getString(R.string.error_repartidor), message());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("", text(menu, R.id.clienteTextView));

        SettingsDatasource.setIdRepartidor("R1");
        pickDate(menu, today);
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)) && lines(menu) == 2);
        assertEquals("1", text(menu, R.id.positionTextView));
        assertEquals(total(menu, 6.25), text(menu, R.id.totalTextView));

        click(menu, R.id.goNextButton);
        await(() -> "DOS".equals(text(menu, R.id.clienteTextView)));
        assertEquals("2", text(menu, R.id.positionTextView));
        assertEquals(0, lines(menu));
        assertEquals(total(menu, 0), text(menu, R.id.totalTextView));
        click(menu, R.id.goNextButton);
        assertEquals("DOS", text(menu, R.id.clienteTextView));
        click(menu, R.id.goFirstButton);
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)) && lines(menu) == 2);
        click(menu, R.id.goLastButton);
        await(() -> "DOS".equals(text(menu, R.id.clienteTextView)));
        click(menu, R.id.goBeforeButton);
        await(() -> "UNO".equals(text(menu, R.id.clienteTextView)));

        click(menu, R.id.mostrarDireccionButton);
        assertEquals("CALLE C1\n46001\nVALENCIA\nTfno: 960C1", message());
        ShadowDialog.getLatestDialog().dismiss();

        pickDate(menu, yesterday);
        await(() -> "5".equals(text(menu, R.id.positionTextView)));
        assertEquals("UNO", text(menu, R.id.clienteTextView));
        click(menu, R.id.goNextButton);
        assertEquals("5", text(menu, R.id.positionTextView));
    }

    @Test
    public void newNoteForAClienteChosenFromThePagedList() throws Exception {
        for (int i = 0; i < 55; i++) cliente("K" + i, String.format("CLI %02d", i), "2", "N", "T1", null);
        cliente("Z1", "ZETA", "2", "N", "T1", null);
        albaran("K0", "R1", new Date(), 1, "50009");
        albaran("K1", "R2", UtilsGeneral.addDays(new Date(), -3), 1, "50011");
        SettingsDatasource.setIdRepartidor("R1");
        MenuActivity menu = startMenu();
        await(() -> "CLI 00".equals(text(menu, R.id.clienteTextView)));

        click(menu, R.id.addClienteButton);
        SelectClienteFragment picker = (SelectClienteFragment) menu.getFragmentManager()
                .findFragmentByTag(SelectClienteFragment.class.getName());
        RecyclerView list = picker.getView().findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 50);
        list.scrollToPosition(49);
        await(() -> list.getAdapter().getItemCount() == 56);

        ((EditText) picker.getView().findViewById(R.id.searchEditText)).setText("zet");
        await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("ZETA", ((TextView) list.getChildAt(0).findViewById(R.id.nombreTextView)).getText().toString());
        list.getChildAt(0).performClick();
        await(() -> "ZETA".equals(text(menu, R.id.clienteTextView)));
        assertFalse(picker.isAdded());
        assertEquals(String.valueOf(Albaran.lastOrden), text(menu, R.id.positionTextView));

        List<Albaran> nuevos = db().getAlbaranes().queryForEq(Albaran.Fields.albaran, "50012");
        assertEquals(1, nuevos.size());
        assertEquals("Z1", nuevos.get(0).getIdCliente());
        assertEquals("R1", nuevos.get(0).getIdRepartidor());
        assertEquals(UtilsGeneral.fechaFormatoBBDD(new Date()), UtilsGeneral.fechaFormatoBBDD(nuevos.get(0).getFecha()));
        click(menu, R.id.goBeforeButton);
        await(() -> "CLI 00".equals(text(menu, R.id.clienteTextView)));
        click(menu, R.id.goLastButton);
        await(() -> "ZETA".equals(text(menu, R.id.clienteTextView)));
    }

    @Test
    public void articleChosenWithQuantityAddsALineAndUpdatesTheTotal() throws Exception {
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
        dialog.findViewById(R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isAdded());

        EditText cantidad = dialog.findViewById(R.id.cantidadEditText);
        cantidad.setText("3");
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // tarifa 2.0 less the cliente's 10% fixed discount, times 3
        assertEquals(UtilsGeneral.currencyFormat(5.4), text(dialog, R.id.pvpTextView));

        cantidad.setText("0");
        dialog.findViewById(R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isAdded());

        cantidad.setText("3");
        dialog.findViewById(R.id.okButton).performClick();
        await(() -> total(menu, 5.4).equals(text(menu, R.id.totalTextView)));
        assertFalse(picker.isAdded());
        assertEquals(1, lines(menu));
        List<AlbaranItem> stored = db().getAlbaranesDetalles().queryForEq("idAlbaran", albaran.getId());
        assertEquals(1, stored.size());
        assertEquals("A1", stored.get(0).getIdArticulo());
        assertEquals(3, stored.get(0).getCantidad().intValue());
        assertEquals(1.8, stored.get(0).getPrecio(), 1e-9);
    }

    // ---- shared helpers: the app's database, its screen and its dialogs ----

    public static ArpaDatabaseLocal db() {
        return ArpaApplication.getInstance().getDatabase();
    }

    public static MenuActivity startMenu() throws InterruptedException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        settle();
        return menu;
    }

    public static void cliente(String codi, String alias, String seccion, String regIva, String tarifa,
                               String dtoFijo) throws Exception {
        db().getClientes().executeRaw("INSERT INTO PDA_CLIENTES_IMPORTAR (CODI, NOMBRE, ALIAS, DIRECCION, CP, "
                        + "POBLACION, TELEFONO1, SECCION, REGIVA, TARIFA, DTOFIJO) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                codi, "NOMBRE " + codi, alias, "CALLE " + codi, "46001", "VALENCIA", "960" + codi, seccion, regIva,
                tarifa, dtoFijo);
    }

    public static Albaran albaran(String idCliente, String idRepartidor, Date fecha, int orden, String numero)
            throws Exception {
        Albaran albaran = new Albaran(db().getClientes().queryForEq("CODI", idCliente).get(0), fecha, idRepartidor);
        albaran.setOrden(orden);
        albaran.setIdAlbaran(numero);
        albaran.setNuevo(false);
        db().getAlbaranes().create(albaran);
        return albaran;
    }

    public static AlbaranItem item(Albaran albaran, String idArticulo, int cantidad, double precio) throws Exception {
        AlbaranItem item = new AlbaranItem(albaran.getId(), albaran.getFecha(), albaran.getIdRepartidor());
        item.setIdArticulo(idArticulo);
        item.setDescripcion("DESC " + idArticulo);
        item.setCantidad(cantidad);
        item.setBruto(precio);
        item.setPrecio(precio);
        item.setImporte(precio * cantidad);
        item.setDescuentoAdicional(0d);
        db().getAlbaranesDetalles().create(item);
        return item;
    }

    public static void articulo(String codi, String descripcion, boolean permiteDto, String familia) throws Exception {
        Articulo articulo = new Articulo();
        articulo.setId(codi);
        articulo.setDescripcion(descripcion);
        articulo.setPermiteDto(permiteDto);
        articulo.setFamCodi(familia);
        db().getArticulos().create(articulo);
    }

    public static void tarifa(String idTarifa, String idArticulo, double precio, double dtoAdicional) throws Exception {
        Tarifa tarifa = new Tarifa();
        tarifa.setId(idTarifa);
        tarifa.setIdArticulo(idArticulo);
        tarifa.setPrecio(precio);
        tarifa.setDescuentoAdicional(dtoAdicional);
        db().getTarifas().create(tarifa);
    }

    /** Runs the main looper until the background threads the app started have reported. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    public static String text(MenuActivity menu, int id) {
        return text(menu.findViewById(R.id.fragmentContent), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String total(MenuActivity menu, double total) {
        return menu.getString(R.string.total_, UtilsGeneral.currencyFormat(total));
    }

    public static int lines(MenuActivity menu) {
        RecyclerView list = menu.findViewById(R.id.listDetalesAlbaran);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    public static void click(MenuActivity menu, int id) {
        menu.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Text of the message dialog on screen. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void pickDate(MenuActivity menu, Date date) throws InterruptedException {
        click(menu, R.id.fechaEditText);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(UtilsGeneral.fechaFormatoGeneral(date), text(menu, R.id.fechaEditText));
    }
}
