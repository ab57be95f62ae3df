/*
 * Exercises the export screen's sales export and settlement buttons against the Oracle server that
 * OracleServerStandIn starts on 127.0.0.1. Each test builds local clientes, albaranes, items and
 * movimientos through TestSupport, then opens the screen and waits until the export button is
 * enabled. It then sets the date field and presses a button; export also confirms the app's
 * dialog. The rows the app wrote on the server are read back with plain JDBC as strings with
 * columns joined by a bar, so each row must match exactly, including number text such as 3.70.
 */
package com.lanvalor.autoventa.UI.ImportExport;

import android.Manifest;
import android.widget.EditText;

import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Movimiento;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.oracle.OracleServerStandIn;

import static com.lanvalor.autoventa.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 21 (export the day's sales) and 22 (settlement) from the drawer's "Exportar ventas", against
 * the Oracle server stand-in, whose sample data has almacén 1's liquidación for today and its sales
 * of yesterday exported already.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportDataFragmentTest {

    /**
     * Set by openExport and used by every helper that finds views or strings, so each test calls
     * openExport before them.
     */
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        // Started before any screen opens so the screen's connection attempt on opening finds a
        // server.
        OracleServerStandIn.start();
        // Granted ahead of time so these tests need not answer a storage permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsDatasource.setIpServidor("127.0.0.1");
        // Almacén 1 and repartidor 1 are the values the expected server rows and the end record's
        // CODALMACEN 1 are written for.
        SettingsDatasource.setIdAlmacen("1");
        SettingsDatasource.setIdRepartidor("1");
    }

    @After
    public void tearDown() throws Exception {
        OracleServerStandIn.stop();
    }

    @Test
    public void exportVentasSendsTheDaysSalesAndEndRecordToTheServer() throws Exception {
        Date today = new Date();
        cliente("1001", "GARCIA", "1", "N", "1", null);
        Albaran albaran = albaran("1001", "1", today, 1, "50001");
        // Inicio is set and stored because the exported INICIO column is compared to the second
        // against this date.
        albaran.setInicio(today);
        db().getAlbaranes().update(albaran);
        AlbaranItem item = item(albaran, "100", "PAN", 2, 1.85);
        // The movimiento ties the item to bulto 000001 in almacén 1, which becomes the single
        // tmp_movimientos row.
        db().getMovimientos().create(Movimiento.newMovimiento(today, "1001", "1", "1", "000001", item));
        // An albarán dated two days back lies outside the exported day; the single expected
        // tmp_albaranes row shows it was not sent.
        albaran("1001", "1", UtilsGeneral.addDays(today, -2), 1, "49990");
        openExport();

        export(today);
        awaitMessage(menu.getString(R.string.saved));
        assertEquals(list(albaran.getId() + "|50001|1001|1|" + UtilsGeneral.fechaFormato(today, "yyyy-MM-dd HH:mm:ss")),
                rows("ID, ALBARAN, CLIENTE, CODREPARTIDOR, TO_CHAR(INICIO, 'YYYY-MM-DD HH24:MI:SS') FROM tmp_albaranes"));
        // Worked example: 2 units of artículo 100 at 1.85 give IMPORTE 3.70 on the item row.
        assertEquals(list(item.getId() + "|" + albaran.getId() + "|100|2|3.70"),
                rows("ID, IDALBARAN, IDARTICULO, CANTIDAD, IMPORTE FROM tmp_albaranes_items"));
        assertEquals(list(item.getId() + "|1|1001|000001|2"),
                rows("IDITEM, IDALMACEN, IDCLIENTE, IDBULTO, CANTIDAD FROM tmp_movimientos"));
        // The end record dated with today's truncated date marks the day as exported for almacén
        // 1.
        assertEquals(list("1"),
                rows("CODALMACEN FROM tbl_exportar_ventas WHERE FECHA = TRUNC(SYSDATE)"));
    }

    @Test
    public void liquidacionShowsTheSettlementOfTheAlmacenAndDate() throws Exception {
        openExport();
        click(menu, R.id.generarLiquidacionButton);
        // The server's sample liquidación for almacén 1 today, with comma decimals: total 152,40
        // splits into 114,90 collected plus 37,50 pending.
        String resumen = "LIQUIDACION ALMACEN 1\nALBARANES: 3\nTOTAL VENTAS: 152,40 EUR\nCOBRADO: 114,90 EUR\nPENDIENTE: 37,50 EUR";
        String expected = menu.getString(R.string.liquidacion_, UtilsGeneral.fechaFormatoGeneral(new Date()), resumen);
        awaitMessage(expected);
        // The app's own database has the liquidaciones table too.
        assertEquals(0, db().getLiquidaciones().countOf());
    }

    /** A day already exported is refused; a row the server rejects is named; no settlement: its message. */
    @Test
    public void exportedDayRefusedFailingRowNamedAndMissingLiquidacionReported() throws Exception {
        Date today = new Date();
        Date yesterday = UtilsGeneral.addDays(today, -1);
        cliente("1001", "GARCIA", "1", "N", "1", null);
        // Albaranes of this cliente are the ones the server rejects, as the expected error names
        // cliente CLIENTE0011.
        cliente("CLIENTE0011", "TOO LONG A CODE FOR THE SERVER", "1", "N", "1", null);
        albaran("1001", "1", yesterday, 1, "49999");
        albaran("1001", "1", today, 1, "50001");
        Albaran failing = albaran("CLIENTE0011", "1", today, 2, "50002");
        openExport();

        // The server already holds yesterday's sales for almacén 1, so the export is refused
        // before any row is written, as the empty tmp_albaranes shows.
        export(yesterday);
        awaitMessage(menu.getString(R.string.error_ya_generado_ventas));
        assertEquals(new ArrayList<String>(), rows("ALBARAN FROM tmp_albaranes"));

        export(today);
        // Each failing albarán gets its own CRLF-ended line with its id, number and cliente;
        // today's other albarán, 50001, still reaches the server.
        awaitMessage(menu.getString(R.string.error_saving) + "\r\nAlbaran id: " + failing.getId()
                + " código: 50002 cliente: CLIENTE0011\r\n");
        assertEquals(list("50001"), rows("ALBARAN FROM tmp_albaranes"));
        // With a row missing, no end record: the day can be exported again.
        assertEquals(new ArrayList<String>(), rows("CODALMACEN FROM tbl_exportar_ventas WHERE FECHA = TRUNC(SYSDATE)"));

        // The server has no liquidación for almacén 1 yesterday, so generating it for that date
        // reports error_no_liquidacion.
        setFecha(yesterday);
        click(menu, R.id.generarLiquidacionButton);
        awaitMessage(menu.getString(R.string.error_no_liquidacion));
    }

    // ---- helpers ----

    private void openExport() throws Exception {
        menu = startMenu();
        open(menu, R.id.nav_exportar_ventas);
        // Buttons are pressed only after this wait returns, since the export button starts out
        // disabled.
        await(() -> menu.findViewById(R.id.exportarVentasButton).isEnabled());
    }

    /** Exportar ventas for the date, confirmed in the app's dialog. */
    private void export(Date fecha) {
        // The date goes into the text field in the general display format, which is how the test
        // chooses the day to export or settle.
        setFecha(fecha);
        click(menu, R.id.exportarVentasButton);
        answer(true);
    }

    private void setFecha(Date fecha) {
        ((EditText) menu.findViewById(R.id.fechaEditText)).setText(UtilsGeneral.fechaFormatoGeneral(fecha));
    }

    private static List<String> list(String... rows) {
        List<String> list = new ArrayList<>();
        for (String row : rows) list.add(row);
        return list;
    }

    /** Rows of the server, read by plain JDBC, with columns joined by "|". */
    private static List<String> rows(String selectWithoutSelect) throws Exception {
        // Loads the Oracle thin driver so DriverManager can resolve the jdbc:oracle URL below.
        Class.forName("oracle.jdbc.driver.OracleDriver");
        List<String> rows = new ArrayList<>();
        // Each call opens its own connection with the server's user and password, and
        // try-with-resources closes the result set, statement and connection even when the query
        // fails.
        try (Connection connection = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:Orcl",
                OracleServerStandIn.USER, OracleServerStandIn.PASSWORD);
             Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT " + selectWithoutSelect)) {
            while (result.next()) {
                // Columns after the first are appended as text after a bar, so a SQL NULL among
                // them reads as null; no rows give an empty list, matching the empty lists the
                // tests compare with.
                StringBuilder row = new StringBuilder(result.getString(1));
                for (int i = 2; i <= result.getMetaData().getColumnCount(); i++) row.append('|').append(result.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
