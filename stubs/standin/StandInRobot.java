/*
 * Serves a fixed table of rosbridge topics and services from its own public fields: setter
 * services only store their type, move and park services publish fixed /move_state code sequences
 * before replying, and a timer publishes battery state every 200 ms from onStart until close.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the robot's rosbridge server, not the robot: a small rosbridge v2 server on
 * 127.0.0.1 that keeps a robot's state (lift, control, power lock, light, pose, charging, last
 * velocity) and answers the robot's topics and services from it, so that JRos can run without the
 * robot. Run as a program, it listens on the port of its first argument, 9090 by default.
 */
public class StandInRobot extends WebSocketServer
{
    public static final String VERSION = "stand-in robot 1.0";
    public static final String DATE = "2026-12-17";
    private static final Map<String, String> TOPICS = new LinkedHashMap<>();
    private static final Map<String, String> SERVICES = new LinkedHashMap<>();
    static {
        TOPICS.put("/ip_battery_state", "sensor_msgs/BatteryState");
        TOPICS.put("/cmd_ctrl", "std_msgs/Byte");
        TOPICS.put("/cmd_vel", "geometry_msgs/Twist");
        TOPICS.put("/move_state", "airface_drive_msgs/AutoMoveInfo");
        SERVICES.put("/set_lift", "airface_control_msgs/setmode");
        SERVICES.put("/auto_parking", "airface_drive_msgs/autopark");
        SERVICES.put("/switch_control", "airface_control_msgs/ControlSwitch");
        SERVICES.put("/auto_moving", "airface_drive_msgs/automove");
        SERVICES.put("/set_power_lock", "airface_control_msgs/setmode");
        SERVICES.put("/trans_file", "airface_control_msgs/TransferFile");
        SERVICES.put("/exec_file", "airface_control_msgs/CommandFile");
        SERVICES.put("/airface_driver/get_tf_pose", "airface_drive_msgs/getpose");
        SERVICES.put("/query_version", "airface_control_msgs/QueryVersion");
        SERVICES.put("/set_light", "airface_control_msgs/setmode");
        SERVICES.put("/get_light", "airface_control_msgs/getInfo");
    }

    private final Gson gson = new Gson();
    private final Timer battery = new Timer(true);
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private int seq;
    /** The folder that /trans_file writes to. */
    public final Path folder;
    public volatile short lift, control, lock, light;
    public volatile double x, y, yaw, linearX, angularZ;
    public volatile boolean charging;

    public StandInRobot(int port) throws IOException
    {
        super(new InetSocketAddress("127.0.0.1", port));
        folder = Files.createTempDirectory("stand-in-robot");
    }

    public static void main(String[] args) throws Exception
    {
        StandInRobot robot = new StandInRobot(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
        robot.open();
        System.out.println("Stand-in robot on ws://127.0.0.1:" + robot.getPort() + ", files in " + robot.folder);
    }

    /** Starts listening and returns once the port is open. */
    public void open() throws InterruptedException
    {
        start();
        started.await();
    }

    /** Stops the battery messages and closes every connection cleanly. */
    public void close() throws InterruptedException
    {
        battery.cancel();
        stop(1000);
    }

    /** Drops every connection without a close frame, as a robot that loses power does. */
    public void drop()
    {
        for (WebSocket conn : getConnections()) {
            conn.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
        }
    }

    @Override
    public void onStart()
    {
        battery.schedule(new TimerTask() {
            @Override
            public void run() {
                publishBattery();
            }
        }, 0, 200);
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake)
    {
        subscriptions.put(conn, ConcurrentHashMap.newKeySet());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote)
    {
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex)
    {
        ex.printStackTrace();
        if (conn == null) {
            started.countDown();
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text)
    {
        JsonObject message = gson.fromJson(text, JsonObject.class);
        // Only call_service, subscribe and publish are acted on; unsubscribe and any other op are
        // ignored, so a subscription lasts until its connection closes, whereas rosbridge v2
        // removes it on unsubscribe.
        String op = message.get("op").getAsString();
        if ("call_service".equals(op)) {
            send(conn, respond(message).toString());
        }
        else if ("subscribe".equals(op)) {
            // Subscribe options such as throttle_rate and queue_length are not read here, while
            // rosbridge applies them.
            subscriptions.get(conn).add(message.get("topic").getAsString());
        }
        else if ("publish".equals(op)) {
            String topic = message.get("topic").getAsString();
            JsonObject msg = message.getAsJsonObject("msg");
            if ("/cmd_vel".equals(topic)) {
                linearX = msg.getAsJsonObject("linear").get("x").getAsDouble();
                angularZ = msg.getAsJsonObject("angular").get("z").getAsDouble();
            }
            publish(topic, msg);
        }
    }

    private JsonObject respond(JsonObject call)
    {
        String service = call.get("service").getAsString();
        JsonObject response = new JsonObject();
        response.addProperty("op", "service_response");
        response.add("id", call.get("id"));
        response.addProperty("service", service);
        try {
            response.add("values", answer(service, call.has("args") ? call.getAsJsonObject("args") : new JsonObject()));
            response.addProperty("result", true);
        } catch (Exception ex) {
            response.addProperty("values", ex.toString());
            response.addProperty("result", false);
        }
        return response;
    }

    // Services that only change the state answer result true; the others return their own values.
    private JsonObject answer(String service, JsonObject args) throws Exception
    {
        JsonObject values = new JsonObject();
        switch (service) {
            case "/rosapi/topics":
                values.add("topics", gson.toJsonTree(TOPICS.keySet()));
                values.add("types", gson.toJsonTree(TOPICS.values()));
                return values;
            case "/rosapi/services":
                values.add("services", gson.toJsonTree(SERVICES.keySet()));
                return values;
            case "/rosapi/topic_type":
                values.addProperty("type", TOPICS.getOrDefault(args.get("topic").getAsString(), ""));
                return values;
            case "/rosapi/service_type":
                values.addProperty("type", SERVICES.getOrDefault(args.get("service").getAsString(), ""));
                return values;
            case "/get_light":
                values.addProperty("status", light);
                return values;
            case "/query_version":
                values.addProperty("version", VERSION);
                values.addProperty("date", DATE);
                return values;
            case "/trans_file":
                String data = args.get("data").getAsString();
                Path path = folder.resolve(Paths.get(args.get("filename").getAsString()).getFileName());
                try {
                    Files.write(path, data.getBytes(StandardCharsets.UTF_8));
                    values.addProperty("result", data.length() == args.get("size").getAsLong());
                } catch (IOException ex) {
                    values.addProperty("result", false);
                }
                values.addProperty("path", path.toString());
                return values;
            case "/exec_file":
                Process process = new ProcessBuilder("sh", "-c", args.get("cmd").getAsString()).redirectErrorStream(true).start();
                String output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
                        .lines().collect(Collectors.joining("\n"));
                values.addProperty("result", process.waitFor() == 0);
                values.addProperty("msg", output);
                return values;
            case "/set_lift":
                lift = args.get("type").getAsShort();
                break;
            case "/switch_control":
                control = args.get("type").getAsShort();
                if (control == 103) {
                    x = 0;
                    y = 0;
                    yaw = 0;
                }
                break;
            case "/set_power_lock":
                lock = args.get("type").getAsShort();
                break;
            case "/set_light":
                light = args.get("type").getAsShort();
                break;
            case "/airface_driver/get_tf_pose":
                values.addProperty("x", x);
                values.addProperty("y", y);
                values.addProperty("yaw", yaw);
                break;
            case "/auto_moving":
                values.addProperty("msg", autoMove(args.get("type").getAsShort(), args));
                break;
            case "/auto_parking":
                values.addProperty("msg", autoPark(args.get("type").getAsShort()));
                break;
            default:
                throw new IllegalArgumentException("Service " + service + " does not exist");
        }
        values.addProperty("result", true);
        return values;
    }

    private String autoMove(short type, JsonObject args)
    {
        if (type == 0) {
            publishMoveState("30");
            return "navigation stopped";
        }
        if (type == 1) {
            publishMoveState("31");
            x = args.get("x").getAsDouble();
            y = args.get("y").getAsDouble();
            yaw = args.get("theta").getAsDouble();
            publishMoveState("999");
            return "navigation arrived";
        }
        publishMoveState("80");
        return "navigation cancelled";
    }

    private String autoPark(short type)
    {
        if (type == 1) {
            publishMoveState("50031");
            charging = true;
            publishMoveState("50060");
            return "parked, charging";
        }
        charging = false;
        publishMoveState("50062");
        return "parking stopped";
    }

    private void publishMoveState(String code)
    {
        JsonObject msg = new JsonObject();
        msg.addProperty("eid", "stand-in");
        msg.addProperty("code", code);
        publish("/move_state", msg);
    }

    private synchronized void publishBattery()
    {
        long now = System.currentTimeMillis();
        JsonObject stamp = new JsonObject();
        stamp.addProperty("secs", now / 1000);
        stamp.addProperty("nsecs", now % 1000 * 1000000);
        JsonObject header = new JsonObject();
        header.addProperty("seq", seq++);
        header.add("stamp", stamp);
        header.addProperty("frame_id", "battery");
        JsonObject msg = new JsonObject();
        msg.add("header", header);
        msg.addProperty("percentage", 0.8);
        msg.addProperty("power_supply_status", charging ? 1 : 0);
        msg.addProperty("power_supply_health", lock);
        msg.addProperty("power_supply_technology", 0);
        msg.addProperty("present", true);
        publish("/ip_battery_state", msg);
    }

    // Sends a publish to every connection subscribed to the topic, the sender included.
    private void publish(String topic, JsonElement msg)
    {
        JsonObject message = new JsonObject();
        message.addProperty("op", "publish");
        message.addProperty("topic", topic);
        message.add("msg", msg);
        for (Map.Entry<WebSocket, Set<String>> subscription : subscriptions.entrySet()) {
            if (subscription.getValue().contains(topic)) {
                send(subscription.getKey(), message.toString());
            }
        }
    }

    // Java-WebSocket's selector thread can set a connection back to read-only just after this
    // thread queued a frame on it (WebSocketServer.doWrite against onWriteDemand), and the frame
    // then waits for the next event on that connection; so the write is asked for again until the
    // connection's queue is empty.
    private void send(WebSocket conn, String text)
    {
        try {
            conn.send(text);
            while (conn.isOpen() && conn.hasBufferedData()) {
                Thread.sleep(1);
                onWriteDemand(conn);
            }
        } catch (WebsocketNotConnectedException | InterruptedException closed) {
            // the connection closed, or the stand-in stops
        }
    }
}
