/*
 * Opens the password-protected settings screen with every setting already stored and checks that
 * the form shows them. It then edits every field, presses OK and reads each value back from
 * SettingsDatasource. Last, it types unsaved changes and presses Cancel, expecting the form to
 * show the stored values again. The default locale is forced to Spanish before each test and
 * restored after it, because decimals are shown and parsed with a comma ("5,2", "10,5").
 * openSettings waits for the delegación spinner's adapter before any field is read.
 */
package com.lanvalor.autoventa.UI.Settings;

import android.widget.EditText;
import android.widget.Spinner;

import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static com.lanvalor.autoventa.TestSupport.*;
import static org.junit.Assert.assertEquals;

/** Job 4: the settings screen shows the stored values, OK stores the edited ones, Cancel repaints. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Locale before;
    private MenuActivity menu;

    /**
     * Under es-ES the decimal separator is a comma, which the "5,2" and "10,5" strings below rely
     * on.
     */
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
        assertEquals("127.0.0.5", text(menu, R.id.servidorTextView));
        assertEquals("R7", text(menu, R.id.reparatidorTextView));
        assertEquals("A3", text(menu, R.id.almacenTextView));
        // Delegación id "2" shows as "CEN"; selecting position 0 later stores "1", and position 2
        // shows "NOR", so the spinner lists names matched to stored ids.
        assertEquals("CEN", spinner(R.id.delegacionSpinner).getSelectedItem());
        // Tipo de lectura 1 selects the item labelled with R.string.ean.
        assertEquals(menu.getString(R.string.ean), spinner(R.id.tipoLecturaSpinner).getSelectedItem());
        // IVA 21.0 is shown with no decimals, and recargo 5.2 with a comma.
        assertEquals("21", text(menu, R.id.ivaTextView));
        assertEquals("5,2", text(menu, R.id.recTextView));
        assertEquals("00:11:22:33:44:55", text(menu, R.id.impresoraTextView));

        edit(R.id.servidorTextView, "127.0.0.9");
        edit(R.id.reparatidorTextView, "R8");
        edit(R.id.almacenTextView, "A4");
        spinner(R.id.delegacionSpinner).setSelection(0);
        spinner(R.id.tipoLecturaSpinner).setSelection(0);
        // Typed with a comma, parsed under the Spanish locale and stored as 10.5.
        edit(R.id.ivaTextView, "10,5");
        edit(R.id.recTextView, "1,4");
        edit(R.id.impresoraTextView, "AA:BB");
        click(menu, R.id.okButton);

        // OK answers with the saved message, which is dismissed before the stored values are read.
        assertEquals(menu.getString(R.string.saved), message());
        dismiss();
        assertEquals("127.0.0.9", SettingsDatasource.getIpServidor());
        assertEquals("R8", SettingsDatasource.getIdRepartidor());
        assertEquals("A4", SettingsDatasource.getIdAlmacen());
        assertEquals("1", SettingsDatasource.getIdDelegacion());
        // Spinner position 0 of tipo de lectura is stored as 0.
        assertEquals(0, (int) SettingsDatasource.getTipoLectura());
        assertEquals(10.5, SettingsDatasource.getIva(), 0);
        assertEquals(1.4, SettingsDatasource.getRec(), 0);
        assertEquals("AA:BB", SettingsDatasource.getImpresora());

        // Changes made after the save; Cancel must drop them and repaint from storage.
        edit(R.id.reparatidorTextView, "typed, not saved");
        edit(R.id.ivaTextView, "99");
        spinner(R.id.delegacionSpinner).setSelection(2);
        click(menu, R.id.cancelButton);
        assertEquals("R8", text(menu, R.id.reparatidorTextView));
        assertEquals("10,5", text(menu, R.id.ivaTextView));
        assertEquals("NOR", spinner(R.id.delegacionSpinner).getSelectedItem());
    }

    private void openSettings() throws Exception {
        menu = startMenu();
        open(menu, R.id.nav_settings);
        // The settings screen asks for a password before it shows the form; the test answers it
        // here.
        password("Arpa2017");
        await(() -> spinner(R.id.delegacionSpinner).getAdapter() != null); // delegaciones are read on a background thread
    }

    private void edit(int id, String value) {
        ((EditText) menu.findViewById(id)).setText(value);
    }

    private Spinner spinner(int id) {
        return (Spinner) menu.findViewById(id);
    }
}
