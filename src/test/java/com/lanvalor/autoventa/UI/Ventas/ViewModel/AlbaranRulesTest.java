/*
 * Robolectric tests of AlbaranVentaViewModel's pricing and label reading against the test
 * database. setUp seeds two clientes on tarifa T1: C1 with the 10% fixed discount and C2 without.
 * Each test then seeds articles, tarifas and stock and builds a view model over a new note. Prices
 * are checked both through calculaTotal and in the lines that addArticulo stores. Label reads are
 * checked by their state, by the line they add, and by stock consumption and movements.
 */
package com.lanvalor.autoventa.UI.Ventas.ViewModel;

import android.app.Activity;

import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.Model.ClienteArticuloExento;
import com.lanvalor.autoventa.Model.General.TipoLectura;
import com.lanvalor.autoventa.Model.PrecioEspecial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static com.lanvalor.autoventa.TestSupport.*;
import static org.junit.Assert.assertEquals;

/**
 * The rules jobs 14 and 15 rest on: the price of an article for the note's cliente, and the stock
 * a label finds and consumes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbaranRulesTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A bare Activity is enough here, since it only serves as the view model's first argument.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cliente("C1", "UNO", "2", "N", "T1", "10");
        cliente("C2", "DOS", "2", "N", "T1", null);
    }

    @Test
    public void priceIsSpecialElseTarifaLessFixedDiscountUnlessExemptOrNotDiscountable() throws Exception {
        articulo("A1", "ESPECIAL", true, "7");
        articulo("A2", "TARIFA", true, "7");
        articulo("A3", "SIN DTO", false, "7");
        articulo("A4", "EXENTO", true, "7");
        articulo("A5", "OTRA TARIFA", true, "7");
        tarifa("T1", "A1", 2.0, 0);
        tarifa("T1", "A2", 4.0, 0);
        tarifa("T1", "A3", 5.0, 0);
        tarifa("T1", "A4", 6.0, 0);
        tarifa("T2", "A5", 9.0, 0);
        // C1's special price for A1 replaces the tarifa; C2's special price for A2 must not affect
        // C1.
        precioEspecial("C1", "A1", 1.5);
        precioEspecial("C2", "A2", 1.0);
        ClienteArticuloExento exento = new ClienteArticuloExento();
        exento.setIdCliente("C1");
        exento.setIdArticulo("A4");
        db().getClientesArticulosExentos().create(exento);
        AlbaranVentaViewModel model = model(albaran("C1", "R1", new Date(), 1, "1"), TipoLectura.ean);

        // The special price of 1.5 less C1's 10% is 1.35, and times 2 is 2.7, so the fixed
        // discount also applies to special prices.
        assertEquals(2.7, model.calculaTotal(art("A1"), 2), 1e-9);
        assertEquals(3.6, model.calculaTotal(art("A2"), 1), 1e-9);
        // A3 is not discountable, so its tarifa of 5.0 stays.
        assertEquals(5.0, model.calculaTotal(art("A3"), 1), 1e-9);
        // A4 is exempt for C1, so its tarifa of 6.0 stays.
        assertEquals(6.0, model.calculaTotal(art("A4"), 1), 1e-9);
        // A5 is priced only on tarifa T2, not on C1's T1, so it costs 0.
        assertEquals(0.0, model.calculaTotal(art("A5"), 1), 1e-9);

        model.addArticulo(art("A1"), 2);
        model.addArticulo(art("A4"), 2);
        // addArticulo stores asynchronously, so the test waits for both lines.
        await(() -> model.getAlbaranItems().size() == 2);
        AlbaranItem especial = db().getAlbaranesDetalles().queryForEq("idArticulo", "A1").get(0);
        // bruto keeps the price before the discount and precio the price after it; importe is
        // precio × cantidad.
        assertEquals(1.5, especial.getBruto(), 1e-9);
        assertEquals(1.35, especial.getPrecio(), 1e-9);
        assertEquals(2.7, especial.getImporte(), 1e-9);
        AlbaranItem exempt = db().getAlbaranesDetalles().queryForEq("idArticulo", "A4").get(0);
        assertEquals(6.0, exempt.getPrecio(), 1e-9);
        assertEquals(12.0, exempt.getImporte(), 1e-9);
    }

    @Test
    public void labelsFindStockByEanOrByBultoAndConsumeIt() throws Exception {
        articulo("A1", "ARTICULO", true, "7");
        tarifa("T1", "A1", 3.0, 0);
        // The unit in this call is read below by its bulto label; the one in the next call is read
        // by its EAN, and its third argument is the lote checked later.
        stock("]C1B9", "8410002", "L1", 0);
        stock("B8", "]C18410003", "L2", 0);
        Albaran albaran = albaran("C1", "R1", new Date(), 1, "1");
        AlbaranVentaViewModel porBulto = model(albaran, TipoLectura.bulto);

        // Read by bulto, the unit becomes the note's first line, priced 3.0 less 10% = 2.7, and is
        // marked as consumed; reading it a second time fails.
        assertEquals(State.success, read(porBulto, "+C1B9"));
        assertEquals("]C1B9", albaran.getItems().get(0).getEtiqueta());
        assertEquals(2.7, albaran.getItems().get(0).getPrecio(), 1e-9);
        assertEquals(1, stock("]C1B9").getConsumido());
        assertEquals(State.error, read(porBulto, "+C1B9"));

        AlbaranVentaViewModel porEan = model(albaran, TipoLectura.ean);
        // A read by EAN does not accept the bulto label B8.
        assertEquals(State.error, read(porEan, "B8"));
        assertEquals(State.success, read(porEan, "8410003"));
        assertEquals("L2", albaran.getItems().get(1).getLote());
        assertEquals(1, stock("B8").getConsumido());
        // Each successful read recorded one movement.
        assertEquals(2, db().getMovimientos().countOf());

        // removing the line gives its unit back, so the same label reads again
        porEan.removeItem(1);
        // Removal runs asynchronously, so the test waits on its delete state.
        await(() -> porEan.getDeleteItemState().getValue() == State.success);
        assertEquals(0, stock("B8").getConsumido());
        assertEquals(1, db().getMovimientos().countOf());
        assertEquals(State.success, read(porEan, "8410003"));

        // so does the line read by bulto, removed once labels are read by EAN
        porEan.removeItem(0);
        await(() -> porEan.getDeleteItemState().getValue() == State.success);
        assertEquals(0, stock("]C1B9").getConsumido());
    }

    private AlbaranVentaViewModel model(Albaran albaran, TipoLectura tipoLectura) {
        // 21 and 5.2 are the IVA and recargo rates, the same ones ClosingRulesTest passes to
        // calculaPrecioConImpuestos.
        return new AlbaranVentaViewModel(activity, albaran, db(), tipoLectura, 21, 5.2);
    }

    private static State read(AlbaranVentaViewModel model, String etiqueta) throws Exception {
        model.leeEtiquetaDeStock(etiqueta);
        // Waits until loading ends, so the caller gets the read's final state, either success or
        // error.
        await(() -> model.getReadEtiquetaState().getValue() != State.loading);
        return (State) model.getReadEtiquetaState().getValue();
    }

    private static Articulo art(String codi) throws Exception {
        return db().getArticulos().queryForId(codi);
    }

    private static void precioEspecial(String idCliente, String idArticulo, double precio) throws Exception {
        PrecioEspecial especial = new PrecioEspecial();
        // The article code goes into the id, and together with the cliente it selects the special
        // price.
        especial.setId(idArticulo);
        especial.setIdCliente(idCliente);
        especial.setPrecio(precio);
        db().getPreciosEspeciales().create(especial);
    }
}
