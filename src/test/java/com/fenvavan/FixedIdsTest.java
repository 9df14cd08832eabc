/*
 * Checks every static int in the app's R classes against the resource table Robolectric loads for
 * the package com.fenvavan. Each field whose name and type resolve to a defined resource must hold
 * that ID, and that ID must have that type. check walks one R class and returns how many fields it
 * compared, so the sum proves at least one was checked.
 */
package com.fenvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first commit's R classes are compiled as they are: every field whose resource res/ defines must name it. */
@RunWith(RobolectricTestRunner.class)
public class FixedIdsTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void hand_written_ids_match_the_table() throws Exception {
        int n = check(R.class) + check(com.fenvavan.demo.R.class) + check(com.alvaza.pkt.R.class);
        assertTrue("resources checked: " + n, n > 0);
        // A fixed literal ID must still resolve to the app name string.
        assertEquals("com.fenvavan:string/app_name", res.getResourceName(2131886119));
    }

    private int check(Class<?> r) throws Exception {
        int n = 0;
        for (Class<?> type : r.getDeclaredClasses()) {
            String t = type.getSimpleName();
            // Styleable fields hold attribute arrays and indices, not resource IDs.
            if (t.equals("styleable")) continue;
            for (Field f : type.getDeclaredFields()) {
                // int[] fields and instance fields are not resource IDs.
                if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
                int defined = res.getIdentifier(f.getName(), t, "com.fenvavan");
                // Style names carry dots in res/ but underscores in R, so a field A_B is looked up
                // again as A.B.
                if (defined == 0 && t.equals("style")) defined = res.getIdentifier(f.getName().replace('_', '.'), t, "com.fenvavan");
                if (defined == 0) continue; // not (yet) in res/
                // The field is static, so no instance is needed to read it.
                int id = f.getInt(null);
                // Names the field and its hex value in any failure message.
                String where = r.getName() + "." + t + "." + f.getName() + "=0x" + Integer.toHexString(id);
                assertEquals(where, defined, id);
                assertEquals(where, t, res.getResourceTypeName(id));
                n++;
            }
        }
        return n;
    }
}
