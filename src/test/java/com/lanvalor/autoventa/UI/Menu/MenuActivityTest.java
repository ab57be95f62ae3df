package com.lanvalor.autoventa.UI.Menu;

import android.app.Dialog;
import android.app.Fragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Jobs 2 and 3: drawer navigation with Back, and the password guard of Settings. Robolectric's
 * ShadowActivity turns Activity.onBackPressed into finish(); BackAsOnAndroid runs the framework's
 * own onBackPressed instead, which pops the framework fragment back stack as a device does. The
 * otherwise empty instrumentedPackages entry gives this class a sandbox of its own, so activity
 * shadows cached by earlier test classes do not mask BackAsOnAndroid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuActivityTest.BackAsOnAndroid.class,
        instrumentedPackages = "com.lanvalor.autoventa.UI.Menu.backAsOnAndroid")
public class MenuActivityTest {

    @Implements(android.app.Activity.class)
    public static class BackAsOnAndroid extends ShadowActivity {
        @RealObject android.app.Activity real;

        @Implementation
        @Override
        protected void onBackPressed() {
            reflector(ActivityBack.class, real).onBackPressed();
        }
    }

    @ForType(android.app.Activity.class)
    interface ActivityBack {
        @Direct
        void onBackPressed();
    }

    private MenuActivity menu;
    private NavigationView nav;

    @Before
    public void setUp() {
        SettingsDatasource.setIpServidor(null); // no server: the import/export screens show their error state
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idleMainLooper();
        nav = (NavigationView) menu.findViewById(R.id.nav_view);
    }

    @Test
    public void drawerItemsLoadTheirScreensAndBackRestoresTitleAndCheckedItem() throws Exception {
        open(R.id.nav_ruta);
        assertShown(RutasFragment.class, R.string.menu_ruta);
        open(R.id.nav_cargar_datos);
        assertShown(ImportDataFragment.class, R.string.menu_cargar_datos);
        open(R.id.nav_exportar_ventas);
        assertShown(ExportDataFragment.class, R.string.menu_exportacion);
        open(R.id.nav_albaranes_venta);
        assertShown(VentasFragment.class, R.string.menu_albaranes_venta);

        back();
        assertShown(ExportDataFragment.class, R.string.menu_exportacion);
        assertTrue(nav.getMenu().findItem(R.id.nav_exportar_ventas).isChecked());
        back();
        assertShown(ImportDataFragment.class, R.string.menu_cargar_datos);
        assertTrue(nav.getMenu().findItem(R.id.nav_cargar_datos).isChecked());
        back();
        assertShown(RutasFragment.class, R.string.menu_ruta);
        assertTrue(nav.getMenu().findItem(R.id.nav_ruta).isChecked());
        back();
        assertShown(VentasFragment.class, R.string.menu_albaranes_venta);
        assertTrue(nav.getMenu().findItem(R.id.nav_albaranes_venta).isChecked());
        assertEquals(1, menu.getFragmentManager().getBackStackEntryCount());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void settingsOpensOnlyWithThePassword() {
        for (String wrong : new String[]{"", "arpa2017"}) {
            answerPassword(wrong);
            Dialog message = ShadowDialog.getLatestDialog();
            assertEquals(menu.getString(R.string.pasword_wrong),
                    ((TextView) message.findViewById(android.R.id.message)).getText().toString());
            assertTrue(content() instanceof VentasFragment);
            assertEquals(menu.getString(R.string.menu_albaranes_venta), title());
            message.dismiss();
        }
        answerPassword("Arpa2017");
        assertTrue(content() instanceof SettingsFragment);
        assertEquals(menu.getString(R.string.menu_settings), title());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void answerPassword(String text) {
        open(R.id.nav_settings);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.textEditText)).setText(text);
        prompt.findViewById(R.id.okButton).performClick();
        idleMainLooper();
    }

    private void open(int itemId) {
        menu.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idleMainLooper();
    }

    private void back() throws InterruptedException {
        menu.onBackPressed();
        idleMainLooper();
        Thread.sleep(200); // connection attempts of the import/export screens report back
        idleMainLooper();
    }

    private Fragment content() {
        return menu.getFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    private String title() {
        return String.valueOf(((Toolbar) menu.findViewById(R.id.toolbar)).getTitle());
    }

    private void assertShown(Class<?> fragmentClass, int titleRes) {
        assertEquals(fragmentClass, content().getClass());
        assertEquals(menu.getString(titleRes), title());
    }
}
