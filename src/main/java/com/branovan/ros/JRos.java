/*
 * Keeps one shared client that connects to a robot through a ROSBridgeClient, prepares its topics
 * and services, and then offers blocking robot operations. init reads timing settings from
 * JRosConfig, stores the listener and calls startConnect, whose background thread retries connect
 * until it succeeds, waits for the needed topics and services to be listed, subscribes to the
 * battery, control and move-state topics, and reports progress 10, 40, 60, 80 and 100 to the
 * listener. Every op_ method acts only when progress is exactly 100; otherwise it does nothing and
 * returns false, 0, null or an empty string, by its return type. Control bytes and move-state
 * codes become event names that are passed to observers registered through subscribe. A disconnect
 * with code 1006 after setup has completed runs the same connect sequence again, and release stops
 * the retry loop and disconnects the client.
 */
package com.branovan.ros;

import com.branovan.ros.message.AutoMoveInfo;
import com.branovan.ros.message.BatteryState;
import com.branovan.ros.message.CommandFile.CommandFileRequest;
import com.branovan.ros.message.CommandFile.CommandFileResponse;
import com.branovan.ros.message.ControlSwitch.ControlSwitchRequest;
import com.branovan.ros.message.ControlSwitch.ControlSwitchResponse;
import com.branovan.ros.message.QueryVersion.QueryVersionRequest;
import com.branovan.ros.message.QueryVersion.QueryVersionResponse;
import com.branovan.ros.message.TransferFile.TransferFileRequest;
import com.branovan.ros.message.TransferFile.TransferFileResponse;
import com.branovan.ros.message.Twist;
import com.branovan.ros.message.automove.automoveRequest;
import com.branovan.ros.message.automove.automoveResponse;
import com.branovan.ros.message.autopark.autoparkRequest;
import com.branovan.ros.message.autopark.autoparkResponse;
import com.branovan.ros.message.getInfo.getInfoRequest;
import com.branovan.ros.message.getInfo.getInfoResponse;
import com.branovan.ros.message.getpose.getposeRequest;
import com.branovan.ros.message.getpose.getposeResponse;
import com.branovan.ros.message.setmode.setmodeRequest;
import com.branovan.ros.message.setmode.setmodeRespone;
import com.branovan.ros.rosbridge.MessageHandler;
import com.branovan.ros.rosbridge.ROSBridgeClient;
import com.branovan.ros.rosbridge.ROSClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton reached only through getInstance, since the constructor is private; most public
 * methods are synchronized on this one instance, so they run one at a time.
 */
public class JRos
{
    //初始化进度阶段
    public enum progress {
        //初始化
        INIT_START,INIT_CONNECTED,INIT_TOPIC,INIT_SERVICE,INIT_COMPLETE
    };

    /**
     * 1 from init until release, 0 otherwise; init refuses a second start while it is 1, and the
     * connect loop ends once it drops to 0.
     */
    private int running = 0;
    /**
     * Written only through setProgress; every op_ method treats exactly 100 as ready and any other
     * value as not ready.
     */
    private int progressValue = 0; //任务进度
    /**
     * Age in milliseconds beyond which isExpiredState reports the cached robot state as stale;
     * init replaces it with TIME_TOLERANCE.
     */
    private int time_tolerance = 1000;
    /**
     * Also the pause between polls in initTopics and initServices, and the pause after a
     * disconnect with code -1.
     */
    private int timeout_sleep = 3;  //延迟重连时间(秒)
    /**
     * Period of the timers that report a still-failing step to the listener; messages show it
     * divided by 1000, so 120000 prints as 120 seconds.
     */
    private int retry_tolerance = 120000;  //机器人连接重试时长(毫秒)
    /**
     * Thread running the current connect sequence; startConnect waits for a live one to end before
     * replacing it.
     */
    private Thread connectThread;
    private int connectCount = 0;  // raised each time startConnect waits for a live connect thread

    private static final Logger logger = LoggerFactory.getLogger(JRos.class);

    /**
     * Shared instance, created lazily on the first getInstance call.
     */
    private volatile static JRos instance;
    /**
     * Replaced on every connect attempt, so it holds the latest attempt's client; topics and
     * services are built on whichever client is current when initTopics and initServices run.
     */
    private ROSBridgeClient client;
    private JRosInitListener initlistener;
    /**
     * Built once in init and passed to every connect attempt, including reconnects started from
     * its own onDisconnect.
     */
    ROSClient.ConnectionStatusListener connect_listener;
    private JRosConfig config;
    /**
     * Updated in place by the battery subscription; getRobotState hands out this same object.
     */
    private JRobotState robotState = new JRobotState();
    /**
     * Set true only at INIT_COMPLETE and false in release; onDisconnect starts a reconnect only
     * while it is true.
     */
    private boolean isConnected = false;
    /**
     * Cleared at the start of each connect thread; initServices stops polling when it is true.
     */
    boolean retry_timeout = false;

    // 事件字典
    public Map<String, List<CommandObserver>> cmd_handler_map = new HashMap<String, List<CommandObserver>>();
    /**
     * Event name to its observers for move-state messages, locked the same way as cmd_handler_map.
     */
    public Map<String, List<MoveStateObserver>> move_handler_map = new HashMap<String, List<MoveStateObserver>>();

    /**
     * Built by initTopics on the current client; the battery and move-state topics are only
     * subscribed, while the control and velocity topics are also advertised so that messages can
     * be published on them.
     */
    private Topic<BatteryState> batteryTopic;
    private Topic<com.branovan.ros.message.Byte> cmdCtrlTopic;
    private Topic<AutoMoveInfo> moveStateTopic;
    private Topic<Twist> cmdVelTopic;


    /**
     * Built by initServices from configured names; the op_ methods call these with callBlocking,
     * so each op_ call waits for the reply.
     */
    private Service<setmodeRequest, setmodeRespone> lift_srv;           //升降杆
    private Service<autoparkRequest, autoparkResponse> parking_srv;     //泊车
    private Service<ControlSwitchRequest, ControlSwitchResponse> switch_srv; //控制总开关
    private Service<setmodeRequest, setmodeRespone> powerlock_srv;       //上下电
    private Service<automoveRequest, automoveResponse> automove_srv;     //自动行走
    private Service<CommandFileRequest, CommandFileResponse> exec_cmd_srv;    //执行脚本
    private Service<TransferFileRequest, TransferFileResponse> trans_file_srv;    //传输文件
    private Service<getposeRequest, getposeResponse> get_pose_srv;    //获取当前位置
    private Service<QueryVersionRequest, QueryVersionResponse> query_version_srv; //获取硬件版本
    private Service<setmodeRequest, setmodeRespone> set_light_srv; //设置灯光模式状态
    private Service<getInfoRequest, getInfoResponse> get_light_srv; //获取灯光模式

    private JRos() {
    }

    /**
     * Shares the instance lock with init, startConnect, connect and the other synchronized
     * methods, so it can wait while one of them runs.
     */
    public synchronized int getProgress() {
        return progressValue;
    }

    /**
     * Maps a stage to a fixed percentage and reports it; for example INIT_TOPIC sets 60 and calls
     * onUpdate(60). initlistener must already be set by init. Returns the new value.
     */
    public int setProgress(progress cur){
        switch (cur)
        {
            case INIT_START: progressValue = 10; break;
            case INIT_CONNECTED: progressValue = 40; break;
            case INIT_TOPIC: progressValue = 60; break;
            case INIT_SERVICE: progressValue = 80; break;
            // Only this stage marks the client connected, which op_ readiness and reconnect on
            // 1006 both depend on.
            case INIT_COMPLETE: progressValue = 100; isConnected = true;break;
            default: break;
        }
        initlistener.onUpdate(progressValue);
        return progressValue;
    }

    public boolean IsConnected()
    {
        return isConnected;
    }

    //获取版本信息
    public String getVersionName()
    {
        return "1.0.0";
    }

    /**
     * 取得JRos的單例实现类
     */
    public static synchronized JRos getInstance(){
        if (instance == null) {
            synchronized (JRos.class) {
                if (instance == null) {
                    instance = new JRos();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化。
     */
    public synchronized void init(JRosConfig config, JRosInitListener listener){
        logger.debug("JRos ====> init. Version: " +getVersionName());
        this.config = config;
        this.time_tolerance = Integer.parseInt(this.config.getConfig("TIME_TOLERANCE"));
        this.timeout_sleep = Integer.parseInt(this.config.getConfig("TIMEOUT_SLEEP"));
        this.retry_tolerance = Integer.parseInt(this.config.getConfig("RETRY_TOLERANCE"));

        if(running == 1){
            logger.error("JRos already running, ignore.");
            return;
        }
        // Set before startConnect so the connect thread's loop condition holds from its first
        // check.
        running = 1;

        this.initlistener = listener;
        this.connect_listener = new ROSClient.ConnectionStatusListener() {
            @Override
            public void onConnect() {
                logger.debug("JRos onConnect");
            }

            @Override
            public void onDisconnect(boolean normal, String reason, int code) {
                logger.debug("JRos onDisconnect:" + reason +" code:"+ code);
                // For code -1 this only pauses the calling thread for timeout_sleep seconds; no
                // reconnect is started from here.
                if(code == -1){
                    try {
                        TimeUnit.SECONDS.sleep(timeout_sleep);
                    } catch (InterruptedException e) {
                        logger.error("error occur when thread sleep",e);
                    }
                }
                else if(code == 1006 && isConnected){
                    initlistener.onDisconnect("socket disconnected,reconnecting...");
                    startConnect();//尝试重新连接
                }
            }

            @Override
            public void onError(Exception ex) {
                // Timeout and refused errors are matched by exact message text and logged without
                // a stack trace; any other exception is logged with it.
                if("Operation timed out".equals(ex.getMessage())){
                    logger.debug("JRos Connect Error:Operation timed out");
                }
                else if("Connection refused".equals(ex.getMessage())){
                    logger.error("JRos Connect Error:Connection refused");
                }
                else{
                    logger.error("JRos Connect Error:",ex);
                }
            }
        };
        startConnect();//尝试连接

    }


    /**
     * Starts a new background connect sequence, first waiting for any live one to stop; called
     * from init and from onDisconnect.
     */
    public synchronized void startConnect(){
        if(connectThread != null && connectThread.isAlive())
        {
            try{
                // Waits with no time limit for the previous connect thread to end. That thread
                // stops retrying once connectCount has moved on, and wait releases the lock that
                // it takes in connect. The handler maps are cleared only when such a thread was
                // still alive, so observers registered before it must subscribe again.
                connectCount++;
                while (connectThread.isAlive()) wait(100);
                cmd_handler_map.clear();
                move_handler_map.clear();
            }
            catch (InterruptedException ie) {
               logger.error("thread join error",ie);
            }
        }
        connectThread = new Thread() {
            // Snapshot of connectCount taken when the thread is built; comparing it with the field
            // on each pass tells the loop whether it is still the newest sequence.
            private final int count = connectCount;

            @Override
            public void run() {
                // Cleared for this run so that initServices keeps polling until every required
                // service is listed.
                retry_timeout = false;
                boolean connected = false;
                int retry = 0;
                // Fires first after retry_tolerance ms and then every retry_tolerance ms until
                // cancelled; with 120000 the listener gets an error every two minutes while
                // attempts keep failing. It only reports and does not stop or restart the loop.
                Timer timer = new Timer(); //此为java.util中的定时器类。
                timer.schedule(new TimerTask() {
                    @Override
                    public void run () {
                        initlistener.onError("Connect JRos failed in "+retry_tolerance/1000+" seconds, reconnecting...");
                    }
                }, retry_tolerance, retry_tolerance);
                setProgress(progress.INIT_START);
                // There is no delay and no retry limit between attempts. The loop ends once
                // connect returns true, after release, or when a later startConnect waits for it.
                while (!connected && running == 1 && count == connectCount){
                    logger.debug("JRos connecting...");
                    // Each attempt builds a new client and needs the instance lock, so it waits
                    // while another synchronized method holds it.
                    connected = connect(connect_listener);
                    retry++;
                    if(!connected  && !retry_timeout)   logger.debug("JRos tried "+ retry + " times");
                }
                // Cancelled however the loop ended: success, release or replacement by a newer
                // thread.
                timer.cancel();

                // Without a connection nothing else happens, and progress stays at 10.
                if(connected){
                    setProgress(progress.INIT_CONNECTED);
                    logger.debug("JROS Init initTopics");
                    // Same reporting timer around initTopics, whose polling has no time limit of
                    // its own.
                    timer = new Timer(); //此为java.util中的定时器类。
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run () {
                            initlistener.onError("initTopics failed in "+retry_tolerance/1000+" seconds, reconnecting...");
                        }
                    }, retry_tolerance, retry_tolerance);
                    initTopics();
                    timer.cancel();
                    setProgress(progress.INIT_TOPIC);

                    logger.debug("JROS Init initServices");
                    timer = new Timer(); //此为java.util中的定时器类。
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run () {
                            initlistener.onError("initServices failed in "+retry_tolerance/1000+" seconds, reconnecting...");
                        }
                    }, retry_tolerance, retry_tolerance);
                    initServices();
                    timer.cancel();
                    setProgress(progress.INIT_SERVICE);

                    // Subscriptions come after initTopics because each of these methods uses a
                    // topic field it fills; observers that registered earlier keep receiving
                    // events through the shared maps.
                    robotInfoCB();
                    cmdCtrlCB();
                    moveStateCB();

                    // Progress reaches 100 only here, which enables every op_ method and lets a
                    // later 1006 disconnect start a reconnect.
                    setProgress(progress.INIT_COMPLETE);
                    initlistener.onInitComplete();
                }

            }
        };
        connectThread.start();
    }

    /**
     * Stops the connect loop by clearing running, disconnects the current client and waits up to
     * 500 ms for the connect thread. client must already have been set by a connect attempt. A
     * second call while running is 0 only logs.
     */
    public synchronized void release()
    {
        logger.debug("JRos =====> release start");
        if(running == 0){
            logger.error("JRos already release, ignore.");
            return;
        }
        running = 0;
        // Cleared before disconnecting, so any later onDisconnect with code 1006 does not start a
        // reconnect.
        isConnected = false;
        client.disconnect();
        logger.debug("JRos ROSBridge stopped");

        try {
            // Bounded wait; release returns after 500 ms even if the connect thread has not ended.
            connectThread.join(500);
        }catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        logger.debug("JRos =====> release end");
    }

    /**
     * 连接Rosbridge
     * @param listener Callback object for connection status events
     */
    public synchronized boolean connect(ROSClient.ConnectionStatusListener listener) {
        try {
            client = new ROSBridgeClient(config.getConfig("SOCKET_URI"));
            return client.connect(listener);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 初始化Topic。
     */
    private synchronized int initTopics(){
        boolean _Initialized = false;
        int retry = 0;
        while(!_Initialized)
        {
            try {
                List<String> topics = Arrays.asList(client.getTopics());
                if (topics.contains(config.getConfig("TOPIC_ROBOT_STATE")) &&
                        topics.contains(config.getConfig("TOPIC_CMD_CTRL")) &&
                        topics.contains(config.getConfig("TOPIC_CMD_VEL")) &&
                        topics.contains(config.getConfig("TOPIC_MOVE_STATE"))) {
                    _Initialized = true;
                }
                else{
                    TimeUnit.SECONDS.sleep(timeout_sleep);
                    retry++;
                }
            }catch (InterruptedException e) {
                logger.error("initTopics error",e);
            }
        }
        batteryTopic = new Topic<>(config.getConfig("TOPIC_ROBOT_STATE"), BatteryState.class, client);
        try {
            batteryTopic.verify();
        }
        catch (RuntimeException re){
            logger.info("batteryTopic RuntimeException");
        }
        catch (InterruptedException e){
            logger.error("batteryTopic InterruptedException!",e);
        }
        cmdCtrlTopic = new Topic<>(config.getConfig("TOPIC_CMD_CTRL"), com.branovan.ros.message.Byte.class, client);
        try {
            cmdCtrlTopic.verify();
            // Reached only if verify did not throw, because an exception from verify skips
            // advertise.
            cmdCtrlTopic.advertise();
        }
        catch (RuntimeException re){
            logger.info("cmdCtrlTopic RuntimeException");
        }
        catch (InterruptedException e){
            logger.error("cmdCtrlTopic InterruptedException!",e);
        }

        cmdVelTopic = new Topic<>(config.getConfig("TOPIC_CMD_VEL"), Twist.class, client);
        try {
            cmdVelTopic.verify();
            cmdVelTopic.advertise();
        }
        catch (RuntimeException re){
            logger.info("cmdVelTopic RuntimeException");
        }
        catch (InterruptedException e){
            logger.error("cmdVelTopic InterruptedException!",e);
        }

        moveStateTopic = new Topic<>(config.getConfig("TOPIC_MOVE_STATE"), AutoMoveInfo.class, client);
        try {
            moveStateTopic.verify();
        }
        catch (RuntimeException re){
            logger.info("moveStateTopic RuntimeException");
        }
        catch (InterruptedException e){
            logger.error("moveStateTopic InterruptedException!",e);
        }
        return 1;
    }

    /**
     * 初始化Service。
     */
    private synchronized int initServices(){
        boolean _Initialized = false;
        int retry = 0;
        while(!_Initialized && !retry_timeout)
        {
            try {
                List<String> services = Arrays.asList(client.getServices());
                if (services.contains(config.getConfig("SERVICE_LIFT")) &&
                        services.contains(config.getConfig("AUTO_PARKING")) &&
                        services.contains(config.getConfig("SWITCH_CONTROL")) &&
                        services.contains(config.getConfig("AUTO_MOVE")) &&
                        services.contains(config.getConfig("TRANS_FILE")) &&
                        services.contains(config.getConfig("EXEC_FILE")) &&
                        services.contains(config.getConfig("POWER_LOCK")) &&
                        services.contains(config.getConfig("QUERY_VERSION")) &&
                        services.contains(config.getConfig("GET_POSE"))){
                    _Initialized = true;
                }
                else{
                    TimeUnit.SECONDS.sleep(timeout_sleep);
                    retry++;
                }
            }catch (InterruptedException e) {
                logger.error("initServices error",e);
            }
        }

        // Each service is built and verified in its own try, so one failure leaves the rest
        // usable.
        lift_srv = new Service<>(config.getConfig("SERVICE_LIFT"),setmodeRequest.class,setmodeRespone.class, client);
        try {
            lift_srv.verify();
        }catch (Exception e) {
            logger.warn("lift_srv error msg:"+ e.getMessage());
        }

        parking_srv = new Service<>(config.getConfig("AUTO_PARKING"),autoparkRequest.class, autoparkResponse.class, client);
        try {
            parking_srv.verify();
        }catch (Exception e) {
            logger.warn("parking_srv error msg:"+ e.getMessage());
        }

        switch_srv = new Service<>(config.getConfig("SWITCH_CONTROL"),ControlSwitchRequest.class, ControlSwitchResponse.class, client);
        try {
            switch_srv.verify();
        }catch (Exception e) {
            logger.warn("switch_srv error msg:"+ e.getMessage());
        }

        automove_srv = new Service<>(config.getConfig("AUTO_MOVE"),automoveRequest.class, automoveResponse.class, client);
        try {
            automove_srv.verify();
        }catch (Exception e) {
            logger.warn("automove_srv error msg:"+ e.getMessage());
        }

        powerlock_srv = new Service<>(config.getConfig("POWER_LOCK"),setmodeRequest.class, setmodeRespone.class, client);
        try {
            powerlock_srv.verify();
        }catch (Exception e) {
            logger.warn("powerlock_srv error msg:"+ e.getMessage());
        }

        trans_file_srv = new Service<>(config.getConfig("TRANS_FILE"),TransferFileRequest.class, TransferFileResponse.class, client);
        try {
            trans_file_srv.verify();
        }catch (Exception e) {
            logger.warn("trans_file_srv error msg:"+ e.getMessage());
        }

        exec_cmd_srv = new Service<>(config.getConfig("EXEC_FILE"),CommandFileRequest.class, CommandFileResponse.class, client);
        try {
            exec_cmd_srv.verify();
        }catch (Exception e) {
            logger.warn("exec_cmd_srv error msg:"+ e.getMessage());
        }

        get_pose_srv = new Service<>(config.getConfig("GET_POSE"),getposeRequest.class, getposeResponse.class, client);
        try {
            get_pose_srv.verify();
        }catch (Exception e) {
            logger.warn("get_pose_srv error msg:"+ e.getMessage());
        }

        query_version_srv = new Service<>(config.getConfig("QUERY_VERSION"),QueryVersionRequest.class, QueryVersionResponse.class, client);
        try {
            query_version_srv.verify();
        }catch (Exception e) {
            logger.warn("query_version_srv error msg:"+ e.getMessage());
        }

        set_light_srv = new Service<>(config.getConfig("SET_LIGHT"),setmodeRequest.class, setmodeRespone.class, client);
        try {
            set_light_srv.verify();
        }catch (Exception e) {
            logger.warn("set_light_srv error msg:"+ e.getMessage());
        }

        get_light_srv = new Service<>(config.getConfig("GET_LIGHT"),getInfoRequest.class, getInfoResponse.class, client);
        try {
            get_light_srv.verify();
        }catch (Exception e) {
            logger.warn("get_light_srv error msg:"+ e.getMessage());
        }
        return 1;
    }

    /**
     * Subscribes once to the battery topic; each message overwrites the shared robotState fields
     * with the current time and converted values.
     */
    public synchronized int robotInfoCB()
    {
        batteryTopic.subscribe(new MessageHandler<BatteryState>() {
            @Override
            public void onMessage(BatteryState message) {
                robotState.stamp = new Date().getTime();
                // The value is scaled by 100 and the int cast truncates it: 0.875 gives 87.5,
                // stored as 87.
                robotState.percentage = (int) (message.percentage * 100.0F);
                // Each flag is true for any non-zero field value; only 0 gives false.
                robotState.isLocked = message.power_supply_health != 0;
                robotState.isCharge = message.power_supply_status != 0;
                robotState.isUrgent = message.power_supply_technology != 0;
            }
        });
        return 1;
    }

    /**
     * 检查当前机器人状态缓存值是否过期
     */
    public boolean isExpiredState(){
        long now = new Date().getTime();
        return (now - robotState.stamp) > time_tolerance;
    }
    /**
     * 获取机器人状态值
     * @return robotState
     */
    public JRobotState getRobotState()
    {
        return robotState;
    }


    /**
     * Every control byte, whatever its value, is dispatched as unknown_cmd, so only observers
     * subscribed to that name are called.
     */
    public synchronized int cmdCtrlCB()
    {

        cmdCtrlTopic.subscribe(new MessageHandler<com.branovan.ros.message.Byte>(){

            @Override
            public void onMessage(com.branovan.ros.message.Byte message) {

                String cmd_name = "";
                // 所有控制指令均作为未知指令分发
                switch (message.data){
                    default:
                        cmd_name="unknown_cmd";
                        break;
                }
                // Observers run while the map lock is held, so a subscribe or unsubscribe from
                // another thread waits until all of them have returned.
                synchronized (cmd_handler_map)
                {
                    if(cmd_handler_map.containsKey(cmd_name))
                    {
                        List<CommandObserver> _handlers = cmd_handler_map.get(cmd_name);
                        for(int i =0; i< _handlers.size();i++) {
                            CommandObserver handle = _handlers.get(i);
                            handle.onMessage(cmd_name);
                        }
                    }
                }
            }
        });
        return 1;
    }

    public synchronized int moveStateCB()
    {
        moveStateTopic.subscribe(new MessageHandler<AutoMoveInfo>() {
            @Override

            public void onMessage(AutoMoveInfo message) {
                logger.debug("moveStateCB message code:"+ message.code);

                String event_name = "";

                // Both 50060 and 60 give parking_success, and both 50061 and 61 give
                // parking_timeout; a code not listed, such as 50070, becomes unknown_event.
                switch (message.code){
                    case "50012": event_name = "parking_already_started"; break;
                    case "50060": event_name = "parking_success"; break;
                    case "60": event_name = "parking_success"; break;
                    case "50061": event_name = "parking_timeout"; break;
                    case "61": event_name = "parking_timeout"; break;
                    case "50062": event_name = "parking_stopped"; break;
                    case "31": event_name = "navigation_started"; break;
                    case "50031": event_name = "parking_started"; break;
                    case "80": event_name = "navigation_cancelled"; break;
                    case "30": event_name = "navigation_stopped"; break;
                    case "999": event_name = "navigation_arrived"; break;

                    default:
                        event_name="unknown_event";
                        break;
                }
                // Same locking as the control dispatch: each observer runs under the map lock.
                synchronized (move_handler_map)
                {
                    if(move_handler_map.containsKey(event_name))
                    {
                        List<MoveStateObserver> _handlers = move_handler_map.get(event_name);
                        for(int i =0; i< _handlers.size();i++) {
                            MoveStateObserver handle = _handlers.get(i);
                            handle.onMessage(event_name);
                        }
                    }
                }
            }
        });
        return 1;
    }

    /**
     * Adds the handler to each name's list, creating the list on first use. Adding the same
     * handler twice means it is called twice per event. Returns true once it completes, including
     * for an empty array.
     */
    public synchronized boolean subscribe(String[] event_names , CommandObserver handler)
    {
        if(event_names.length > 0){
            for (String event_name:event_names ) {
                // Under the map lock, which the dispatching callback holds while it reads.
                synchronized (cmd_handler_map){
                    if(!cmd_handler_map.containsKey(event_name)){
                        cmd_handler_map.put(event_name,new ArrayList<CommandObserver>());
                    }
                    cmd_handler_map.get(event_name).add(handler);
                }
            }
        }
        return true;
    }

    public synchronized boolean unsubscribe(String[] event_names, CommandObserver handler)
    {
        // Looks at every name. Returns true when some name had a list, whether or not the handler
        // was in it. false means no name had a list, or the array was empty.
        boolean found = false;
        if(event_names.length > 0){
            for (String event_name:event_names ) {
                if(cmd_handler_map.containsKey(event_name)){
                    synchronized (cmd_handler_map){
                        if(cmd_handler_map.get(event_name).contains(handler)){
                            // List.remove drops the first equal occurrence only, so a handler
                            // subscribed twice stays registered once.
                            cmd_handler_map.get(event_name).remove(handler);
                        }
                    }
                    found = true;
                }
            }

        }
        return found;
    }

    /**
     * Move-state counterpart of subscribe, with the same rules on duplicates and return value.
     */
    public synchronized boolean subscribe(String[] event_names ,MoveStateObserver handler)
    {
        if(event_names.length > 0){
            for (String event_name:event_names ) {
                synchronized (move_handler_map){
                    if(!move_handler_map.containsKey(event_name)){
                        move_handler_map.put(event_name,new ArrayList<>());
                    }
                    move_handler_map.get(event_name).add(handler);
                }
            }
        }
        return true;
    }

    public synchronized boolean unsubscribe(String[] event_names, MoveStateObserver handler)
    {
        // Same rules as the CommandObserver unsubscribe: it looks at every name, and removes one
        // occurrence only.
        boolean found = false;
        if(event_names.length > 0){
            for (String event_name:event_names ) {
                if(move_handler_map.containsKey(event_name)){
                    synchronized (move_handler_map){
                        if(move_handler_map.get(event_name).contains(handler)){
                            move_handler_map.get(event_name).remove(handler);
                        }
                    }
                    found = true;
                }
            }

        }
        return found;
    }


    /**
     * 升降杆采样高度
     */
    public boolean op_setLift(short type){
        if(progressValue == 100) {
            setmodeRespone res;
            try {
                logger.debug("JRos setLift："+ type);
                res = lift_srv.callBlocking(new setmodeRequest(type));
                return res.result;
            } catch (InterruptedException ex) {
                logger.error("setLift error:",ex);
                ex.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 泊车控制
     */
    public boolean op_runParking(short type){
        if(progressValue == 100) {
            autoparkResponse res;
            try {
                logger.debug("JRos runParking："+ type);
                res = parking_srv.callBlocking(new autoparkRequest(type));
                logger.debug("JRos runParking result："+ res.result +"  msg:"+ res.msg);
                return res.result;
            } catch (Exception ex) {
                logger.error("runParking error:",ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Publishes one fixed byte on the control topic. There is no return value, so a failed publish
     * is only logged.
     */
    public void op_shutdown(){

        if(progressValue == 100) {
            try {
                logger.debug("JRos setVelControl");
                cmdCtrlTopic.publish(new com.branovan.ros.message.Byte((byte)0xFE));
            } catch (Exception ex) {
                logger.error("op_shutdown error:",ex);
            }
        }
    }

    /**
     * 总控制开关
     */
    public boolean op_switchControl(short type)
    {
        if(progressValue == 100) {
            ControlSwitchResponse res;
            try {
                logger.debug("JRos switchControl："+ type);
                res = switch_srv.callBlocking(new ControlSwitchRequest(type));
                return res.result;
            } catch (InterruptedException ex) {
                logger.error("switchControl error:",ex);
                return false;
            }
        }
        return false;
    }


    /**
     * Same switch service call as op_switchControl, with the fixed value 103.
     */
    public boolean op_initializePose()
    {
        if(progressValue == 100) {
            ControlSwitchResponse res;
            try {
                logger.debug("JRos switchControl："+ 103);
                res = switch_srv.callBlocking(new ControlSwitchRequest((short)103));
                return res.result;
            } catch (InterruptedException ex) {
                logger.error("op_initializePose error:",ex);
                return false;
            }
        }
        return false;
    }

    /**
     * 移动控制
     */
    public boolean op_setAutoMove(short type, double x, double y,double theta){
        if(progressValue == 100) {
            automoveResponse res;
            try {
                logger.debug("JRos setAutoMove："+ type);
                res = automove_srv.callBlocking(new automoveRequest(type,x,y,theta));
                logger.debug("JRos setAutoMove result："+ res.result+" msg:" + res.msg);
                return res.result;
            } catch (InterruptedException ex) {
                logger.error("setAutoMove error:", ex);
                return false;
            }
        }
        return false;
    }

    /**
     * 手动控制机器人移动
     * @param x x 线速度
     * @param theta 角速度
     */
    public boolean op_setVelControl(float x, float theta)
    {
        if(progressValue == 100) {

            try {
                logger.debug("JRos setVelControl x:"+ x +" theta:"+ theta);
                cmdVelTopic.publish(new Twist(x, theta));
                return true;
            } catch (Exception ex) {
                logger.error("setVelControl error:",ex);
                return false;
            }
        }
        return false;
    }


    //设置指示灯
    public boolean op_setLightup(short type)
    {
        if(progressValue == 100) {
            setmodeRespone res;
            try
            {
                logger.debug("JRos setLightup");
                res = set_light_srv.callBlocking(new setmodeRequest(type));
                return res.result;
            } catch (Exception ex) {
                logger.error("setLightup error:", ex);
                return false;
            }
        }
        return false;
    }

    //获取指示灯模式
    public short op_getLightup()
    {
        if(progressValue == 100) {
            getInfoResponse res;
            try
            {
                logger.debug("JRos setLightup");
                res = get_light_srv.callBlocking(new getInfoRequest());
                return res.status;
            } catch (Exception ex) {
                logger.error("setLightup error:", ex);
                return 0;
            }
        }
        return 0;
    }


    //设置上下电
    public boolean op_setPowerlock(byte type)
    {
        if(progressValue == 100) {
            setmodeRespone res;
            try
            {
                logger.debug("JRos setPowerlock："+ type);
                res = powerlock_srv.callBlocking(new setmodeRequest(type));
                return res.result;
            } catch (InterruptedException ex) {
                logger.error("setPowerlock error:", ex);
                return false;
            }
        }
        return false;
    }

    //传输文件
    public boolean op_transFile(String data, String filename, long size)
    {
        if(progressValue == 100) {
            TransferFileResponse res;
            try
            {
                logger.debug("JRos transFile："+ filename);
                TransferFileRequest req = new TransferFileRequest();
                req.data = data;
                req.filename = filename;
                req.size = size;
                res = trans_file_srv.callBlocking(req);
                return res.result;
            } catch (InterruptedException ex) {
                logger.error("transFile error:", ex);
                return false;
            }
        }
        return false;
    }


    //执行脚本命令
    public CommandResult op_ExecCmd(String cmd){
        if(progressValue == 100) {
            CommandFileResponse res;
            try
            {
                logger.debug("JRos ExecCmd："+ cmd);
                CommandFileRequest req = new CommandFileRequest();
                req.cmd = cmd;
                res = exec_cmd_srv.callBlocking(req);
                return new CommandResult(res.result,res.msg);
            } catch (InterruptedException ex) {
                logger.error("ExecCmd error:", ex);
                return null;
            }
        }
        return null;
    }


    //获取当前位置
    public PoseResult op_GetPose(){
        if(progressValue == 100) {
            getposeResponse res;
            try
            {
                logger.debug("JRos GetPose");
                res = get_pose_srv.callBlocking(new getposeRequest());
                return new PoseResult(res.x, res.y, res.yaw, res.result);
            } catch (InterruptedException ex) {
                logger.error("GetPose error:", ex);
                return null;
            }
        }
        return null;
    }

    //获取硬件信息
    public String op_GetHardwareVersion(){
        if(progressValue == 100) {
            QueryVersionResponse res;
            try
            {
                logger.debug("JRos GetHardwareVersion");
                res = query_version_srv.callBlocking(new QueryVersionRequest());
                return res.version;
            } catch (InterruptedException ex) {
                logger.error("GetHardwareVersion error:", ex);
                return "";
            }
        }
        return "";
    }

}
