package com.lanvalor.autoventa.UI.Ventas;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabase;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.Model.MotivoNoCompra;
import com.lanvalor.autoventa.Model.Movimiento;
import com.lanvalor.autoventa.Model.StockV2;
import com.lanvalor.autoventa.Model.Tarifa;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Jobs 17, 18 and 19 on the sales screen: tapping a line (gift, extra discount, refusal, closed
 * note), long tapping it away, and the no-purchase check. The static helpers also serve
 * ImprimirTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LineasTest {

    MenuActivity menu;
    VentasFragment ventas;

    @Before
    public void setUp() throws Exception {
        SettingsDatasource.setIdRepartidor("R1");
        articulo("A1", "Tarta de queso", "7");
        // Client C1: one gift per 5 bought, extra discount allowed together with gifts, 10% fixed.
        cliente("{id:'C1', nombre:'Bar Pepe SL', alias:'Bar Pepe', direccion:'Calle Mayor 1', cp:'28001',"
                + " poblacion:'Madrid', provincia:'Madrid', telefono1:'910000000', seccion:'1', regIva:'R',"
                + " tarifa:'T1', dtoFijo:10, dto:'S', permiteDtoYRegalo:'S', regalo:5}");
        Tarifa tarifa = new Tarifa();
        tarifa.setId("T1");
        tarifa.setIdArticulo("A1");
        tarifa.setPrecio(10d);
        tarifa.setDescuentoAdicional(1d);
        db().getTarifas().create(tarifa);
    }

    /** Back to a fresh install's settings for the tests that follow in this JVM. */
    @Test
    public void tapLineGivesGiftThenExtraDiscountElseRefusesAndClosedNoteOnlySaysClosed() throws Exception {
        Albaran albaran = albaran(1, "C1", null);
        for (int i = 0; i < 6; i++) line(albaran, "A1", "Tarta de queso", 1, 9, null, null);
        Albaran cerrado = albaran(2, "C1", new Date());
        line(cerrado, "A1", "Tarta de queso", 1, 9, null, null);
        startWithLines(6);

        // 6 bought of family 7 with a ratio of 5: the first tap offers a gift.
        click(row(0));
        assertEquals(menu.getString(R.string.quiere_aplicar_, menu.getString(R.string.regalo)), message());
        answer(true);
        waitForTotal(45);
        assertEquals(0, (int) item(albaran, 0).getCantidad());
        assertEquals(1, stored(albaran).getTotalRegalados());

        // 5 bought are not enough for a second gift, so the tarifa's extra discount is offered:
        // (10 - 1) less 10% = 8.1.
        click(row(1));
        assertEquals(menu.getString(R.string.quiere_aplicar_, menu.getString(R.string.descuento)), message());
        answer(true);
        waitForTotal(44.1);
        assertEquals(8.1, item(albaran, 1).getPrecio(), 1e-9);
        assertEquals(1d, item(albaran, 1).getDescuentoAdicional(), 1e-9);

        // The gift line takes neither.
        click(row(0));
        assertEquals(menu.getString(R.string.no_se_puede_aplicar,
                menu.getString(R.string.regalo) + ", " + menu.getString(R.string.descuento)), message());

        // A closed note only says so.
        click(menu.findViewById(R.id.goNextButton));
        waitFor(() -> ventas.albaranVentaViewModel.getAlbaran().getId().equals(cerrado.getId())
                && rows().getAdapter().getItemCount() == 1);
        click(row(0));
        assertEquals(menu.getString(R.string.albaran_cerrado), message());
        assertEquals(1, (int) item(cerrado, 0).getCantidad());
    }

    @Test
    public void longTapRemovesLineWithItsMovementStockAndGift() throws Exception {
        Albaran albaran = albaran(1, "C1", null);
        albaran.setTotalRegalados(1);
        db().getAlbaranes().update(albaran);
        // Read by bulto, the default tipo de lectura: the line's etiqueta is the bulto.
        AlbaranItem leido = line(albaran, "A1", "Tarta de queso", 1, 9, "B1", "L7");
        line(albaran, "A1", "Tarta de queso", 0, 0, null, null);
        line(albaran, "A1", "Tarta de queso", 1, 9, null, null);
        StockV2 stock = new StockV2();
        stock.setIdAlmacen("1");
        stock.setIdBulto("B1");
        stock.setIdArticulo("A1");
        stock.setCodigoEAN("8400001");
        stock.setLote("L7");
        stock.setCantidad(1);
        stock.setConsumido(1);
        db().getStocksV2().create(stock);
        db().getMovimientos().create(Movimiento.newMovimiento(new Date(), "C1", "1", null, "B1", leido));
        startWithLines(3);

        longClick(row(0));
        answer(true);
        waitForTotal(9);
        assertEquals(0, db().getMovimientos().countOf());
        assertEquals(0, db().getStocksV2().queryForAll().get(0).getConsumido());
        assertEquals(2, db().getAlbaranesDetalles().countOf());

        // The gift line: the note's gift count goes down with it.
        longClick(row(0));
        answer(true);
        waitFor(() -> rows().getAdapter().getItemCount() == 1);
        assertEquals(0, stored(albaran).getTotalRegalados());
        assertEquals(1, db().getAlbaranesDetalles().countOf());
        assertEquals(total(menu, 9), ((TextView) menu.findViewById(R.id.totalTextView)).getText().toString());
    }

    @Test
    public void noCompraAsksReasonClosesNoteAndIsRefusedWithLinesOrClosed() throws Exception {
        motivo("M1", "Cerrado por vacaciones");
        motivo("M2", "No necesita");
        Albaran albaran = albaran(1, "C1", null);
        Albaran conLineas = albaran(2, "C1", null);
        line(conLineas, "A1", "Tarta de queso", 1, 9, null, null);
        startWithLines(0);
        CheckBox noCompra = menu.findViewById(R.id.noCompraCheck);
        TextView motivoView = menu.findViewById(R.id.motivoNoCompraTextView);

        click(noCompra);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView motivos = dialog.findViewById(R.id.recyclerView);
        waitFor(() -> motivos.getAdapter().getItemCount() == 2);
        click(row(motivos, 1));
        idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(noCompra.isChecked());
        assertEquals(View.VISIBLE, motivoView.getVisibility());
        assertEquals("No necesita", motivoView.getText().toString());
        Albaran stored = stored(albaran);
        assertTrue(stored.isNoCompra());
        assertEquals("M2", stored.getMotivoNoCompra());
        assertNotNull(stored.getFin());

        // Unchecking clears the reason; the note stays closed, so checking again is refused.
        click(noCompra);
        assertEquals(View.GONE, motivoView.getVisibility());
        assertFalse(stored(albaran).isNoCompra());
        assertNull(stored(albaran).getMotivoNoCompra());
        click(noCompra);
        assertFalse(noCompra.isChecked());
        assertEquals(menu.getString(R.string.albaran_cerrado), message());

        // A note with lines refuses it too.
        click(menu.findViewById(R.id.goNextButton));
        waitFor(() -> rows().getAdapter().getItemCount() == 1);
        click(noCompra);
        assertFalse(noCompra.isChecked());
        assertEquals(menu.getString(R.string.tiene_items), message());
        assertFalse(stored(conLineas).isNoCompra());
    }

    // ---- helpers, shared with ImprimirTest ----

    void startWithLines(int lines) throws Exception {
        menu = start(lines);
        ventas = ventas(menu);
    }

    RecyclerView rows() {
        return menu.findViewById(R.id.listDetalesAlbaran);
    }

    View row(int position) {
        return row(rows(), position);
    }

    void waitForTotal(double total) throws Exception {
        final String expected = total(menu, total);
        waitFor(() -> expected.equals(((TextView) menu.findViewById(R.id.totalTextView)).getText().toString()));
    }

    /** MenuActivity opened on the sales screen, once its first note shows with its lines. */
    static MenuActivity start(final int lines) throws Exception {
        final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final VentasFragment ventas = ventas(menu);
        final RecyclerView rows = menu.findViewById(R.id.listDetalesAlbaran);
        waitFor(() -> ventas.albaranVentaViewModel != null
                && ventas.albaranVentaViewModel.getAlbaran().getCliente() != null
                && rows.getAdapter().getItemCount() == lines);
        return menu;
    }

    static VentasFragment ventas(MenuActivity menu) {
        return (VentasFragment) menu.getFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    static String total(MenuActivity menu, double total) {
        return menu.getString(R.string.total_, UtilsGeneral.format(total, true));
    }

    static ArpaDatabase db() {
        return ArpaApplication.getInstance().getDatabase();
    }

    static void cliente(String json) throws Exception {
        db().getClientes().create(new Gson().fromJson(json, Cliente.class));
    }

    static void articulo(String id, String descripcion, String familia) throws Exception {
        Articulo articulo = new Articulo();
        articulo.setId(id);
        articulo.setDescripcion(descripcion);
        articulo.setFamCodi(familia);
        articulo.setPermiteDto(true);
        db().getArticulos().create(articulo);
    }

    static void motivo(String id, String descripcion) throws Exception {
        MotivoNoCompra motivo = new MotivoNoCompra();
        motivo.setId(id);
        motivo.setDescripcion(descripcion);
        db().getMotivosNoCompra().create(motivo);
    }

    /** Today's note of repartidor R1. */
    static Albaran albaran(int orden, String idCliente, Date fin) throws Exception {
        Albaran albaran = new Albaran();
        albaran.setFecha(new Date());
        albaran.setIdRepartidor("R1");
        albaran.setIdAlbaran(String.valueOf(40 + orden));
        albaran.setIdCliente(idCliente);
        albaran.setOrden(orden);
        albaran.setTotal(0d);
        albaran.setFin(fin);
        db().getAlbaranes().create(albaran);
        return albaran;
    }

    static AlbaranItem line(Albaran albaran, String idArticulo, String descripcion, int cantidad, double precio,
                            String etiqueta, String lote) throws Exception {
        AlbaranItem item = new AlbaranItem(albaran.getId(), new Date(), "R1");
        item.setIdArticulo(idArticulo);
        item.setDescripcion(descripcion);
        item.setCantidad(cantidad);
        item.setBruto(cantidad == 0 ? 0d : 10d);
        item.setPrecio(precio);
        item.setImporte(precio * cantidad);
        item.setDescuentoAdicional(0d);
        item.setEtiqueta(etiqueta);
        item.setLote(lote);
        db().getAlbaranesDetalles().create(item);
        return item;
    }

    static Albaran stored(Albaran albaran) throws Exception {
        for (Albaran a : db().getAlbaranes().queryForAll()) if (a.getId().equals(albaran.getId())) return a;
        return null;
    }

    /** The note's stored lines, in insertion order. */
    static AlbaranItem item(Albaran albaran, int position) throws Exception {
        return db().getAlbaranesDetalles().queryForEq("IDALBARAN", albaran.getId()).get(position);
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(View view) {
        assertTrue(view.performClick());
        idleMainLooper();
    }

    static void longClick(View view) {
        assertTrue(view.performLongClick());
        idleMainLooper();
    }

    /** The text of the last dialog shown. */
    static String message() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    /** Answers the last ArpaUIMessage confirmation with its OK or cancel button. */
    static void answer(boolean ok) {
        click(ShadowDialog.getLatestDialog().findViewById(ok ? R.id.okButton : R.id.cancelButton));
    }

    /** Worker threads post their results to the main looper; this idles it until cond holds. */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idleMainLooper();
            if (cond.call()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }
}
