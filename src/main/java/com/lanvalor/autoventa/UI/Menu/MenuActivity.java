/*
 * Runs the main screen: a navigation drawer whose items swap a fragment into the content
 * container, and keeps the toolbar title and the checked drawer item in step with it. A drawer tap
 * goes to loadFragment(MenuItem), which sends the settings item through a password prompt and
 * every other item to loadFragment(int). That method maps the id to a fragment class and replaces
 * the content, pushing a back stack entry named after the fragment's class. On back, the name of
 * the entry about to be shown is mapped back to a title and drawer item before the pop; an exit
 * dialog appears when one entry or none remains.
 */
package com.lanvalor.autoventa.UI.Menu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.ImportExport.ExportDataFragment;
import com.lanvalor.autoventa.UI.ImportExport.ImportDataFragment;
import com.lanvalor.autoventa.UI.Rutas.RutasFragment;
import com.lanvalor.autoventa.UI.Settings.SettingsFragment;
import com.lanvalor.autoventa.UI.Share.ArpaActivity;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;
import com.lanvalor.autoventa.UI.Share.Listeners.DrawerLocker;
import com.lanvalor.autoventa.UI.Ventas.VentasFragment;

public class MenuActivity extends ArpaActivity
        implements NavigationView.OnNavigationItemSelectedListener, DrawerLocker {

    /**
     * Kept as a field so setDrawerEnabled can hide or show the drawer indicator after setup.
     */
    ActionBarDrawerToggle toggle;
    private DrawerLayout drawerLayout;
    NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Must run before selectDrawerDefault and setDrawerEnabled, because it assigns
        // drawerLayout and toggle.
        mNavigationView = setupDrawer();

        // On recreation the FragmentManager restores the shown fragment and its back stack, so
        // loading the default again would push a second entry.
        if (savedInstanceState == null) {
            selectDrawerDefault(mNavigationView);
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // An open drawer takes the back press for itself and leaves the back stack untouched.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {

            // Each loaded screen adds one entry, so a pop is only allowed when another screen
            // stays visible. Example: entries [Ventas, Rutas] give a count of 2, and index 0
            // (Ventas) sets the title before Rutas is popped. With count 1, a pop would leave an
            // empty container, so the exit dialog is shown instead.
            if (getFragmentManager().getBackStackEntryCount() > 1) {

                // Index count-2 is the entry just below the top, the one the pop reveals. Its name
                // is the class name passed to addToBackStack.
                FragmentManager.BackStackEntry willLoad = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 2);
                setupWillLoadStackFragment(willLoad.getName(), mNavigationView);
                super.onBackPressed();
            }
            else {
                showExitDialog();
            }
        }
    }

    /**
     * Nothing is inflated, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home button opens the drawer explicitly; every other item falls through to the
        // superclass.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Returning true shows the tapped item as selected in the drawer, even for settings before
        // its password has been checked.
        loadFragment(item);

        return true;
    }

    /**
     * Ties the toggle to the drawer and toolbar and registers this activity for drawer taps.
     * syncState makes the indicator match the drawer's current state.
     */
    NavigationView setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        return navigationView;
    }

    /**
     * Loads the sales screen (VentasFragment) as the first back stack entry, the one onBackPressed
     * never pops.
     */
    void selectDrawerDefault(NavigationView navigationView) {

        showToolBar(getString(R.string.menu_albaranes_venta), false);
        loadFragment(R.id.nav_albaranes_venta);
        navigationView.setCheckedItem(R.id.nav_albaranes_venta);
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    void loadFragment(MenuItem item) {

        // For settings, the fragment and title change only after the password prompt succeeds.
        if (item.getItemId() == R.id.nav_settings) {
            askSettingsPassword(item);
        }
        else {
            showToolBar(item.getTitle().toString(), false);
            loadFragment(item.getItemId());
            setTitle(item.getTitle());
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        }
    }


    /**
     * Maps each known drawer id to a fragment class. An id with no branch leaves fragmentClass
     * null, so newInstance throws, the catch prints it, and nothing is shown. A class that cannot
     * be instantiated is handled the same way.
     */
    void loadFragment(int itemId) {

        Class fragmentClass = null;

        if (itemId == R.id.nav_albaranes_venta) {
            fragmentClass = VentasFragment.class;
        }
        else if (itemId == R.id.nav_ruta) {
            fragmentClass = RutasFragment.class;
        }
        else if (itemId == R.id.nav_cargar_datos) {
            fragmentClass = ImportDataFragment.class;
        }
        else if (itemId == R.id.nav_exportar_ventas) {
            fragmentClass = ExportDataFragment.class;
        }

        else if (itemId == R.id.nav_settings) {
            fragmentClass = SettingsFragment.class;
        }

        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
            // The back stack entry is named with the fragment's class name, which is exactly what
            // setupWillLoadStackFragment compares against.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContent, fragment)
                    .addToBackStack(fragment.getClass().getName())
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the reverse of loadFragment(int), mapping a back stack name to a title string and a
     * drawer id. An unknown name leaves title null, so the toolbar and drawer stay as they were.
     */
    void setupWillLoadStackFragment(String className, NavigationView navigationView) {

        String title = null;
        int currentID = 0;

        if (VentasFragment.class.getName().equals(className)) {
            title = getString(R.string.menu_albaranes_venta);
            currentID = R.id.nav_albaranes_venta;
        }
        else if (RutasFragment.class.getName().equals(className)) {
            title = getString(R.string.menu_ruta);
            currentID = R.id.nav_ruta;
        }
        else if (ImportDataFragment.class.getName().equals(className)) {
            title = getString(R.string.menu_cargar_datos);
            currentID = R.id.nav_cargar_datos;
        }
        else if (ExportDataFragment.class.getName().equals(className)) {
            title = getString(R.string.menu_exportacion);
            currentID = R.id.nav_exportar_ventas;
        }
        else if (SettingsFragment.class.getName().equals(className)) {
            title = getString(R.string.menu_settings);
            currentID = R.id.nav_settings;
        }

        if (title != null) {
            showToolBar(title, false);
            navigationView.setCheckedItem(currentID);
        }
    }

    /**
     * The dialog cannot be cancelled, so back or a tap outside does not close it. Only Yes, which
     * finishes the activity, or Cancel, which just closes the dialog, ends it.
     */
    protected void showExitDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(MenuActivity.this).create();
        alertDialog.setMessage(getString(R.string.exit_message));

        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();
    }


    /**
     * Asks for text through ArpaUIMessage. Only a confirmed entry that passes UtilsGeneral.isValid
     * and exactly equals the expected string opens the settings fragment; any other confirmed
     * entry shows a wrong-password message.
     */
    private void askSettingsPassword(final MenuItem menuItem) {

        ArpaUIMessage arpaUIMessage = new ArpaUIMessage(this);
        arpaUIMessage.askText(null, getString(R.string.type_password_, getString(R.string.menu_settings)), getString(R.string.pasword), true, true, new ArpaUIMessage.ResultWithText() {
            @Override
            public void onResult(boolean isOk, String result) {

                if (isOk) {
                    if (UtilsGeneral.isValid(result) && result.equals("Arpa2017")) {
                        loadFragment(menuItem.getItemId());
                        setTitle(menuItem.getTitle().toString());
                    }
                    else {
                        ArpaUIMessage arpaUIMessage = new ArpaUIMessage(MenuActivity.this);
                        arpaUIMessage.showMessage(getString(R.string.pasword_wrong));
                    }
                }
                // The drawer closes whatever the outcome, including when the prompt is dismissed.
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
            }
        });
    }

    /**
     * Locking closed both stops swipe-open and hides the indicator. This needs setupDrawer to have
     * run first, since drawerLayout and toggle are null before that.
     */
    @Override
    public void setDrawerEnabled(boolean enabled) {
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED :
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawerLayout.setDrawerLockMode(lockMode);
        toggle.setDrawerIndicatorEnabled(enabled);
    }


}
