/*
 * Tests the load screen that copies server data into the app's local database. It covers
 * connection state, routes, artículos with prices, clientes, stock, and restoring a database file
 * from external storage. Most tests start the server with OracleServerStandIn and open the screen
 * through the drawer. They then wait for the stock button to enable as the sign of a connection,
 * press a load button, answer the confirmation, and wait for the loaded message. Results are read
 * back through the local datasources from db() as sets of albarán numbers, counts and single
 * records, and compared with the server's sample data.
 */
package com.lanvalor.autoventa.UI.ImportExport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.widget.Button;

import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseLocal;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseServer;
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
import com.lanvalor.autoventa.Model.StockV2;
import com.lanvalor.autoventa.Model.Tarifa;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.TestSupport;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.oracle.OracleServerStandIn;

import static com.lanvalor.autoventa.TestSupport.*;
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

    /**
     * Set by open() and used by every helper that reads strings or waits for dialogs.
     */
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
        // No server has been started yet in this test, so the connection made on opening fails.
        awaitMessage(menu.getString(R.string.error_conectar));
        assertEquals(menu.getString(R.string.disconnected), screen.statusConexionTextView.getText().toString());
        assertTrue(screen.connectButton.isEnabled());
        // While disconnected, only the connect button is enabled.
        for (Button load : loads(screen)) assertFalse(load.isEnabled());
        dismiss();

        OracleServerStandIn.start();
        // With the server up, connecting by hand disables the connect button and enables all four
        // load buttons.
        click(screen.connectButton);
        await(() -> screen.cargarStockButton.isEnabled());
        assertEquals(menu.getString(R.string.connected), screen.statusConexionTextView.getText().toString());
        assertFalse(screen.connectButton.isEnabled());
        for (Button load : loads(screen)) assertTrue(load.isEnabled());
    }

    /** A result for a view that is gone closes the dialog; the view built again has its own connection. */
    @Test
    public void aViewBuiltAgainConnectsAnewAndClosesTheOldConnection() throws Exception {
        OracleServerStandIn.start();
        menu = startMenu();
        // Ruta replaces the screen before the connection's result reaches it.
        select(R.id.nav_cargar_datos);
        ImportDataFragment screen = content(menu);
        // The first view's connection is kept so the test can later check that it gets closed.
        ArpaDatabaseServer first = screen.arpaDatabaseServer;
        select(R.id.nav_ruta);
        // Waits until the first connection is open and its progress dialog is gone, so its result
        // arrived after the Ruta screen replaced the import screen.
        await(() -> first.isConnected() && !connecting());

        // Back builds the import view again with a second connection; the wait passes only once
        // the new connection enables the buttons and the first one is closed.
        back(menu);
        await(() -> screen.cargarStockButton.isEnabled() && !first.isConnected());
        // The field now refers to the second view's connection, not to first.
        assertTrue(screen.arpaDatabaseServer.isConnected());
    }

    @Test
    public void routeOfTheDayAsksToDeleteTheRepartidorsNotesThenLoadsTheDayAndTheUnpaid() throws Exception {
        // Repartidor 1's own note for today, 90001, is deleted once the user agrees, while 90002
        // of repartidor 2 stays beside the loaded server notes.
        SettingsDatasource.setIdAlmacen("2");
        cliente("1001", "LOCAL");
        albaran(new Date(), "1", "90001");
        albaran(new Date(), "2", "90002");
        ImportDataFragment screen = connected();
        List<Integer> progress = new ArrayList<>();
        // Records the view model's progress on every state change; at least one positive value
        // shows progress is reported during the load.
        screen.loadInformationViewModel.getState().addObserver((o, state) -> progress.add(screen.loadInformationViewModel.getProgress()));

        click(screen.cargarRutasButton);
        // The delete question comes before the load confirmation; answering yes to both runs the
        // whole route load.
        awaitMessage(menu.getString(R.string.borrar_ruta_dia));
        answer(true);
        confirmLoad(R.string.rutas);

        assertTrue(progress.stream().anyMatch(p -> p > 0));
        assertEquals(set("50001", "50002", "50003", "49870", "90002"), numeros());
        // 49870 is the unpaid note, and it keeps its own date three days back instead of the
        // loaded day.
        Albaran unpaid = db().getAlbaranes().queryForEq("ALBARAN", "49870").get(0);
        assertTrue(unpaid.isNoPagado());
        assertEquals(UtilsGeneral.fechaFormatoBBDD(UtilsGeneral.addDays(new Date(), -3)), UtilsGeneral.fechaFormatoBBDD(unpaid.getFecha()));
        // Server note 50002 brings its cliente, its place 2 in the route and the configured
        // repartidor.
        Albaran second = db().getAlbaranes().queryForEq("ALBARAN", "50002").get(0);
        assertEquals("1002", second.getIdCliente());
        assertEquals(2, second.getOrden());
        assertEquals("1", second.getIdRepartidor());
    }

    @Test
    public void routeOfThePickedDateDropsOnlyNotesOlderThanSevenDaysBeforeIt() throws Exception {
        // The cut-off is seven days before the picked date: 90008, exactly seven days earlier,
        // stays, and 90009, eight days earlier, goes.
        Date yesterday = UtilsGeneral.addDays(new Date(), -1);
        cliente("1001", "LOCAL");
        albaran(UtilsGeneral.addDays(yesterday, -7), "2", "90008");
        Albaran old = albaran(UtilsGeneral.addDays(yesterday, -8), "1", "90009");
        AlbaranItem item = new AlbaranItem(old.getId(), old.getFecha(), "1");
        db().getAlbaranesDetalles().create(item);
        // The old note gets an item and a movimiento so the zero counts below show they are
        // deleted with it.
        db().getMovimientos().create(Movimiento.newMovimiento(old.getFecha(), "1001", "1", "1", "000001", item));
        ImportDataFragment screen = connected();

        pickDate(screen.fechaTextView, yesterday);
        click(screen.cargarRutasButton);
        confirmLoad(R.string.rutas);

        assertEquals(set("90008", "49870"), numeros());
        assertEquals(0, db().getAlbaranesDetalles().countOf());
        assertEquals(0, db().getMovimientos().countOf());
    }

    @Test
    public void decliningToDeleteTheDayKeepsItsNotes() throws Exception {
        cliente("1001", "LOCAL");
        albaran(new Date(), "1", "90001");
        ImportDataFragment screen = connected();
        click(screen.cargarRutasButton);
        awaitMessage(menu.getString(R.string.borrar_ruta_dia));
        // Declining the delete and then the load confirmation leaves the local notes unchanged.
        answer(false);
        awaitMessage(menu.getString(R.string.cargar_datos, menu.getString(R.string.rutas)));
        answer(false);
        assertEquals(set("90001"), numeros());
    }

    @Test
    public void articulosAndPricesReplaceTheLocalTablesInOneChain() throws Exception {
        // A local artículo absent from the server shows that the load replaces the table instead
        // of merging into it.
        Articulo stale = new Articulo();
        stale.setId("999");
        db().getArticulos().create(stale);
        ImportDataFragment screen = connected();
        click(screen.cargarArticulosYMasButton);
        confirmLoad(R.string.articulos_tarifas_precios_exentos_motivos);

        List<Articulo> articulos = db().getArticulos().queryForAll();
        assertEquals(5, articulos.size());
        assertNull(db().getArticulos().queryForId("999"));
        // Reads ALIAS, IVA, REC and FAM_CODI of artículo 101 as strings, which is why the two
        // numbers are parsed before comparing.
        String[] integral = db().getArticulos()
                .queryRaw("SELECT ALIAS, IVA, REC, FAM_CODI FROM ARTICLE WHERE CODI = ?", "101").getFirstResult();
        assertEquals("PAN DE MOLDE IN", integral[0]);
        assertEquals(4.0, Double.parseDouble(integral[1]), 1e-9);
        assertEquals(0.5, Double.parseDouble(integral[2]), 1e-9);
        assertEquals("1", integral[3]);
        // PermiteDto comes from the server data: true for artículo 101, false for 200.
        assertTrue(db().getArticulos().queryForId("101").isPermiteDto());
        assertFalse(db().getArticulos().queryForId("200").isPermiteDto());
        // The counts match the server's sample rows: ten tarifas, one precio especial, one exempt
        // cliente-artículo pair and three rows in each motivos table.
        assertEquals(10, db().getTarifas().countOf());
        // Tarifa 2 for artículo 100 loads with price 1.60 and an additional discount of 3.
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
        // The old local cliente 9999 must be gone after the load, showing the table is replaced.
        cliente("9999", "VIEJO");
        ImportDataFragment screen = connected();
        click(screen.cargarClientesButton);
        confirmLoad(R.string.clientes);

        List<Cliente> clientes = db().getClientes().queryForAll();
        assertEquals(3, clientes.size());
        assertEquals("ULTRAMARINOS GARCIA", cliente("1001").getAlias());
        assertEquals("BAR LA PLAZA", cliente("1003").getAlias());
        // Cliente 1003 loads with the alias equal to its nombre, both BAR LA PLAZA.
        assertEquals("BAR LA PLAZA", cliente("1003").getNombre());
        assertTrue(db().getClientes().queryForEq("CODI", "9999").isEmpty());
    }

    @Test
    public void stockOfTheAlmacenReplacesTheLocalStock() throws Exception {
        // Repartidor changes while almacén stays 1; every loaded bulto must still belong to
        // almacén 1.
        SettingsDatasource.setIdRepartidor("2");
        StockV2 stale = new StockV2();
        // The local row with bulto OLD must be absent after the load.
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
        // A freshly loaded bulto is not marked as used.
        assertFalse(tarta.isUsed());

        // A failed read of the server's stock is an error, and the local stock stays.
        OracleServerStandIn.stop();
        // With the server stopped, the same button still asks for confirmation; the failed read
        // ends in error_leer and the six loaded rows remain.
        click(screen.cargarStockButton);
        awaitMessage(menu.getString(R.string.cargar_datos, menu.getString(R.string.stock)));
        answer(true);
        awaitMessage(menu.getString(R.string.error_leer));
        assertEquals(6, db().getStocksV2().countOf());
    }

    @Test
    public void importBBDDCopiesArpaDbFromExternalStorage() throws Exception {
        // The connection error shown on opening is dismissed first so the next message waited for
        // belongs to the import.
        open();
        awaitMessage(menu.getString(R.string.error_conectar));
        dismiss();
        click(menu, R.id.importBBDDButton);
        answer(true);
        // No arpa.db exists in external storage yet, so the first import ends in a read error.
        awaitMessage(menu.getString(R.string.error_leer));
        dismiss();

        // The bytes written here must come back unchanged in the local database file named by
        // DATABASE_NAME.
        byte[] copia = "SQLite format 3\0 copia".getBytes("UTF-8");
        Files.write(new File(Environment.getExternalStorageDirectory(), "arpa.db").toPath(), copia);
        click(menu, R.id.importBBDDButton);
        answer(true);
        awaitMessage(menu.getString(R.string.loaded));
        assertArrayEquals(copia, Files.readAllBytes(menu.getDatabasePath(ArpaDatabaseLocal.DATABASE_NAME).toPath()));
    }

    // ---- helpers ----

    private ImportDataFragment open() {
        menu = startMenu();
        // Opens the screen through its drawer item and returns the fragment so tests can reach its
        // fields directly.
        return TestSupport.open(menu, R.id.nav_cargar_datos);
    }

    private ImportDataFragment connected() throws Exception {
        OracleServerStandIn.start();
        ImportDataFragment screen = open();
        // The stock button is enabled only once connected, so waiting for it stands for waiting
        // for the connection.
        await(() -> screen.cargarStockButton.isEnabled());
        return screen;
    }

    /** Selects the drawer item and runs its transaction at once, before the main looper turns. */
    private void select(int itemId) {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        // Running the transaction here lets the next selection replace this screen while its first
        // connection is still in progress.
        menu.getFragmentManager().executePendingTransactions();
    }

    /**
     * A showing ProgressDialog is taken as a connection in progress; other shown dialogs are
     * ignored.
     */
    private static boolean connecting() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        return false;
    }

    /**
     * The four load buttons, whose enabled state follows the connection.
     */
    private static Button[] loads(ImportDataFragment screen) {
        return new Button[]{screen.cargarRutasButton, screen.cargarArticulosYMasButton,
                screen.cargarClientesButton, screen.cargarStockButton};
    }

    private void confirmLoad(int what) throws Exception {
        // Every load asks with the cargar_datos message naming the data, is accepted, and must end
        // with the loaded message.
        awaitMessage(menu.getString(R.string.cargar_datos, menu.getString(what)));
        answer(true);
        awaitMessage(menu.getString(R.string.loaded));
    }

    private static void cliente(String codi, String alias) throws Exception {
        // Only code and alias vary; the other fields take fixed values and no nombre is given.
        TestSupport.cliente(codi, alias, "1", "N", null, null);
    }

    private static Cliente cliente(String codi) throws Exception {
        return db().getClientes().queryForEq("CODI", codi).get(0);
    }

    private static Albaran albaran(Date fecha, String repartidor, String numero) throws Exception {
        // Every note belongs to cliente 1001 with orden 1; only date, repartidor and number vary.
        return TestSupport.albaran("1001", repartidor, fecha, 1, numero);
    }

    private static Set<String> numeros() throws Exception {
        Set<String> numeros = new HashSet<>();
        // Collected into a set so comparisons ignore order.
        for (Albaran albaran : db().getAlbaranes().queryForAll()) numeros.add(albaran.getIdAlbaran());
        return numeros;
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
