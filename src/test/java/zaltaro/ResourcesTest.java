/*
 * Walks every nested class of R by reflection and looks up each field's id in the packaged
 * resources, so an id that points to a different name, type or package fails. The final count pins
 * the number of fields, so adding or removing a resource also fails the test until the count is
 * updated.
 */
package zaltaro;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belsato.client.R;

/** Every id written in R.java names a packaged resource of its type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyFieldOfRResolvesToItsResource() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // The fields of R's nested classes are static, so no instance is needed to read
                // them.
                int id = field.getInt(null);
                assertEquals(field.getName(), resources.getResourceEntryName(id));
                assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
                assertEquals("belsato.client", resources.getResourcePackageName(id));
                checked++;
            }
        }
        assertEquals(384, checked);
    }
}
