package a3sstub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in part: the framing that the native-library stand-in (ShadowNativeA3sClient) and the
 * A3S server stand-in (A3sServer) use on their TCP link. It is this stand-in's own protocol, not
 * the real library's: each frame is a type byte, an int length and that many bytes.
 */
final class Wire {
    static final byte HELLO = 1;          // stream blob; answered with the authentication scheme
    static final byte AUTH_PASS = 2;      // password; answered 0 (accepted) or 1
    static final byte AUTH_USER_PASS = 3; // user name and password; answered 0 or 1
    static final byte EXECUTE = 4;        // command blob; answered with the reply bytes
    static final byte INFORM = 5;         // command blob; not answered
    static final byte STREAM = 6;         // stream kind (0 video, 1 audio, 2 data); answered 0 when offered
    static final byte REPLY = 7;          // server to client: the answer to the last request
    static final byte PUSH = 8;           // server to client: a data blob pushed on the data stream

    static final byte VIDEO = 0;
    static final byte AUDIO = 1;
    static final byte DATA = 2;

    private Wire() {
    }

    static void write(DataOutputStream out, byte type, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    /** Reads one frame: element 0 of the result holds the type, the rest the payload. */
    static byte[] read(DataInputStream in) throws IOException {
        byte type = in.readByte();
        int length = in.readInt();
        if (length < 0) throw new IOException("bad frame length " + length);
        byte[] frame = new byte[length + 1];
        frame[0] = type;
        in.readFully(frame, 1, length);
        return frame;
    }
}
