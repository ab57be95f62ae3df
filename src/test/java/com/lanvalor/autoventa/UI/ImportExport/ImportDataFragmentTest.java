package com.lanvalor.autoventa.UI.ImportExport;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseLocal;
import com.lanvalor.autoventa.Datasource.ORMLite.ClientesArticulosExentosRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.PreciosEspecialesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.TarifasRepositorio;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.Model.Movimiento;
import com.lanvalor.autoventa.Model.PrecioEspecial;
import com.lanvalor.autoventa.Model.Tarifa;
import com.lanvalor.autoventa.Model.StockV2;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.oracle.OracleServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 5 to 10 from the drawer's "Cargar datos": connecting to the server stand-in and loading
 * its sample data (stubs/oracle/schema.sql) into the app's own database.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportDataFragmentTest {

    private MenuActivity menu;

    @Before
    public void setUp() {
        SettingsDatasource.setIpServidor("127.0.0.1");
        SettingsDatasource.setIdRepartidor("1");
        SettingsDatasource.setIdAlmacen("1");
    }

    @After
    public void tearDown() throws Exception {
        OracleServerStandIn.stop();
    }

    @Test
    public void connectsAtStartAndWithTheButton() throws Exception {
        ImportDataFragment screen = open();
        await(() -> shown(menu.getString(R.string.error_conectar)));
        assertEquals(menu.getString(R.string.disconnected), screen.statusConexionTextView.getText().toString());
        assertTrue(screen.connectButton.isEnabled());
        for (Button load : loads(screen)) assertFalse(load.isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        OracleServerStandIn.start();
        click(screen.connectButton);
        await(() -> screen.cargarStockButton.isEnabled());
        assertEquals(menu.getString(R.string.connected), screen.statusConexionTextView.getText().toString());
        assertFalse(screen.connectButton.isEnabled());
        for (Button load : loads(screen)) assertTrue(load.isEnabled());
    }

    @Test
    public void routeOfTheDayAsksToDeleteTheRepartidorsNotesThenLoadsTheDayAndTheUnpaid() throws Exception {
        SettingsDatasource.setIdAlmacen("2");
        cliente("1001", "NOMBRE", "LOCAL");
        albaran(new Date(), "1", "90001");
        albaran(new Date(), "2", "90002");
        ImportDataFragment screen = connected();
        List<Integer> progress = new ArrayList<>();
        screen.loadInformationViewModel.getState().addObserver((o, state) -> progress.add(screen.loadInformationViewModel.getProgress()));

        click(screen.cargarRutasButton);
        await(() -> shown(menu.getString(R.string.borrar_ruta_dia)));
        answer(true);
        confirmLoad(R.string.rutas);

        assertTrue(progress.stream().anyMatch(p -> p > 0));
        assertEquals(set("50001", "50002", "50003", "49870", "90002"), numeros());
        Albaran unpaid = db().getAlbaranes().queryForEq("ALBARAN", "49870").get(0);
        assertTrue(unpaid.isNoPagado());
        assertEquals(UtilsGeneral.fechaFormatoBBDD(UtilsGeneral.addDays(new Date(), -3)), UtilsGeneral.fechaFormatoBBDD(unpaid.getFecha()));
        Albaran second = db().getAlbaranes().queryForEq("ALBARAN", "50002").get(0);
        assertEquals("1002", second.getIdCliente());
        assertEquals(2, second.getOrden());
        assertEquals("1", second.getIdRepartidor());
    }

    @Test
    public void routeOfThePickedDateDropsOnlyNotesOlderThanSevenDaysBeforeIt() throws Exception {
        Date yesterday = UtilsGeneral.addDays(new Date(), -1);
        cliente("1001", "NOMBRE", "LOCAL");
        albaran(UtilsGeneral.addDays(yesterday, -7), "2", "90008");
        Albaran old = albaran(UtilsGeneral.addDays(yesterday, -8), "1", "90009");
        AlbaranItem item = new AlbaranItem(old.getId(), old.getFecha(), "1");
        db().getAlbaranesDetalles().create(item);
        db().getMovimientos().create(Movimiento.newMovimiento(old.getFecha(), "1001", "1", "1", "000001", item));
        ImportDataFragment screen = connected();

        click(screen.fechaTextView);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTime(yesterday);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        click(screen.cargarRutasButton);
        confirmLoad(R.string.rutas);

        assertEquals(set("90008", "49870"), numeros());
        assertEquals(0, db().getAlbaranesDetalles().countOf());
        assertEquals(0, db().getMovimientos().countOf());
    }

    @Test
    public void decliningToDeleteTheDayKeepsItsNotes() throws Exception {
        cliente("1001", "NOMBRE", "LOCAL");
        albaran(new Date(), "1", "90001");
        ImportDataFragment screen = connected();
        click(screen.cargarRutasButton);
        await(() -> shown(menu.getString(R.string.borrar_ruta_dia)));
        answer(false);
        await(() -> shown(menu.getString(R.string.cargar_datos, menu.getString(R.string.rutas))));
        answer(false);
        settle();
        assertEquals(set("90001"), numeros());
    }

    @Test
    public void articulosAndPricesReplaceTheLocalTablesInOneChain() throws Exception {
        Articulo stale = new Articulo();
        stale.setId("999");
        db().getArticulos().create(stale);
        ImportDataFragment screen = connected();
        click(screen.cargarArticulosYMasButton);
        confirmLoad(R.string.articulos_tarifas_precios_exentos_motivos);

        List<Articulo> articulos = db().getArticulos().queryForAll();
        assertEquals(5, articulos.size());
        assertNull(db().getArticulos().queryForId("999"));
        Articulo integral = db().getArticulos().queryForId("101");
        assertEquals("PAN DE MOLDE IN", integral.getAlias());
        assertEquals(4.0, integral.getIva(), 1e-9);
        assertEquals(0.5, integral.getRec(), 1e-9);
        assertTrue(integral.isPermiteDto());
        assertEquals("1", integral.getFamCodi());
        assertFalse(db().getArticulos().queryForId("200").isPermiteDto());
        assertEquals(10, db().getTarifas().countOf());
        Tarifa mayorista = new TarifasRepositorio(db(), menu).find("2", "100");
        assertEquals(1.60, mayorista.getPrecio(), 1e-9);
        assertEquals(3.0, mayorista.getDescuentoAdicional(), 1e-9);
        assertEquals(1, db().getPreciosEspeciales().countOf());
        assertEquals(10.50, new PreciosEspecialesRepositorio(db(), menu).find("1002", "200").getPrecio(), 1e-9);
        assertEquals(1, db().getClientesArticulosExentos().countOf());
        assertNotNull(new ClientesArticulosExentosRepositorio(db(), menu).find("1003", "300"));
        assertEquals(3, db().getMotivosCambio().countOf());
        assertEquals(3, db().getMotivosNoCompra().countOf());
    }

    @Test
    public void clientesReplaceTheLocalOnesAndAnEmptyAliasTakesTheNombre() throws Exception {
        cliente("9999", "VIEJO", "VIEJO");
        ImportDataFragment screen = connected();
        click(screen.cargarClientesButton);
        confirmLoad(R.string.clientes);

        List<Cliente> clientes = db().getClientes().queryForAll();
        assertEquals(3, clientes.size());
        assertEquals("ULTRAMARINOS GARCIA", cliente("1001").getAlias());
        assertEquals("BAR LA PLAZA", cliente("1003").getAlias());
        assertEquals("BAR LA PLAZA", cliente("1003").getNombre());
        assertTrue(db().getClientes().queryForEq("CODI", "9999").isEmpty());
    }

    @Test
    public void stockOfTheAlmacenReplacesTheLocalStock() throws Exception {
        SettingsDatasource.setIdRepartidor("2");
        StockV2 stale = new StockV2();
        stale.setIdBulto("OLD");
        db().getStocksV2().create(stale);
        ImportDataFragment screen = connected();
        click(screen.cargarStockButton);
        confirmLoad(R.string.stock);

        List<StockV2> stock = db().getStocksV2().queryForAll();
        assertEquals(6, stock.size());
        for (StockV2 bulto : stock) assertEquals("1", bulto.getIdAlmacen());
        StockV2 tarta = db().getStocksV2().queryForEq("BULTO", "000004").get(0);
        assertEquals(4, tarta.getCantidad());
        assertEquals("]C18412345002004", tarta.getCodigoEAN());
        assertEquals("200", tarta.getIdArticulo());
        assertFalse(tarta.isUsed());
    }

    @Test
    public void importBBDDCopiesArpaDbFromExternalStorage() throws Exception {
        ImportDataFragment screen = open();
        await(() -> shown(menu.getString(R.string.error_conectar)));
        ShadowDialog.getLatestDialog().dismiss();
        click(menu.findViewById(R.id.importBBDDButton));
        answer(true);
        await(() -> shown(menu.getString(R.string.error_leer)));
        ShadowDialog.getLatestDialog().dismiss();

        byte[] copia = "SQLite format 3\0 copia".getBytes("UTF-8");
        Files.write(new File(Environment.getExternalStorageDirectory(), "arpa.db").toPath(), copia);
        settle();
        click(menu.findViewById(R.id.importBBDDButton));
        answer(true);
        await(() -> shown(menu.getString(R.string.loaded)));
        assertArrayEquals(copia, Files.readAllBytes(menu.getDatabasePath(ArpaDatabaseLocal.DATABASE_NAME).toPath()));
    }

    // ---- helpers ----

    private ImportDataFragment open() throws InterruptedException {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        settle();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_cargar_datos));
        settle();
        return (ImportDataFragment) menu.getFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    private ImportDataFragment connected() throws Exception {
        OracleServerStandIn.start();
        ImportDataFragment screen = open();
        await(() -> screen.cargarStockButton.isEnabled());
        return screen;
    }

    private static Button[] loads(ImportDataFragment screen) {
        return new Button[]{screen.cargarRutasButton, screen.cargarArticulosYMasButton,
                screen.cargarClientesButton, screen.cargarStockButton};
    }

    private void confirmLoad(int what) throws InterruptedException {
        await(() -> shown(menu.getString(R.string.cargar_datos, menu.getString(what))));
        answer(true);
        await(() -> shown(menu.getString(R.string.loaded)));
    }

    private static ArpaDatabaseLocal db() {
        return ArpaApplication.getInstance().getDatabase();
    }

    private static void cliente(String codi, String nombre, String alias) throws Exception {
        db().getClientes().executeRaw("INSERT INTO PDA_CLIENTES_IMPORTAR (CODI, NOMBRE, ALIAS, SECCION, REGIVA) VALUES (?,?,?,?,?)", codi, nombre, alias, "1", "N");
    }

    private static Cliente cliente(String codi) throws Exception {
        return db().getClientes().queryForEq("CODI", codi).get(0);
    }

    private static Albaran albaran(Date fecha, String repartidor, String numero) throws Exception {
        Albaran albaran = new Albaran(cliente("1001"), fecha, repartidor);
        albaran.setIdAlbaran(numero);
        db().getAlbaranes().create(albaran);
        return albaran;
    }

    private static Set<String> numeros() throws Exception {
        Set<String> numeros = new HashSet<>();
        for (Albaran albaran : db().getAlbaranes().queryForAll()) numeros.add(albaran.getIdAlbaran());
        return numeros;
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /** True when the latest dialog on screen shows this message. */
    private static boolean shown(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        TextView text = dialog.findViewById(android.R.id.message);
        return text != null && message.equals(text.getText().toString());
    }

    /** Taps a view and lets the main looper run what the tap posted (ButterKnife re-arms its clicks there). */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers the app's confirmation on screen with its OK or cancel button. */
    private static void answer(boolean ok) {
        ShadowDialog.getLatestDialog().findViewById(ok ? R.id.okButton : R.id.cancelButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
