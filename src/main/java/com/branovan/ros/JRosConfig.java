/*
 * Holds all settings as strings keyed by the K_ constants. The constructor fills defaults for the
 * socket URI, topic names, service names and three timing values. Callers then override any of
 * these with chained addConfig calls. Readers fetch values with getConfig and must convert numeric
 * settings back from text.
 */
package com.branovan.ros;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JRosConfig
{
    public static final String K_TIME_TOLERANCE = "TIME_TOLERANCE"; //ROS操作的时间容忍度
    public static final String K_TIMEOUT_SLEEP = "TIMEOUT_SLEEP";   //出现超时后的阻塞时间,默认为5
    public static final String K_RETRY_TOLERANCE = "RETRY_TOLERANCE";   //重连的时间容忍度



    public static final String K_SOCKET_URI = "SOCKET_URI";
    public static final String K_TOPIC_ROBOT_STATE = "TOPIC_ROBOT_STATE";
    public static final String K_TOPIC_CMD_CTRL = "TOPIC_CMD_CTRL";
    public static final String K_TOPIC_CMD_VEL = "TOPIC_CMD_VEL";
    public static final String K_TOPIC_MOVE_STATE = "TOPIC_MOVE_STATE";

    public static final String K_SERVICE_LIFT = "SERVICE_LIFT";
    public static final String K_AUTO_PARKING = "AUTO_PARKING";
    public static final String K_SWITCH_CONTROL = "SWITCH_CONTROL";
    public static final String K_AUTO_MOVE = "AUTO_MOVE";
    public static final String K_POWER_LOCK = "POWER_LOCK";
    public static final String K_TRANS_FILE = "TRANS_FILE";
    public static final String K_EXEC_FILE = "EXEC_FILE";
    public static final String K_GET_POSE = "GET_POSE";
    public static final String K_QUERY_VERSION = "QUERY_VERSION";
    public static final String K_SET_LIGHT = "SET_LIGHT";
    public static final String K_GET_LIGHT = "GET_LIGHT";


    /**
     * Starts empty, and nothing in this class adds to it.
     */
    public List<String> L_TOPICS = new ArrayList<>(); //需要订阅的话题
    //容器
    public Map<String,String> map = new HashMap<>();

    /**
     * Fills every default up front, so getConfig on any K_ key returns text even before callers
     * add anything.
     */
    public JRosConfig()
    {
        addConfig(K_SOCKET_URI, "ws://192.168.8.161:9090");
        addConfig(K_TOPIC_ROBOT_STATE, "/ip_battery_state");
        addConfig(K_TOPIC_CMD_CTRL, "/cmd_ctrl");
        addConfig(K_TOPIC_CMD_VEL, "/cmd_vel");
        addConfig(K_TOPIC_MOVE_STATE, "/move_state");

        addConfig(K_SERVICE_LIFT, "/set_lift");
        addConfig(K_AUTO_PARKING, "/auto_parking");
        addConfig(K_SWITCH_CONTROL, "/switch_control");
        addConfig(K_AUTO_MOVE, "/auto_moving");
        addConfig(K_POWER_LOCK, "/set_power_lock");

        addConfig(K_TRANS_FILE, "/trans_file");
        addConfig(K_EXEC_FILE, "/exec_file");
        addConfig(K_GET_POSE, "/airface_driver/get_tf_pose");
        addConfig(K_QUERY_VERSION, "/query_version");
        addConfig(K_SET_LIGHT, "/set_light");
        addConfig(K_GET_LIGHT, "/get_light");

        // The map stores these as text, so 1000 becomes "1000" and readers have to parse it back
        // to a number.
        addConfig(K_TIME_TOLERANCE, 1000);
        addConfig(K_TIMEOUT_SLEEP, 5);
        addConfig(K_RETRY_TOLERANCE, 120000);
    }

    /**
     * Puts the value under the key, so a repeated key replaces the earlier value, and returns this
     * so calls can be chained.
     */
    public JRosConfig addConfig(String key, String value)
    {
        map.put(key, value);
        return this;
    }

    /**
     * String.valueOf turns 5 into "5", the same text a string overload would store.
     */
    public JRosConfig addConfig(String key, int value)
    {
        map.put(key, String.valueOf(value));
        return this;
    }


    public JRosConfig addConfig(String key, long value)
    {
        map.put(key, String.valueOf(value));
        return this;
    }

    /**
     * A float such as 2f is stored as "2.0", so readers should parse it as floating point, not as
     * an integer.
     */
    public JRosConfig addConfig(String key, float value)
    {
        map.put(key, String.valueOf(value));
        return this;
    }


    /**
     * Returns null for a key that was never added.
     */
    public String getConfig(String key)
    {
        return map.get(key);
    }

    /**
     * Returns true even if the stored value is null, which getConfig alone cannot tell apart from
     * a missing key.
     */
    public boolean containsConfig(String key)
    {
        return map.containsKey(key);
    }

}
