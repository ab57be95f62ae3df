/*
 * Drives the drawer's export screen under Robolectric and checks that exporting the database
 * copies the app's arpa.db, byte for byte, to the root of external storage. First the screen's
 * storage permission request is answered the way the platform would answer it. Then the connection
 * error, which the screen reports because nothing listens at the configured server address, is
 * dismissed. Only after that is the export button pressed and confirmed.
 */
package com.lanvalor.autoventa.UI.ImportExport;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static com.lanvalor.autoventa.TestSupport.*;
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
        // A cliente row is written first, so the local database holds data before it is copied.
        cliente("C1", "Bar Pepe", "1", "N", null, null);
        File database = ArpaApplication.getInstance().getDatabasePath("arpa.db");
        File exported = new File(Environment.getExternalStorageDirectory(), "arpa.db");
        // Deleted beforehand so the byte comparison at the end can only pass on a file written
        // during this run.
        exported.delete();
        SettingsDatasource.setIpServidor("127.0.0.1"); // no server there: the connection is refused

        MenuActivity menu = startMenu();
        open(menu, R.id.nav_exportar_ventas);

        // The fragment asks for the storage permission; the user grants it.
        ShadowActivity shadow = shadowOf(menu);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The permission request is both the next activity started for a result and the next
        // started activity. Reading it from both queues consumes it, so the null check after the
        // grant only sees activities started later.
        assertEquals(request.intent, shadow.getNextStartedActivity());
        String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // The grant is recorded in the shadow application and also reported back through a result
        // carrying the same two extras a permission answer has.
        shadowOf(menu.getApplication()).grantPermissions(asked);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        shadow.receiveResult(request.intent, Activity.RESULT_OK, answer);
        // Runs the callbacks posted by the result so the fragment has handled it before the checks
        // below.
        idleMainLooper();
        assertNull(shadow.getNextStartedActivity()); // granted: the screen stays
        awaitMessage(menu.getString(R.string.error_conectar));
        dismiss();

        click(menu, R.id.exportarBBDDButton);
        answer(true);
        // The success message names the exported file, so waiting for it also checks the file
        // name.
        awaitMessage(menu.getString(R.string.bbdd_exportada_, "arpa.db"));
        assertTrue(database.length() > 0);
        assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(exported.toPath()));
    }
}
