/*
 * Checks the main activity's drawer. Each item must show its fragment and title, and Back must
 * walk the screens in reverse and check the matching drawer item again. Settings must open only
 * after the right password. Since nothing answers at the configured server address, each visit to
 * the import or export screen, including one restored by Back, raises the connection error.
 * connectionRefused waits for that error and dismisses it before the test moves on.
 */
package com.lanvalor.autoventa.UI.Menu;

import android.support.design.widget.NavigationView;

import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.ImportExport.ExportDataFragment;
import com.lanvalor.autoventa.UI.ImportExport.ImportDataFragment;
import com.lanvalor.autoventa.UI.Rutas.RutasFragment;
import com.lanvalor.autoventa.UI.Settings.SettingsFragment;
import com.lanvalor.autoventa.UI.Ventas.VentasFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.lanvalor.autoventa.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2 and 3: drawer navigation with Back, and the password guard of Settings. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private MenuActivity menu;
    private NavigationView nav;

    @Before
    public void setUp() {
        // No server there: the import and export screens show their connection error.
        SettingsDatasource.setIpServidor("127.0.0.1");
        // A fresh activity per test, opening on the Ventas screen that the final Back and the
        // refused passwords return to.
        menu = startMenu();
        nav = menu.findViewById(R.id.nav_view);
    }

    @Test
    public void drawerItemsLoadTheirScreensAndBackRestoresTitleAndCheckedItem() throws Exception {
        open(menu, R.id.nav_ruta);
        assertShown(RutasFragment.class, R.string.menu_ruta);
        open(menu, R.id.nav_cargar_datos);
        assertShown(ImportDataFragment.class, R.string.menu_cargar_datos);
        connectionRefused();
        open(menu, R.id.nav_exportar_ventas);
        assertShown(ExportDataFragment.class, R.string.menu_exportacion);
        connectionRefused();
        open(menu, R.id.nav_albaranes_venta);
        assertShown(VentasFragment.class, R.string.menu_albaranes_venta);

        // Back order is the reverse of the opens: export, import, ruta, then ventas again.
        back(menu);
        assertShown(ExportDataFragment.class, R.string.menu_exportacion);
        assertTrue(nav.getMenu().findItem(R.id.nav_exportar_ventas).isChecked());
        connectionRefused();
        back(menu);
        assertShown(ImportDataFragment.class, R.string.menu_cargar_datos);
        assertTrue(nav.getMenu().findItem(R.id.nav_cargar_datos).isChecked());
        connectionRefused();
        back(menu);
        assertShown(RutasFragment.class, R.string.menu_ruta);
        assertTrue(nav.getMenu().findItem(R.id.nav_ruta).isChecked());
        back(menu);
        assertShown(VentasFragment.class, R.string.menu_albaranes_venta);
        assertTrue(nav.getMenu().findItem(R.id.nav_albaranes_venta).isChecked());
        // After four Backs one back-stack entry remains and the activity is not finishing.
        assertEquals(1, menu.getFragmentManager().getBackStackEntryCount());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void settingsOpensOnlyWithThePassword() {
        // Each wrong entry shows the wrong-password message and leaves the Ventas screen and its
        // title in place; dismissing it clears the way for the next try.
        for (String wrong : new String[]{"", "arpa2017"}) {
            open(menu, R.id.nav_settings);
            password(wrong);
            assertEquals(menu.getString(R.string.pasword_wrong), message());
            assertTrue(content(menu) instanceof VentasFragment);
            assertEquals(menu.getString(R.string.menu_albaranes_venta), title(menu));
            dismiss();
        }
        open(menu, R.id.nav_settings);
        // The right password replaces the content with SettingsFragment and closes the password
        // dialog.
        password("Arpa2017");
        assertTrue(content(menu) instanceof SettingsFragment);
        assertEquals(menu.getString(R.string.menu_settings), title(menu));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void connectionRefused() throws Exception {
        // Waits for the connection error and dismisses it so later checks see no pending dialog.
        awaitMessage(menu.getString(R.string.error_conectar));
        dismiss();
    }

    private void assertShown(Class<?> fragmentClass, int titleRes) {
        // Compares the exact class, so a subclass of the expected fragment would fail.
        assertEquals(fragmentClass, content(menu).getClass());
        assertEquals(menu.getString(titleRes), title(menu));
    }
}
