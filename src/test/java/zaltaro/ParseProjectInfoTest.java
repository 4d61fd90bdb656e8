/*
 * Calls MainActivity's private parseProjectInfo through reflection with a hand-built project info
 * blob and checks what it stores. Among the sections the parser reads is a status section with an
 * unknown version and no body. The values that come after it (the camera name, the permission
 * flags and the coordinates) show that parsing carried on past it.
 */
package zaltaro;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** MainActivity.parseProjectInfo counts a section of an unknown version and reads on. */
public class ParseProjectInfoTest extends AppTestBase {
    @Test
    public void aSectionOfAnUnknownVersionIsCountedAndTheRestIsRead() throws Exception {
        MainActivity main = (MainActivity) startApp(session());
        A3sBlob info = new A3sBlob(A3sBlob.A3S_BLOB_NO_EXTENSION);
        byte[] head = {1, 0, 5, 0, 1, /* streams */ 1, 1, 0, 1, /* control */ 1, 1};
        for (byte b : head) info.WriteByte(b);
        info.WriteByte((byte) 0);  // details: version 0, no body
        info.WriteByte((byte) 9);  // status: version 9, no body
        info.WriteByte((byte) 3);  // permissions
        // The permission flags value that getPermissionFlags is expected to return.
        info.WriteShort((short) 8);
        info.WriteByte((byte) 1);  // cameras
        info.WriteInt(1);
        info.StringPack("Gate");
        for (int section = 0; section < 3; section++) {
            info.WriteByte((byte) 1);  // roads, vehicles, fly paths
            info.WriteInt(0);
        }
        info.WriteByte((byte) 2);  // scripts and animations
        info.WriteInt(0);
        info.WriteInt(0);
        for (int section = 0; section < 3; section++) {
            info.WriteByte((byte) 1);  // scenarii, contexts, visibilities
            info.WriteInt(0);
        }
        info.WriteInt(0);
        info.WriteByte((byte) 1);  // coordinates
        // All four coordinates are 1.5, so reading back any one of them, here the longitude end,
        // shows that the coordinate section was reached.
        for (int i = 0; i < 4; i++) info.WriteFloat(1.5f);
        info.WriteByte((byte) 1);  // conference
        info.WriteByte((byte) 0);

        Method parse = MainActivity.class.getDeclaredMethod("parseProjectInfo", A3sBlob.class);
        parse.setAccessible(true);
        // A fresh blob over the written bytes is passed in, and the parser is expected to return 2
        // for it.
        assertEquals(2, parse.invoke(main, new A3sBlob(info.GetBytes())));
        ProjectInfo project = main.getProject();
        // The title comes from the session the app was started with, not from the blob.
        assertEquals(session(), project.getTitle());
        assertEquals("Gate", project.getCamera(0));
        assertEquals(8, main.getPermission().getPermissionFlags());
        assertEquals(1.5, project.getLongitudeEnd(), 1e-6);
    }
}
