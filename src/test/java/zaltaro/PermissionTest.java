/*
 * Exercises Permission on its own, with no app running: named permissions and flag updates, the
 * admin password and the user password.
 */
package zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PermissionTest {
    @Test
    public void namedPermissionsSetTheirFlagsAndUpdatesSetOrClearThem() {
        Permission permission = new Permission();
        // The three names in the text set exactly their three flags.
        permission.permissionInit("fly, walk and settings");
        assertEquals(Permission.PERMISSION_FLY | Permission.PERMISSION_WALK | Permission.PERMISSION_SETTINGS,
                permission.getPermissionFlags());
        assertEquals(1, permission.permissionsCheck(Permission.PERMISSION_WALK));
        assertEquals(0, permission.permissionsCheck(Permission.PERMISSION_TRAVEL));
        // An update value of 0 clears the flag, and any other value, here 5, sets it.
        permission.permissionsUpdate(Permission.PERMISSION_WALK, 0);
        permission.permissionsUpdate(Permission.PERMISSION_TRAVEL, 5);
        assertEquals(0, permission.permissionsCheck(Permission.PERMISSION_WALK));
        assertEquals(1, permission.permissionsCheck(Permission.PERMISSION_TRAVEL));
    }

    @Test
    public void theAdminPasswordMakesAnAdminWhoPassesEveryCheck() {
        Permission permission = new Permission();
        // No admin password is set yet, so no attempt makes an admin.
        assertEquals(0, permission.permissionsUpdateAdminPassword(""));
        permission.setAdminPassword("root");
        assertEquals(0, permission.permissionsUpdateAdminPassword("guess"));
        assertEquals(1, permission.permissionsUpdateAdminPassword("root"));
        assertTrue(permission.adminCheck());
        // An admin passes a check for a permission never granted, and the user password check with
        // any text.
        assertEquals(1, permission.permissionsCheck(Permission.PERMISSION_VISIBILITY));
        assertEquals(1, permission.permissionsCheckPassword("anything"));
        permission.permissionsClearAdminPassword();
        assertFalse(permission.adminCheck());
        // Clearing drops admin status but keeps the stored admin password.
        assertEquals("root", permission.getAdminPassword());
    }

    @Test
    public void aUserPasswordMustBeSetAndMatch() {
        Permission permission = new Permission();
        // Before any user password is set, the check fails.
        assertEquals(0, permission.permissionsCheckPassword(""));
        permission.permissionsUpdatePassword("pw");
        // Matching is case-sensitive: PW does not match pw.
        assertEquals(0, permission.permissionsCheckPassword("PW"));
        assertEquals(1, permission.permissionsCheckPassword("pw"));
    }
}
