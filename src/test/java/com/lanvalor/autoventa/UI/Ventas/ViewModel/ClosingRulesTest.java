/*
 * Tests the closing rules of AlbaranVentaViewModel on a note held only in memory. setUp creates
 * articles of families 7, 9 and 2 and a view model with no activity. Each test sets the cliente by
 * parsing JSON with Gson, and line() appends lines straight to the note. The rule methods are then
 * called directly, and they read the note's lines, its totalRegalados and the cliente's flags.
 */
package com.lanvalor.autoventa.UI.Ventas.ViewModel;

import com.google.gson.Gson;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.Model.General.TipoLectura;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanvalor.autoventa.TestSupport.articulo;
import static com.lanvalor.autoventa.TestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules jobs 17 and 20 rest on: gift ratios by family, the extra discount's conditions, the
 * closing rules for discounts and gifts, and the taxes per seccion and regIva.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosingRulesTest {

    Albaran albaran;
    AlbaranVentaViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        articulo("OTRA", null, false, "7");
        articulo("PAN", null, false, "9");
        articulo("TARTA", null, false, "2");
        albaran = new Albaran();
        // A view model over an unsaved note with no activity; 21 and 5.2 are the IVA and recargo
        // rates.
        viewModel = new AlbaranVentaViewModel(null, albaran, db(),
                TipoLectura.ean, 21, 5.2);
    }

    @Test
    public void giftNeedsMoreThanRatioPerGiftCountedByFamilyOrOverTheWholeNoteForTartas() {
        cliente("{regalo:5}");
        AlbaranItem otra = line("OTRA", 1, 0);
        for (int i = 0; i < 4; i++) line("OTRA", 1, 0);
        line("PAN", 10, 0);
        // 5 of family 7: other families do not count.
        assertFalse(viewModel.sePuedeAplicarRegalo(otra));
        // The sixth unit of family 7 exceeds the ratio: 6 > 5 × (0 + 1).
        line("OTRA", 1, 0);
        assertTrue(viewModel.sePuedeAplicarRegalo(otra));
        // A gift line of family 7 raises the need to more than 5 × (1 + 1) = 10, and 6 units fall
        // short.
        line("OTRA", 0, 0);
        assertFalse(viewModel.sePuedeAplicarRegalo(otra));
        // Two more units give 8, still not above 10.
        assertFalse(viewModel.sePuedeAplicarRegalo(line("OTRA", 2, 0)));

        // Tartas count all 19 units of the note against the note's gifts: more than 5 x (0 + 1), not 5 x (3 + 1).
        AlbaranItem tarta = line("TARTA", 1, 0);
        assertTrue(viewModel.sePuedeAplicarRegalo(tarta));
        // With 3 gifts on the note, a tarta needs more than 20 units, and there are 19.
        albaran.setTotalRegalados(3);
        assertFalse(viewModel.sePuedeAplicarRegalo(tarta));

        // No ratio, or a discount already given without permission for both.
        albaran.setTotalRegalados(0);
        // A line with an extra discount blocks further gifts unless the cliente allows both.
        line("PAN", 1, 1);
        assertFalse(viewModel.sePuedeAplicarRegalo(tarta));
        cliente("{regalo:5, permiteDtoYRegalo:'S'}");
        assertTrue(viewModel.sePuedeAplicarRegalo(tarta));
        cliente("{regalo:0, permiteDtoYRegalo:'S'}");
        // A ratio of 0 disables gifts even with the permission.
        assertFalse(viewModel.sePuedeAplicarRegalo(tarta));
    }

    @Test
    public void extraDiscountNeedsClienteFlagThreeBoughtAndNoGiftsUnlessAllowed() {
        AlbaranItem item = line("OTRA", 2, 0);
        cliente("{dto:'S'}");
        // Only 2 units are bought, so the extra discount needs permiteDtoMenos3.
        assertFalse(viewModel.sePuedeAplicarDescuentoAdicional(item));
        cliente("{dto:'S', permiteDtoMenos3:'S'}");
        assertTrue(viewModel.sePuedeAplicarDescuentoAdicional(item));
        cliente("{dto:'N', permiteDtoMenos3:'S'}");
        // Without the cliente's dto flag, the permission alone does not help.
        assertFalse(viewModel.sePuedeAplicarDescuentoAdicional(item));

        cliente("{dto:'S'}");
        line("PAN", 1, 0);
        // The PAN unit lifts the note to 3 units bought, counted across families.
        assertTrue(viewModel.sePuedeAplicarDescuentoAdicional(item));
        AlbaranItem regalo = line("PAN", 0, 0);
        albaran.setTotalRegalados(1);
        // A gift on the note blocks the extra discount unless permiteDtoYRegalo is set.
        assertFalse(viewModel.sePuedeAplicarDescuentoAdicional(item));
        cliente("{dto:'S', permiteDtoYRegalo:'S'}");
        assertTrue(viewModel.sePuedeAplicarDescuentoAdicional(item));
        // The gift line itself is refused the extra discount.
        assertFalse(viewModel.sePuedeAplicarDescuentoAdicional(regalo));
    }

    @Test
    public void closingNeedsThreeBoughtForDiscountsAndRatioTimesGiftsForGifts() {
        cliente("{regalo:5}");
        line("OTRA", 1, 0);
        // There is no discounted line, so the discount check passes.
        assertTrue(viewModel.validarDescuentosParaCerrar());
        line("OTRA", 1, 1);
        // A discounted line with only 2 units bought fails the closing check.
        assertFalse(viewModel.validarDescuentosParaCerrar());
        cliente("{regalo:5, permiteDtoMenos3:'S'}");
        assertTrue(viewModel.validarDescuentosParaCerrar());
        cliente("{regalo:5}");
        line("PAN", 1, 0);
        // A third unit satisfies the rule without the permission.
        assertTrue(viewModel.validarDescuentosParaCerrar());

        // 2 gifts at 1 per 5 need 10 bought.
        albaran.setTotalRegalados(2);
        line("PAN", 6, 0);
        // The units are 1 + 1 + 1 + 6 = 9, below 2 × 5 = 10.
        assertFalse(viewModel.validarRegalosParaCerrar());
        line("PAN", 1, 0);
        // Exactly 10 passes: ratio times gifts is a minimum to reach, not a bound to exceed.
        assertTrue(viewModel.validarRegalosParaCerrar());
        albaran.getItems().clear();
        // An empty note cannot cover 2 gifts.
        assertFalse(viewModel.validarRegalosParaCerrar());
        cliente("{regalo:0}");
        // A ratio of 0 skips the gift check.
        assertTrue(viewModel.validarRegalosParaCerrar());
    }

    @Test
    public void taxesOnlyInSeccionOneWithIvaAndRecargoForROnlyIvaForG() {
        AlbaranVentaViewModel.Values r = viewModel.calculaPrecioConImpuestos(100, "1", "R", 21, 5.2);
        // Seccion 1 with regIva R adds IVA and recargo: 100 + 21 + 5.2 = 126.2. iva and rec carry
        // the rates, while totalIva and totalRec carry the amounts.
        assertValues(r, 100, 21, 21, 5.2, 5.2, 126.2);
        AlbaranVentaViewModel.Values g = viewModel.calculaPrecioConImpuestos(100, "1", "G", 21, 5.2);
        assertValues(g, 100, 21, 21, 0, 0, 121);
        // regIva E pays no tax even in seccion 1.
        assertValues(viewModel.calculaPrecioConImpuestos(100, "1", "E", 21, 5.2), 100, 0, 0, 0, 0, 100);
        // Outside seccion 1 no tax is added, and the total is rounded to cents while base keeps
        // 100.004.
        assertValues(viewModel.calculaPrecioConImpuestos(100.004, "2", "R", 21, 5.2), 100.004, 0, 0, 0, 0, 100);

        // The note's total uses the cliente's seccion and regIva and the settings' rates.
        cliente("{seccion:'1', regIva:'R'}");
        line("OTRA", 2, 0).setPrecio(10d);
        line("PAN", 0, 0).setPrecio(0d);
        // The base of 20 comes from precio × cantidad (2 × 10), not from the importe of 18 that
        // line() set; IVA at 21% is 4.2, recargo at 5.2% is 1.04, and the total is 25.24.
        assertValues(viewModel.getTotalValuesAlbaran(), 20, 21, 4.2, 5.2, 1.04, 25.24);
    }

    private static void assertValues(AlbaranVentaViewModel.Values v, double base, double iva, double totalIva,
                                     double rec, double totalRec, double total) {
        assertEquals(base, v.base, 1e-9);
        assertEquals(iva, v.iva, 1e-9);
        assertEquals(totalIva, v.totalIva, 1e-9);
        assertEquals(rec, v.rec, 1e-9);
        assertEquals(totalRec, v.totalRec, 1e-9);
        assertEquals(total, v.total, 1e-9);
    }

    private void cliente(String json) {
        // Replaced on every call; fields absent from the JSON stay unset on the new Cliente.
        albaran.setCliente(new Gson().fromJson(json, Cliente.class));
    }

    /** A line of the note in memory; cantidad 0 with importe 0 is a gift. */
    private AlbaranItem line(String idArticulo, int cantidad, double descuentoAdicional) {
        AlbaranItem item = new AlbaranItem();
        item.setIdArticulo(idArticulo);
        item.setCantidad(cantidad);
        // Every line starts at price 9; tests that need other amounts call setPrecio on the
        // returned line.
        item.setPrecio(9d);
        item.setImporte(9d * cantidad);
        item.setDescuentoAdicional(descuentoAdicional);
        // Added straight to the note's items, so the rules see it at once without any save.
        albaran.getItems().add(item);
        return item;
    }
}
