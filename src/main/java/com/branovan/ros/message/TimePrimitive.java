package com.branovan.ros.message;

/**
 * ROS time primitive
 * <p>
 * Seconds and nanoseconds of a ROS time value.
 */
@MessageType(string = "time")
public class TimePrimitive extends Message {
    public int secs;
    /**
     * Both fields are signed ints, so 1.5 s is secs=1, nsecs=500000000.
     */
    public int nsecs;


}
