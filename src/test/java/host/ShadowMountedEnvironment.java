/*
 * Shadow of Environment whose one override reports external storage as mounted; every other
 * Environment call keeps ShadowEnvironment's behaviour.
 */
package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's storage as a phone has it: the external storage is mounted (Robolectric's own
 * default is "removed"), so the app finds its folders there from its start on. Registered in
 * robolectric.properties for every test and the start command.
 */
@Implements(Environment.class)
public class ShadowMountedEnvironment extends ShadowEnvironment {
    @Implementation
    protected static String getExternalStorageState() {
        // The value is fixed, so a state a test sets through
        // ShadowEnvironment.setExternalStorageState is not returned here.
        return Environment.MEDIA_MOUNTED;
    }
}
