package com.lanvalor.autoventa;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabaseLocal;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.Model.StockV2;
import com.lanvalor.autoventa.Model.Tarifa;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

/** What the tests share: the app's database and screens, its dialogs, a bounded wait and test data. */
public final class TestSupport {

    /** Generous, for a slow CI machine. */
    private static final long WAIT_MILLIS = 20_000;

    private TestSupport() {
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Idles the main looper, where the app's worker threads post their results, until the
     * condition holds; fails when it does not within the limit.
     */
    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            idleMainLooper();
            if (condition.holds()) return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached within " + WAIT_MILLIS / 1000 + " s");
            Thread.sleep(10);
        }
    }

    public static ArpaDatabaseLocal db() {
        return ArpaApplication.getInstance().getDatabase();
    }

    // ---- the app's screens ----

    public static MenuActivity startMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idleMainLooper();
        return menu;
    }

    /** MenuActivity on the sales screen, once its first note shows with that many lines. */
    public static MenuActivity startWithLines(int lines) throws Exception {
        MenuActivity menu = startMenu();
        await(() -> !text(menu, R.id.clienteTextView).isEmpty() && lines(menu) == lines);
        return menu;
    }

    /** Selects the drawer item and returns the screen shown. */
    public static <T extends Fragment> T open(MenuActivity menu, int itemId) {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idleMainLooper();
        return content(menu);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T content(MenuActivity menu) {
        return (T) menu.getFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    @ForType(Activity.class)
    interface AndroidActivity {
        @Direct
        void onBackPressed();

        @Accessor("mFinished")
        void setFinished(boolean finished);
    }

    /**
     * Back as on a device. MenuActivity.onBackPressed runs as written; Robolectric's ShadowActivity
     * turns its super call, Android's Activity.onBackPressed, into finish(). That finish is undone
     * and Android's own onBackPressed pops the fragment back stack instead.
     */
    public static void back(MenuActivity menu) {
        boolean finishing = menu.isFinishing();
        menu.onBackPressed();
        if (menu.isFinishing() && !finishing) {
            reflector(AndroidActivity.class, menu).setFinished(false);
            reflector(AndroidActivity.class, menu).onBackPressed();
        }
        idleMainLooper();
    }

    public static String title(MenuActivity menu) {
        return String.valueOf(((Toolbar) menu.findViewById(R.id.toolbar)).getTitle());
    }

    public static String text(MenuActivity menu, int id) {
        return text(menu.findViewById(R.id.fragmentContent), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String total(Context context, double total) {
        return context.getString(R.string.total_, UtilsGeneral.currencyFormat(total));
    }

    /** Lines of the note on the sales screen, -1 before its list has any. */
    public static int lines(MenuActivity menu) {
        RecyclerView list = menu.findViewById(R.id.listDetalesAlbaran);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Lays the list out on a large screen and returns the row at that position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view and runs what the tap posted (ButterKnife re-arms its clicks there). */
    public static void click(View view) {
        assertTrue(view.performClick());
        idleMainLooper();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void longClick(View view) {
        assertTrue(view.performLongClick());
        idleMainLooper();
    }

    /** Picks the date in the picker the field opens, once the field shows it. */
    public static void pickDate(TextView field, Date date) throws Exception {
        click(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        await(() -> UtilsGeneral.fechaFormatoGeneral(date).equals(field.getText().toString()));
    }

    // ---- the app's dialogs ----

    /** Text of the dialog on screen, "" when none shows. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /** Waits for the dialog with this text; on timeout, fails showing the text on screen. */
    public static void awaitMessage(String message) throws Exception {
        try {
            await(() -> message.equals(message()));
        } catch (AssertionError timeout) {
            assertEquals(message, message());
            throw timeout;
        }
    }

    public static void dismiss() {
        ShadowDialog.getLatestDialog().dismiss();
        idleMainLooper();
    }

    /** Answers the app's confirmation on screen with its OK or cancel button. */
    public static void answer(boolean ok) {
        click(ShadowDialog.getLatestDialog().findViewById(ok ? R.id.okButton : R.id.cancelButton));
    }

    /** Answers the password prompt of Settings. */
    public static void password(String text) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.textEditText)).setText(text);
        click(prompt.findViewById(R.id.okButton));
    }

    // ---- test data, in the app's own database ----

    public static void cliente(String codi, String alias, String seccion, String regIva, String tarifa,
                               String dtoFijo) throws Exception {
        db().getClientes().executeRaw("INSERT INTO PDA_CLIENTES_IMPORTAR (CODI, NOMBRE, ALIAS, DIRECCION, CP, "
                        + "POBLACION, TELEFONO1, SECCION, REGIVA, TARIFA, DTOFIJO) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                codi, "NOMBRE " + codi, alias, "CALLE " + codi, "46001", "VALENCIA", "960" + codi, seccion, regIva,
                tarifa, dtoFijo);
    }

    /** A cliente with the fields of its JSON form. */
    public static void cliente(String json) throws Exception {
        db().getClientes().create(new Gson().fromJson(json, Cliente.class));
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

    public static Albaran stored(Albaran albaran) throws Exception {
        return db().getAlbaranes().queryForId(albaran.getId());
    }

    public static AlbaranItem item(Albaran albaran, String idArticulo, String descripcion, int cantidad,
                                   double precio) throws Exception {
        AlbaranItem item = new AlbaranItem(albaran.getId(), albaran.getFecha(), albaran.getIdRepartidor());
        item.setIdArticulo(idArticulo);
        item.setDescripcion(descripcion);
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

    /** One unit of article A1 in almacén 1. */
    public static void stock(String bulto, String ean, String lote, int consumido) throws Exception {
        StockV2 stock = new StockV2();
        stock.setIdAlmacen("1");
        stock.setIdBulto(bulto);
        stock.setIdArticulo("A1");
        stock.setDescripcion("ARTICULO UNO");
        stock.setLote(lote);
        stock.setCodigoEAN(ean);
        stock.setCantidad(1);
        stock.setConsumido(consumido);
        db().getStocksV2().create(stock);
    }

    public static StockV2 stock(String bulto) throws Exception {
        return db().getStocksV2().queryForEq(StockV2.Fields.idBulto, bulto).get(0);
    }
}
