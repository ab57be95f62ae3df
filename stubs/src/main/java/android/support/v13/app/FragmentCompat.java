// Stand-in for FragmentCompat of the Android support-v13 library, which no registry here serves:
// only the permission request the app's framework Fragments make.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    /**
     * Hands the request on to the framework Fragment, whose onRequestPermissionsResult receives the
     * answer with the same requestCode.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
