package com.lanvalor.autoventa.UI.ImportExport;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Job 23: Exportar BBDD copies the app's arpa.db to external storage and names it. No server. */
@RunWith(RobolectricTestRunner.class)
public class ExportBBDDTest {

    @Test
    public void exportsTheDatabaseFileAfterTheStoragePermissionIsGranted() throws Exception {
        Cliente cliente = new Cliente();
        cliente.setId("C1");
        cliente.setAlias("Bar Pepe");
        ArpaApplication.getInstance().getDatabase().getClientes().create(cliente);
        File database = ArpaApplication.getInstance().getDatabasePath("arpa.db");
        File exported = new File(Environment.getExternalStorageDirectory(), "arpa.db");
        exported.delete();
        SettingsDatasource.setIpServidor(null); // no server needed

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idleMainLooper();
        NavigationView nav = (NavigationView) menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_exportar_ventas));
        idleMainLooper();

        // The fragment asks for the storage permission; the user grants it.
        ShadowActivity shadow = shadowOf(menu);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(request.intent, shadow.getNextStartedActivity());
        String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        shadowOf(menu.getApplication()).grantPermissions(asked);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        shadow.receiveResult(request.intent, Activity.RESULT_OK, answer);
        idleMainLooper();
        assertNull(shadow.getNextStartedActivity()); // granted: the screen stays
        settle(); // the connection attempt (no server set) reports its error first

        menu.findViewById(R.id.exportarBBDDButton).performClick();
        idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        for (int i = 0; i < 40 && !exported.exists(); i++) settle();
        settle();
        Dialog done = ShadowDialog.getLatestDialog();

        assertEquals(menu.getString(R.string.bbdd_exportada_, "arpa.db"),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        assertTrue(database.length() > 0);
        assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(exported.toPath()));
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        idleMainLooper();
    }
}
