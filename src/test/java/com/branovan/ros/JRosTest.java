/*
 * Drives JRos end to end over a real WebSocket. Each test gets a new StandInRobot on a free
 * loopback port, starts JRos with a short config and checks listener events, op_ results and the
 * robot's public fields. Listener callbacks are queued as strings such as update:40, and await and
 * eventually poll them with bounded waits, so a missing event fails the test instead of hanging
 * it. node() opens a second ROSBridgeClient that publishes or subscribes on the robot as another
 * node would.
 */
package com.branovan.ros;

import com.branovan.ros.message.AutoMoveInfo;
import com.branovan.ros.rosbridge.ROSBridgeClient;
import com.branovan.ros.rosbridge.ROSClient;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInRobot;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

/**
 * Runs JRos through JRos.getInstance().init(...) against the stand-in robot, started
 * in-process on a free port.
 */
public class JRosTest
{
    /**
     * The instance JRos.getInstance returns; tearDown releases it after every test, before the
     * robot closes.
     */
    private final JRos jros = JRos.getInstance();
    /**
     * Unbounded, so listener callbacks never block; entries read complete, error:msg,
     * disconnect:msg or update:progress.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final JRosInitListener listener = new JRosInitListener() {
        @Override
        public void onInitComplete() {
            events.add("complete");
        }

        @Override
        public void onError(String msg) {
            events.add("error:" + msg);
        }

        @Override
        public void onDisconnect(String msg) {
            events.add("disconnect:" + msg);
        }

        @Override
        public void onUpdate(int progress) {
            events.add("update:" + progress);
        }
    };
    private StandInRobot robot;
    private String uri;

    @Before
    public void setUp() throws Exception {
        int port;
        // Binding port 0 gets a free port from the OS; the try closes the socket again so
        // StandInRobot can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        uri = "ws://127.0.0.1:" + port;
        // Constructing does not listen yet; only open() does, so a test can start JRos while the
        // robot is still down.
        robot = new StandInRobot(port);
    }

    @After
    public void tearDown() throws Exception {
        // JRos is released first, so closing the robot does not start a reconnect.
        jros.release();
        robot.close();
    }

    private JRosConfig config() {
        // TIME_TOLERANCE of 500 is what batteryStateFillsTheRobotStateUntilItExpires waits past
        // with its 700 ms sleep.
        return new JRosConfig().addConfig("SOCKET_URI", uri).addConfig("TIMEOUT_SLEEP", 1).addConfig("TIME_TOLERANCE", 500);
    }

    private void start() throws Exception {
        // The robot listens before init, so the first connect attempt succeeds.
        robot.open();
        jros.init(config(), listener);
        await("complete");
    }

    // Waits for the listener's event, passing over the ones before it.
    private void await(String event) throws InterruptedException {
        // Non-matching events are skipped; poll gives null after 10 s with nothing queued, and
        // assertNotNull then fails. Awaiting complete over update:10 to update:100 and complete
        // skips the five updates.
        for (String next = events.poll(10, SECONDS); !event.equals(next); next = events.poll(10, SECONDS)) {
            assertNotNull("no " + event, next);
        }
    }

    private static void eventually(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 checks 50 ms apart, about 5 s in all, before assertTrue fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 100);
            Thread.sleep(50);
        }
    }

    // Another node on the robot, with its own connection to the bridge.
    private ROSBridgeClient node() throws InterruptedException {
        ROSBridgeClient node = new ROSBridgeClient(uri);
        // The listener ignores every event; assertTrue fails the test if the handshake does not
        // succeed.
        assertTrue(node.connect(new ROSClient.ConnectionStatusListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onDisconnect(boolean normal, String reason, int code) {
            }

            @Override
            public void onError(Exception ex) {
            }
        }));
        return node;
    }

    @Test
    public void initRetriesUntilTheRobotIsUpAndReportsProgress() throws Exception {
        // init starts while the robot is down, and the 1.5 s sleep lets its first attempts fail.
        jros.init(config(), listener);
        Thread.sleep(1500);
        robot.open();
        // The first six events must be exactly these, in order, so failed attempts before
        // robot.open may add no event of their own.
        for (String event : new String[]{"update:10", "update:40", "update:60", "update:80", "update:100", "complete"}) {
            assertEquals(event, events.poll(10, SECONDS));
        }
        assertTrue(jros.IsConnected());
        assertEquals(100, jros.getProgress());
        assertEquals("1.0.0", jros.getVersionName());
    }

    @Test
    public void nonNumericSettingsThrowAndInitCanBeCalledAgain() throws Exception {
        for (String key : new String[]{"TIME_TOLERANCE", "TIMEOUT_SLEEP", "RETRY_TOLERANCE"}) {
            // Each key set to soon must make init throw NumberFormatException at once; start()
            // then shows that a failed init still lets a later init complete.
            assertThrows(NumberFormatException.class, () -> jros.init(config().addConfig(key, "soon"), listener));
        }
        start();
    }

    @Test
    public void reconnectsAfterAnAbruptDropAndObserversKeepReceiving() throws Exception {
        start();
        BlockingQueue<String> moves = new LinkedBlockingQueue<>();
        jros.subscribe(new String[]{"navigation_stopped"}, (MoveStateObserver) moves::add);
        Thread.sleep(200); // a drop while the init thread is still ending clears the observers
        // drop closes every connection without a close frame, so JRos must report the disconnect,
        // then rerun init up to update:100 and complete.
        robot.drop();
        await("disconnect:socket disconnected,reconnecting...");
        await("update:100");
        await("complete");
        // Move type 0 makes the robot publish code 30 before it sends the service response on the
        // same connection, and ROSBridgeClient handles frames in order on one thread, so the test
        // expects navigation_stopped queued by the time the op returns and polls without waiting.
        assertTrue(jros.op_setAutoMove((short) 0, 0, 0, 0));
        assertEquals("navigation_stopped", moves.poll());
    }

    @Test
    public void releaseClosesWithoutReconnecting() throws Exception {
        // Released while the robot is down, each connect thread stops retrying, and an init at
        // once after a release does not wait on the thread that is still retrying.
        jros.init(config(), listener);
        // Released during the retries while the robot is still down; the second init is released
        // straight away too.
        await("update:10");
        jros.release();
        jros.init(config(), listener);
        jros.release();
        robot.open();
        // Long enough for any retrying thread to reach the now open robot; none may have
        // connected.
        Thread.sleep(2500);
        assertTrue(robot.getConnections().isEmpty());
        // Cleared so the final assertNull sees only events from here on.
        events.clear();
        jros.init(config(), listener);
        await("complete");
        jros.release();
        assertFalse(jros.IsConnected());
        // Connections close on the robot side asynchronously after release, hence the polling.
        eventually(() -> robot.getConnections().isEmpty());
        // A second release must neither reconnect within 500 ms nor report any event, not even a
        // disconnect.
        jros.release();
        Thread.sleep(500);
        assertTrue(robot.getConnections().isEmpty());
        assertNull(events.poll());
    }

    @Test
    public void batteryStateFillsTheRobotStateUntilItExpires() throws Exception {
        // Set before start, so every battery message already carries power_supply_status 1.
        robot.charging = true;
        start();
        long since = System.currentTimeMillis();
        // Read once; the checks below rely on JRos updating this same object in place.
        JRobotState state = jros.getRobotState();
        // stamp > since proves a battery message arrived after start; isLocked is false because
        // the robot sends its lock, 0 here, as power_supply_health.
        eventually(() -> state.stamp > since && state.isCharge && !state.isLocked);
        // The robot always sends percentage 0.8, which the state reports as 80.
        assertEquals(80, state.percentage);
        assertFalse(state.isUrgent);
        assertFalse(jros.isExpiredState());
        // close cancels the battery timer, and 700 ms exceeds TIME_TOLERANCE of 500, so the state
        // must count as expired.
        robot.close();
        Thread.sleep(700);
        assertTrue(jros.isExpiredState());
    }

    @Test
    public void moveStateEventsReachTheirObserversUntilUnsubscribed() throws Exception {
        start();
        BlockingQueue<String> moves = new LinkedBlockingQueue<>();
        MoveStateObserver observer = moves::add;
        String[] names = {"parking_started", "parking_success"};
        jros.subscribe(names, observer);
        // Park type 1 makes the robot publish 50031 and then 50060 before it replies, so both
        // events must be queued, in that order, when the op returns.
        assertTrue(jros.op_runParking((short) 1));
        assertEquals(Arrays.asList("parking_started", "parking_success"), new ArrayList<>(moves));
        moves.clear();
        assertTrue(jros.unsubscribe(names, observer));
        // An event name that was never subscribed makes unsubscribe return false.
        assertFalse(jros.unsubscribe(new String[]{"no_such_event"}, observer));
        assertTrue(jros.op_runParking((short) 1));
        assertTrue(moves.isEmpty());
    }

    @Test
    public void moveStateCodesMapToEventNames() throws Exception {
        start();
        BlockingQueue<String> moves = new LinkedBlockingQueue<>();
        jros.subscribe(new String[]{"parking_already_started", "parking_success", "parking_timeout", "parking_stopped",
                "parking_started", "navigation_started", "navigation_cancelled", "navigation_stopped",
                "navigation_arrived", "unknown_event"}, (MoveStateObserver) moves::add);
        // A second node advertises and publishes on /move_state; the robot forwards each publish
        // to every subscriber, JRos included.
        Topic<AutoMoveInfo> moveState = new Topic<>("/move_state", AutoMoveInfo.class, node());
        moveState.advertise();
        // Each five-digit code and its two-digit form map to the same event where both are listed,
        // such as 50060 and 60 to parking_success; 31 is navigation_started but 50031
        // parking_started, and an unlisted code such as 12345 gives unknown_event.
        String[][] codes = {{"50012", "parking_already_started"}, {"50060", "parking_success"}, {"60", "parking_success"},
                {"50061", "parking_timeout"}, {"61", "parking_timeout"}, {"50062", "parking_stopped"},
                {"31", "navigation_started"}, {"50031", "parking_started"}, {"80", "navigation_cancelled"},
                {"30", "navigation_stopped"}, {"999", "navigation_arrived"}, {"12345", "unknown_event"}};
        for (String[] code : codes) {
            AutoMoveInfo info = new AutoMoveInfo();
            info.code = code[0];
            moveState.publish(info);
            // The code is the assertion message, so a failure names the code that mapped wrongly.
            assertEquals(code[0], code[1], moves.poll(5, SECONDS));
        }
    }

    @Test
    public void commandMessagesReachUnknownCmdObserversUntilUnsubscribed() throws Exception {
        start();
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        CommandObserver observer = commands::add;
        jros.subscribe(new String[]{"unknown_cmd"}, observer);
        Topic<com.branovan.ros.message.Byte> cmdCtrl = new Topic<>("/cmd_ctrl", com.branovan.ros.message.Byte.class, node());
        cmdCtrl.advertise();
        // Bytes 1 and 2 on /cmd_ctrl are both expected to reach CommandObservers as unknown_cmd.
        cmdCtrl.publish(new com.branovan.ros.message.Byte((byte) 1));
        assertEquals("unknown_cmd", commands.poll(5, SECONDS));
        assertTrue(jros.unsubscribe(new String[]{"unknown_cmd"}, observer));
        BlockingQueue<String> later = new LinkedBlockingQueue<>();
        jros.subscribe(new String[]{"unknown_cmd"}, (CommandObserver) later::add);
        cmdCtrl.publish(new com.branovan.ros.message.Byte((byte) 2));
        // later has received the second byte before commands is checked, so an empty commands
        // proves the unsubscribed observer missed it.
        assertEquals("unknown_cmd", later.poll(5, SECONDS));
        assertTrue(commands.isEmpty());
    }

    @Test
    public void setLiftSetsTheLift() throws Exception {
        start();
        assertTrue(jros.op_setLift((short) 5));
        // The robot stores the type argument of /set_lift in lift.
        assertEquals(5, robot.lift);
    }

    @Test
    public void runParkingStopsCharging() throws Exception {
        robot.charging = true;
        start();
        // Park type 0 makes the robot clear charging.
        assertTrue(jros.op_runParking((short) 0));
        assertFalse(robot.charging);
    }

    @Test
    public void shutdownPublishesFEOnCmdCtrl() throws Exception {
        start();
        ROSBridgeClient node = node();
        BlockingQueue<com.branovan.ros.message.Byte> received = new LinkedBlockingQueue<>();
        new Topic<>("/cmd_ctrl", com.branovan.ros.message.Byte.class, node).subscribe(received::add);
        node.getTopics(); // a round trip, so the robot has the subscription
        jros.op_shutdown();
        // 0xFE cast to byte is -2, the value the other node must receive.
        assertEquals((byte) 0xFE, received.poll(5, SECONDS).data);
    }

    @Test
    public void switchControlSetsTheControl() throws Exception {
        start();
        assertTrue(jros.op_switchControl((short) 2));
        assertEquals(2, robot.control);
    }

    @Test
    public void initializePoseResetsThePose() throws Exception {
        start();
        robot.x = 1;
        robot.y = 2;
        robot.yaw = 3;
        assertTrue(jros.op_initializePose());
        // Control 103 is the value the robot treats as a pose reset, setting x, y and yaw to 0.
        assertEquals(103, robot.control);
        assertEquals(0, robot.x + robot.y + robot.yaw, 0);
    }

    @Test
    public void setAutoMoveMovesTheRobot() throws Exception {
        start();
        assertTrue(jros.op_setAutoMove((short) 1, 1.5, -2, 0.25));
        assertEquals(1.5, robot.x, 0);
        assertEquals(-2, robot.y, 0);
        assertEquals(0.25, robot.yaw, 0);
    }

    @Test
    public void setVelControlPublishesTheVelocity() throws Exception {
        start();
        assertTrue(jros.op_setVelControl(0.5f, -0.25f));
        // /cmd_vel is a publish with no reply, so the robot's fields change some time after the op
        // returns.
        eventually(() -> robot.linearX == 0.5 && robot.angularZ == -0.25);
    }

    @Test
    public void lightModeIsSetAndReadBack() throws Exception {
        start();
        // Stored through /set_light and read back through /get_light's status.
        assertTrue(jros.op_setLightup((short) 3));
        assertEquals(3, jros.op_getLightup());
    }

    @Test
    public void setPowerlockSetsTheLock() throws Exception {
        start();
        assertTrue(jros.op_setPowerlock((byte) 1));
        assertEquals(1, robot.lock);
    }

    @Test
    public void transFileWritesTheFile() throws Exception {
        start();
        // 11 is the length of "hello robot"; the robot answers result true only when size equals
        // the data length.
        assertTrue(jros.op_transFile("hello robot", "note.txt", 11));
        // The robot keeps only the last element of the filename and writes under its folder.
        assertEquals("hello robot", new String(Files.readAllBytes(robot.folder.resolve("note.txt")), StandardCharsets.UTF_8));
    }

    @Test
    public void execCmdReturnsTheOutput() throws Exception {
        start();
        // The robot runs the command with sh -c and joins the output lines with newlines, so the
        // trailing newline of echo is gone.
        CommandResult result = jros.op_ExecCmd("echo hello");
        assertTrue(result.result);
        assertEquals("hello", result.msg);
    }

    @Test
    public void getPoseReadsThePose() throws Exception {
        start();
        robot.x = 1.5;
        robot.y = -2;
        robot.yaw = 0.25;
        PoseResult pose = jros.op_GetPose();
        assertTrue(pose.result);
        assertEquals(1.5, pose.x, 0);
        assertEquals(-2, pose.y, 0);
        assertEquals(0.25, pose.yaw, 0);
    }

    @Test
    public void getHardwareVersionReadsTheVersion() throws Exception {
        start();
        // Read through /query_version, which the robot answers with VERSION.
        assertEquals(StandInRobot.VERSION, jros.op_GetHardwareVersion());
    }

    @Test
    public void opsAnswerNotReadyBeforeInitCompletes() throws Exception {
        // Before complete, each op must answer false, 0, null or an empty string instead of
        // throwing; op_shutdown returns nothing, so it is only checked not to throw.
        jros.init(config(), listener);
        await("update:10");
        assertFalse(jros.op_setLift((short) 1));
        assertFalse(jros.op_runParking((short) 1));
        jros.op_shutdown();
        assertFalse(jros.op_switchControl((short) 1));
        assertFalse(jros.op_initializePose());
        assertFalse(jros.op_setAutoMove((short) 1, 1, 1, 1));
        assertFalse(jros.op_setVelControl(1, 1));
        assertFalse(jros.op_setLightup((short) 1));
        assertEquals(0, jros.op_getLightup());
        assertFalse(jros.op_setPowerlock((byte) 1));
        assertFalse(jros.op_transFile("data", "file", 4));
        assertNull(jros.op_ExecCmd("true"));
        assertNull(jros.op_GetPose());
        assertEquals("", jros.op_GetHardwareVersion());
        // The robot is opened and complete awaited, so init finishes before tearDown.
        robot.open();
        await("complete");
    }
}
