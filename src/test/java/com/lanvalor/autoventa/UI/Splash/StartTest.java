/*
 * Launches SplashActivity, advances the main looper by one second and follows the started intent
 * into MenuActivity. It then checks the toolbar title, that a VentasFragment fills the content
 * frame, and that the matching drawer item is checked. The laid-out window is drawn into a PNG,
 * which NATIVE graphics mode lets Robolectric render. Back is then pressed twice: declining the
 * exit dialog keeps the activity, and accepting it finishes the activity.
 */
package com.lanvalor.autoventa.UI.Splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;
import com.lanvalor.autoventa.UI.Ventas.VentasFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Job 1, and the README's start command: the launcher SplashActivity opens MenuActivity after one
 * second, with the sales screen shown and checked. A PNG of that screen goes to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashOpensSalesScreenAndBackAsksToExit() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started before the delay has run out.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Advances the paused main looper by one second, running the delayed task that starts the
        // menu.
        idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building with the captured intent hands MenuActivity exactly what the splash sent.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, next).setup();
        MenuActivity menu = controller.get();
        // Runs tasks posted during setup before the screen is checked.
        idleMainLooper();
        assertNotNull(menu.findViewById(R.id.drawer_layout));
        assertEquals(menu.getString(R.string.menu_albaranes_venta), ((Toolbar) menu.findViewById(R.id.toolbar)).getTitle());
        assertTrue(menu.getFragmentManager().findFragmentById(R.id.fragmentContent) instanceof VentasFragment);
        NavigationView nav = (NavigationView) menu.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_albaranes_venta).isChecked());
        // The relative path resolves against the working directory, so the target folder must
        // exist there or FileOutputStream throws.
        savePng(menu.getWindow().getDecorView(), new File("target/start-screen.png"));

        menu.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the activity open; the positive one further down finishes it.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(menu.isFinishing());
    }

    private static void savePng(View root, File file) throws Exception {
        // Sized from the laid-out decor view; Bitmap.createBitmap rejects a zero width or height,
        // so the view must already be laid out, which setup() does.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
