package a3sstub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import zaltaro.NativeA3sClient;

/**
 * Stand-in for the native library a3snative: a Robolectric shadow of zaltaro.NativeA3sClient,
 * registered in robolectric.properties. It talks to an A3S server (here the stand-in A3sServer)
 * over TCP with the framing of Wire, and passes what the server pushes to
 * NativeA3sClient.DataCallback from its reader thread, as the library's network thread would.
 * Every open session ends with exactly one DisconnectCallback. The renderer (video display mode,
 * coordinate conversion, OpenGL calls) is a plain stand-in: the mode is kept, coordinates stay
 * unchanged and drawing does nothing. There is no licence logic: Init accepts nothing.
 */
@Implements(NativeA3sClient.class)
public class ShadowNativeA3sClient {
    public static final int MAJOR_VERSION = 5;
    public static final int MINOR_VERSION = 0;
    private static final byte[] CLOSED = new byte[0];

    private Socket socket;
    private DataOutputStream out;
    private BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private AtomicBoolean open = new AtomicBoolean(false);
    private int displayMode = 0;

    @Implementation
    protected int Init(String configFilePath) {
        NativeA3sClient.InitCallback();
        return -1; // no licence is accepted
    }

    @Implementation
    protected void UnInit() {
        Disconnect();
    }

    @Implementation
    protected int Connect(String ip, int port, byte[] stream) {
        Disconnect();
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), 5000);
            out = new DataOutputStream(s.getOutputStream());
        } catch (IOException | IllegalArgumentException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return -1;
        }
        socket = s;
        final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        replies = queue;
        final AtomicBoolean session = new AtomicBoolean(true);
        open = session;
        Thread reader = new Thread(() -> read(s, session, queue), "a3snative-reader");
        reader.setDaemon(true);
        reader.start();
        byte[] answer = request(Wire.HELLO, stream);
        return answer == null || answer.length == 0 ? -1 : answer[0];
    }

    private void read(Socket s, AtomicBoolean session, BlockingQueue<byte[]> queue) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] frame = Wire.read(in);
                byte[] payload = new byte[frame.length - 1];
                System.arraycopy(frame, 1, payload, 0, payload.length);
                if (frame[0] == Wire.REPLY) {
                    queue.add(payload);
                } else if (frame[0] == Wire.PUSH) {
                    NativeA3sClient.DataCallback(payload);
                }
            }
        } catch (IOException e) {
            // the link is gone: closed here by Disconnect, or by the server
        }
        queue.add(CLOSED);
        if (session.compareAndSet(true, false)) {
            close(s);
            NativeA3sClient.DisconnectCallback();
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** Sends one request and waits for its answer; null when the link is closed. */
    private byte[] request(byte type, byte[] payload) {
        if (!open.get() || !send(type, payload)) return null;
        try {
            byte[] answer = replies.poll(10, TimeUnit.SECONDS);
            return answer == null || answer == CLOSED ? null : answer;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private boolean send(byte type, byte[] payload) {
        try {
            Wire.write(out, type, payload);
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }

    private int status(byte type, byte[] payload) {
        byte[] answer = request(type, payload);
        return answer == null || answer.length == 0 ? -1 : answer[0];
    }

    @Implementation
    protected int Disconnect() {
        AtomicBoolean session = open;
        if (session.compareAndSet(true, false)) {
            close(socket);
            NativeA3sClient.DisconnectCallback();
        }
        return 0;
    }

    @Implementation
    protected int AuthenticatePass(String password) {
        return status(Wire.AUTH_PASS, password.getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected int AuthenticateUserPass(String username, String password) {
        return status(Wire.AUTH_USER_PASS, (username + "\n" + password).getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected int MajorVersion() {
        return MAJOR_VERSION;
    }

    @Implementation
    protected int MinorVersion() {
        return MINOR_VERSION;
    }

    @Implementation
    protected int ReceiveVideo() {
        return status(Wire.STREAM, new byte[] {Wire.VIDEO});
    }

    @Implementation
    protected int ReceiveAudio() {
        return status(Wire.STREAM, new byte[] {Wire.AUDIO});
    }

    @Implementation
    protected int ReceiveData() {
        return status(Wire.STREAM, new byte[] {Wire.DATA});
    }

    @Implementation
    protected int VideoDisplayMode(int mode) {
        displayMode = mode;
        return 0;
    }

    /** The display mode last set (0 fit, 1 zoom, 2 stretch). */
    public int getVideoDisplayMode() {
        return displayMode;
    }

    @Implementation
    protected int ConvertToServerCoordinateX(int x) {
        return x;
    }

    @Implementation
    protected int ConvertToServerCoordinateY(int y) {
        return y;
    }

    @Implementation
    protected int SendCommandInform(byte[] data, int count) {
        return open.get() && send(Wire.INFORM, data) ? 0 : -1;
    }

    @Implementation
    protected byte[] SendCommandExecute(byte[] data, int count) {
        return request(Wire.EXECUTE, data);
    }

    @Implementation
    protected static int OpenGLOnDraw() {
        return 0;
    }

    @Implementation
    protected static int OpenGLOnSurfaceChanged(int w, int h) {
        return 0;
    }

    @Implementation
    protected static int OpenGLOnSurfaceCreated() {
        return 0;
    }
}
