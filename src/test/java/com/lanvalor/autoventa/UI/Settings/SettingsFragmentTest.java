package com.lanvalor.autoventa.UI.Settings;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Job 4: the settings screen shows the stored values, OK stores the edited ones, Cancel repaints. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Locale before;
    private MenuActivity menu;

    @Before
    public void spanishDevice() {
        before = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void showsStoredValuesOkSavesThemAndCancelRepaints() throws Exception {
        SettingsDatasource.setIpServidor("127.0.0.5");
        SettingsDatasource.setIdRepartidor("R7");
        SettingsDatasource.setIdAlmacen("A3");
        SettingsDatasource.setIdDelegacion("2");
        SettingsDatasource.setTipoLectura(1);
        SettingsDatasource.setIva(21.0);
        SettingsDatasource.setRec(5.2);
        SettingsDatasource.setImpresora("00:11:22:33:44:55");

        openSettings();
        assertEquals("127.0.0.5", text(R.id.servidorTextView));
        assertEquals("R7", text(R.id.reparatidorTextView));
        assertEquals("A3", text(R.id.almacenTextView));
        assertEquals("CEN", spinner(R.id.delegacionSpinner).getSelectedItem());
        assertEquals(menu.getString(R.string.ean), spinner(R.id.tipoLecturaSpinner).getSelectedItem());
        assertEquals("21", text(R.id.ivaTextView));
        assertEquals("5,2", text(R.id.recTextView));
        assertEquals("00:11:22:33:44:55", text(R.id.impresoraTextView));

        edit(R.id.servidorTextView, "127.0.0.9");
        edit(R.id.reparatidorTextView, "R8");
        edit(R.id.almacenTextView, "A4");
        spinner(R.id.delegacionSpinner).setSelection(0);
        spinner(R.id.tipoLecturaSpinner).setSelection(0);
        edit(R.id.ivaTextView, "10,5");
        edit(R.id.recTextView, "1,4");
        edit(R.id.impresoraTextView, "AA:BB");
        menu.findViewById(R.id.okButton).performClick();
        idleMainLooper();

        assertEquals(menu.getString(R.string.saved), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("127.0.0.9", SettingsDatasource.getIpServidor());
        assertEquals("R8", SettingsDatasource.getIdRepartidor());
        assertEquals("A4", SettingsDatasource.getIdAlmacen());
        assertEquals("1", SettingsDatasource.getIdDelegacion());
        assertEquals(0, (int) SettingsDatasource.getTipoLectura());
        assertEquals(10.5, SettingsDatasource.getIva(), 0);
        assertEquals(1.4, SettingsDatasource.getRec(), 0);
        assertEquals("AA:BB", SettingsDatasource.getImpresora());

        edit(R.id.reparatidorTextView, "typed, not saved");
        edit(R.id.ivaTextView, "99");
        spinner(R.id.delegacionSpinner).setSelection(2);
        menu.findViewById(R.id.cancelButton).performClick();
        idleMainLooper();
        assertEquals("R8", text(R.id.reparatidorTextView));
        assertEquals("10,5", text(R.id.ivaTextView));
        assertEquals("NOR", spinner(R.id.delegacionSpinner).getSelectedItem());
    }

    private void openSettings() throws InterruptedException {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idleMainLooper();
        NavigationView nav = (NavigationView) menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.textEditText)).setText("Arpa2017");
        prompt.findViewById(R.id.okButton).performClick();
        idleMainLooper();
        for (int i = 0; i < 100 && spinner(R.id.delegacionSpinner).getAdapter() == null; i++) {
            Thread.sleep(50); // delegaciones are read on a background thread
            idleMainLooper();
        }
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private void edit(int id, String value) {
        ((EditText) menu.findViewById(id)).setText(value);
    }

    private Spinner spinner(int id) {
        return (Spinner) menu.findViewById(id);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
