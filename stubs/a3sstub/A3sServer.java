/*
 * The constructor loads the project properties once, opens a loopback socket and starts a daemon
 * accept loop that gives each connection its own daemon session thread. serve reads Wire frames in
 * a loop and dispatches on the type byte, keeping a per-session authenticated flag; an EXECUTE or
 * INFORM frame without it, or an unknown type, ends the session. All project values come from the
 * loaded properties through text, flag, number and entries, trimmed, with an empty value meaning
 * the key is absent, and projectInfo picks the layout of its details and permissions sections from
 * the section versions the client asks for. The log and clients lists are shared by all sessions
 * and guarded by their own locks, while traffic and environment start from the file and are
 * flipped by TOGGLE commands from any session. A session's output stream stays in clients until
 * its loop ends, so push and close reach every open session.
 */
package a3sstub;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import zaltaro.A3sBlob;
import zaltaro.Permission;
import zaltaro.Utils;

/**
 * Stand-in for an A3S server: it serves one project, read from a project description file (a
 * properties file; stubs/sample/project.properties is the sample), on a loopback port. It answers
 * the connection with its authentication scheme, checks the password, answers
 * UCW_COMMAND_GET_PROJECT_INFO in the layout MainActivity.parseProjectInfo reads, offers the
 * streams the project has, logs every command sent by inform as one readable line and answers
 * with the notification a real server sends back. It streams no video: the renderer is not rebuilt.
 */
public class A3sServer implements Closeable {
    public static final int DEFAULT_PORT = 7000;

    private final Properties project = new Properties();
    private final File projectFile;
    private final ServerSocket serverSocket;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<DataOutputStream> clients = Collections.synchronizedList(new ArrayList<>());
    private boolean traffic;
    private boolean environment;

    /** Serves the project of projectFile on 127.0.0.1:port; port 0 takes a free one. */
    public A3sServer(int port, File projectFile) throws IOException {
        this.projectFile = projectFile;
        try (Reader reader = new InputStreamReader(new FileInputStream(projectFile), StandardCharsets.UTF_8)) {
            project.load(reader);
        }
        traffic = flag("traffic");
        environment = flag("environment");
        serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "a3s-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The commands received so far, one readable line each. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        synchronized (clients) {
            for (DataOutputStream out : clients) out.close();
        }
    }

    /** Pushes a notification (extension, code, payload) to every connected client. */
    public void push(String extension, int code, byte[] payload) throws IOException {
        synchronized (clients) {
            for (DataOutputStream out : clients) Wire.write(out, Wire.PUSH, notification(extension, code, payload));
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "a3s-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private String text(String key) {
        return project.getProperty(key, "").trim();
    }

    private boolean flag(String key) {
        return text(key).equals("1") || text(key).equalsIgnoreCase("true");
    }

    private int number(String key, int otherwise) {
        return text(key).isEmpty() ? otherwise : Integer.parseInt(text(key));
    }

    /** The entries of a list key, separated by '|'; the fields of an entry by ':'. */
    private List<String[]> entries(String key) {
        List<String[]> result = new ArrayList<>();
        for (String entry : text(key).split("\\|")) {
            if (!entry.trim().isEmpty()) result.add(entry.trim().split(":"));
        }
        return result;
    }

    private void serve(Socket socket) {
        boolean authenticated = text("password").isEmpty() && text("user").isEmpty();
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            clients.add(out);
            while (true) {
                byte[] frame = Wire.read(in);
                String body = new String(frame, 1, frame.length - 1, StandardCharsets.UTF_8);
                A3sBlob blob = new A3sBlob(java.util.Arrays.copyOfRange(frame, 1, frame.length));
                switch (frame[0]) {
                    case Wire.HELLO:
                        reply(out, !text("user").isEmpty() ? 2 : !text("password").isEmpty() ? 1 : 0);
                        break;
                    case Wire.AUTH_PASS:
                        authenticated = text("user").isEmpty() && body.equals(text("password"));
                        reply(out, authenticated ? 0 : 1);
                        break;
                    case Wire.AUTH_USER_PASS:
                        authenticated = body.equals(text("user") + "\n" + text("password"));
                        reply(out, authenticated ? 0 : 1);
                        break;
                    case Wire.STREAM:
                        String stream = new String[] {"video", "audio", "data"}[frame[1]];
                        reply(out, authenticated && flag(stream) && !text("refuse").contains(stream) ? 0 : 1);
                        break;
                    case Wire.EXECUTE:
                        if (!authenticated) return;
                        Wire.write(out, Wire.REPLY, execute(blob));
                        break;
                    case Wire.INFORM:
                        if (!authenticated) return;
                        inform(out, blob);
                        break;
                    default:
                        return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client closed the link, or sent what this server does not read
        } finally {
            if (out != null) clients.remove(out);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void reply(DataOutputStream out, int status) throws IOException {
        Wire.write(out, Wire.REPLY, new byte[] {(byte) status});
    }

    private static byte[] notification(String extension, int code, byte[] payload) throws IOException {
        A3sBlob blob = new A3sBlob(A3sBlob.A3S_BLOB_NO_EXTENSION);
        blob.StringPack(extension);
        blob.WriteByte((byte) code);
        blob.WriteInt(payload.length);
        for (byte b : payload) blob.WriteByte(b);
        return blob.GetBytes();
    }

    private static byte[] intPayload(int value) throws IOException {
        A3sBlob blob = new A3sBlob(A3sBlob.A3S_BLOB_NO_EXTENSION);
        blob.WriteInt(value);
        return blob.GetBytes();
    }

    private void notify(DataOutputStream out, int code, byte[] payload) throws IOException {
        Wire.write(out, Wire.PUSH, notification("belsato", code, payload));
    }

    /** Answers a command sent by execute: only the project information is served. */
    private byte[] execute(A3sBlob blob) throws IOException {
        blob.StringUnpack(); // extension
        blob.ReadByte();     // type
        byte command = blob.ReadByte();
        if (command != Utils.UCW_COMMAND_GET_PROJECT_INFO) {
            log.add("COMMAND " + (command & 0xFF));
            return new byte[] {1};
        }
        int count = blob.ReadShort();
        int[] versions = new int[32];
        for (int i = 0; i < count; i++) {
            int section = blob.ReadByte();
            versions[section] = blob.ReadByte();
        }
        log.add("GET_PROJECT_INFO");
        return projectInfo(versions);
    }

    private byte[] projectInfo(int[] versions) throws IOException {
        String[] version = (text("version").isEmpty() ? "5.0" : text("version")).split("\\.");
        int major = Integer.parseInt(version[0]);
        A3sBlob info = new A3sBlob(A3sBlob.A3S_BLOB_NO_EXTENSION);
        info.WriteByte((byte) 0); // result: done
        if (major < 4) {
            info.WriteByte((byte) 1);  // servers 2.x and 3.x answer in their old layout
            return info.GetBytes();
        } else if (major == 4) {
            info.WriteByte((byte) -1); // so does a 4.0 server
            return info.GetBytes();
        }
        info.WriteByte((byte) 0);
        // version
        info.WriteByte((byte) 1);
        info.WriteShort((short) major);
        info.WriteShort((short) (version.length > 1 ? Integer.parseInt(version[1]) : 0));
        // streams
        info.WriteByte((byte) 1);
        info.WriteByte((byte) (flag("video") ? 1 : 0));
        info.WriteByte((byte) (flag("audio") ? 1 : 0));
        info.WriteByte((byte) (flag("data") ? 1 : 0));
        // control scheme
        info.WriteByte((byte) 1);
        info.WriteByte((byte) number("control", 1));
        // details
        int detailsVersion = versions[Utils.UCW_PROJECTINFO_DETAILS] == 2 ? 2 : 1;
        info.WriteByte((byte) detailsVersion);
        info.StringPack(text("title"));
        info.StringPack(text("description"));
        info.StringPack(text("copyright"));
        byte[] image = new byte[0];
        if (!text("image").isEmpty()) image = Files.readAllBytes(new File(projectFile.getParentFile(), text("image")).toPath());
        info.WriteBinary(image);
        if (detailsVersion == 2) info.WriteByte((byte) (flag("saving") ? 1 : 0));
        // simulation status
        info.WriteByte((byte) 1);
        info.WriteChar((char) number("navigation", Utils.UCW_NOTIFY_NAVIGATION_FREE));
        info.WriteChar((char) (traffic ? 1 : 0));
        info.WriteChar((char) (environment ? 1 : 0));
        // permissions, in the form asked for
        int permissions = versions[Utils.UCW_PROJECTINFO_PERMISSIONS];
        int permissionsVersion = permissions >= 1 && permissions <= 3 ? permissions : 1;
        Permission permission = new Permission();
        permission.permissionInit(text("permissions"));
        info.WriteByte((byte) permissionsVersion);
        info.WriteShort((short) permission.getPermissionFlags());
        if (permissionsVersion == 1) {
            info.StringPack(text("adminPassword"));
        } else if (permissionsVersion == 2) {
            info.WriteByte((byte) 0);
            info.WriteByte((byte) 0);
            info.WriteByte((byte) 0);
        }
        // cameras
        info.WriteByte((byte) 1);
        List<String[]> cameras = entries("cameras");
        info.WriteInt(cameras.size());
        for (String[] camera : cameras) info.StringPack(camera[0]);
        // roads: name:index:length:speed:altitude:offroad
        info.WriteByte((byte) 1);
        List<String[]> roads = entries("roads");
        info.WriteInt(roads.size());
        for (String[] road : roads) {
            info.StringPack(road[0]);
            info.WriteInt(Integer.parseInt(road[1]));
            info.WriteFloat(Float.parseFloat(road[2]));
            info.WriteFloat(Float.parseFloat(road[3]));
            info.WriteFloat(Float.parseFloat(road[4]));
            info.WriteByte(Byte.parseByte(road[5]));
        }
        // vehicles: name:index
        info.WriteByte((byte) 1);
        List<String[]> vehicles = entries("vehicles");
        info.WriteInt(vehicles.size());
        for (String[] vehicle : vehicles) {
            info.StringPack(vehicle[0]);
            info.WriteInt(Integer.parseInt(vehicle[1]));
        }
        // fly paths: name:index:speed:altitude
        info.WriteByte((byte) 1);
        List<String[]> flyPaths = entries("flypaths");
        info.WriteInt(flyPaths.size());
        for (String[] flyPath : flyPaths) {
            info.StringPack(flyPath[0]);
            info.WriteInt(Integer.parseInt(flyPath[1]));
            info.WriteFloat(Float.parseFloat(flyPath[2]));
            info.WriteFloat(Float.parseFloat(flyPath[3]));
        }
        // scripts, then animations (name:index)
        info.WriteByte((byte) 2);
        List<String[]> scripts = entries("scripts");
        info.WriteInt(scripts.size());
        for (String[] script : scripts) info.StringPack(script[0]);
        List<String[]> animations = entries("animations");
        info.WriteInt(animations.size());
        for (String[] animation : animations) {
            info.StringPack(animation[0]);
            info.WriteInt(Integer.parseInt(animation[1]));
        }
        for (String key : new String[] {"scenarios", "contexts", "visibility"}) {
            info.WriteByte((byte) 1);
            List<String[]> names = entries(key);
            info.WriteInt(names.size());
            for (String[] name : names) info.StringPack(name[0]);
        }
        info.WriteInt(number("currentVisibility", 0));
        // coordinates: latitude origin, longitude origin, latitude end, longitude end
        info.WriteByte((byte) 1);
        for (String coordinate : text("coordinates").split(",")) info.WriteFloat(Float.parseFloat(coordinate.trim()));
        // conference
        info.WriteByte((byte) 1);
        info.WriteByte((byte) (flag("conference") ? 1 : 0));
        return info.GetBytes();
    }

    private static final String[] MOVES = {"MOVE_IN", "MOVE_OUT", "MOVE_UP", "MOVE_DOWN", "MOVE_LEFT",
            "MOVE_RIGHT", "LOOK_UP", "LOOK_DOWN", "LOOK_LEFT", "LOOK_RIGHT", "STOP_MOVEMENT"};

    /** Logs a command sent by inform and sends back what a real server notifies. */
    private void inform(DataOutputStream out, A3sBlob blob) throws IOException {
        blob.StringUnpack(); // extension
        blob.ReadByte();     // type
        int command = blob.ReadByte() & 0xFF;
        String line;
        switch (command) {
            case Utils.UCW_COMMAND_TAKE_CONTROL:
                line = "TAKE_CONTROL";
                notify(out, Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL, intPayload(number("controlTime", 60)));
                break;
            case Utils.UCW_COMMAND_LOSE_CONTROL:
                line = "LOSE_CONTROL";
                notify(out, Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL, new byte[0]);
                break;
            case Utils.UCW_COMMAND_START_TRAVEL:
                line = "START_TRAVEL " + blob.ReadInt();
                notify(out, Utils.UCW_NOTIFY_NAVIGATION_TRAVEL, new byte[0]);
                break;
            case Utils.UCW_COMMAND_START_FLY:
                line = "START_FLY " + blob.ReadInt();
                notify(out, Utils.UCW_NOTIFY_NAVIGATION_FLY, new byte[0]);
                break;
            case Utils.UCW_COMMAND_START_DRIVE:
                line = String.format(Locale.ROOT, "START_DRIVE offroad=%d road=%d direction=%d vehicle=%d",
                        blob.ReadByte(), blob.ReadInt(), blob.ReadByte(), blob.ReadInt());
                notify(out, Utils.UCW_NOTIFY_NAVIGATION_DRIVE, new byte[0]);
                break;
            case Utils.UCW_COMMAND_START_WALK:
                line = "START_WALK";
                notify(out, Utils.UCW_NOTIFY_NAVIGATION_WALK, new byte[0]);
                break;
            case Utils.UCW_COMMAND_EXECUTE_SCRIPT:
                line = "EXECUTE_SCRIPT " + blob.ReadInt();
                notify(out, Utils.UCW_NOTIFY_NAVIGATION_SCRIPT, new byte[0]);
                break;
            case Utils.UCW_COMMAND_START_ANIMATION:
                line = "START_ANIMATION " + blob.ReadInt();
                notify(out, Utils.UCW_NOTIFY_NAVIGATION_SCRIPT, new byte[0]);
                break;
            case Utils.UCW_COMMAND_FREE_MODE:
                line = "FREE_MODE";
                notify(out, Utils.UCW_NOTIFY_NAVIGATION_FREE, new byte[0]);
                break;
            case Utils.UCW_COMMAND_TOGGLE_TRAFFIC:
                line = "TOGGLE_TRAFFIC";
                traffic = !traffic;
                notify(out, traffic ? Utils.UCW_NOTIFY_TRAFFIC_STARTED : Utils.UCW_NOTIFY_TRAFFIC_STOPPED, new byte[0]);
                break;
            case Utils.UCW_COMMAND_TOGGLE_ENVIRONMENT:
                line = "TOGGLE_ENVIRONMENT";
                environment = !environment;
                notify(out, environment ? Utils.UCW_NOTIFY_ENVIRONMENT_STARTED : Utils.UCW_NOTIFY_ENVIRONMENT_STOPPED, new byte[0]);
                break;
            case Utils.UCW_COMMAND_CHANGE_VISIBILITY:
                int list = blob.ReadInt();
                line = "CHANGE_VISIBILITY " + list;
                notify(out, Utils.UCW_NOTIFY_VISIBILITY_CHANGED, intPayload(list));
                break;
            case Utils.UCW_COMMAND_CHANGE_CAMERA:
                line = "CHANGE_CAMERA " + blob.ReadInt();
                break;
            case Utils.UCW_COMMAND_CHANGE_CONTEXT:
                line = "CHANGE_CONTEXT " + blob.ReadInt();
                break;
            case Utils.UCW_COMMAND_CHANGE_SCENARIO:
                line = "CHANGE_SCENARIO " + blob.ReadInt();
                break;
            case Utils.UCW_COMMAND_JUMP_TO_CURRENT_POSITION:
                line = String.format(Locale.ROOT, "JUMP_TO_CURRENT_POSITION %.4f %.4f %.1f %.0f %.0f", blob.ReadFloat(),
                        blob.ReadFloat(), blob.ReadFloat(), blob.ReadFloat(), blob.ReadFloat());
                break;
            case Utils.UCW_COMMAND_JUMP:
                line = "JUMP " + blob.ReadShort() + " " + blob.ReadShort();
                break;
            case Utils.UCW_COMMAND_MOUSE_LEFT_UP:
                line = "MOUSE_LEFT_UP " + blob.ReadShort() + " " + blob.ReadShort();
                break;
            case Utils.UCW_COMMAND_MOUSE_LEFT_DOWN:
                line = "MOUSE_LEFT_DOWN " + blob.ReadShort() + " " + blob.ReadShort();
                break;
            case Utils.UCW_COMMAND_MOUSE_MOVE:
                line = "MOUSE_MOVE " + blob.ReadShort() + " " + blob.ReadShort();
                break;
            case Utils.UCW_COMMAND_STOP_COMMAND:
                StringBuilder actions = new StringBuilder("STOP_COMMAND");
                for (byte action : blob.ReadBinary()) actions.append(' ').append(action);
                line = actions.toString();
                break;
            case Utils.UCW_COMMAND_MOVEMODE_LOOK:
                line = "MOVEMODE_LOOK";
                break;
            case Utils.UCW_COMMAND_MOVEMODE_SPIN:
                line = "MOVEMODE_SPIN";
                break;
            case Utils.UCW_COMMAND_SPEED_UP:
                line = "SPEED_UP";
                break;
            case Utils.UCW_COMMAND_SPEED_DOWN:
                line = "SPEED_DOWN";
                break;
            default:
                line = command < MOVES.length ? MOVES[command] : "COMMAND " + command;
        }
        log.add(line);
        System.out.println("[A3S server] " + line);
    }
}
