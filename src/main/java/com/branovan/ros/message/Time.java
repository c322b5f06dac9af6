/*
 * std_msgs/Time, adding nothing to TimePrimitive's secs and nsecs.
 */
package com.branovan.ros.message;

@MessageType(string = "std_msgs/Time")
public class Time extends TimePrimitive {

}
