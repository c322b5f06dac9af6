/*
 * std_msgs/Duration, getting secs and nsecs from TimePrimitive through DurationPrimitive.
 */
package com.branovan.ros.message;

@MessageType(string = "std_msgs/Duration")
public class Duration extends DurationPrimitive {

}
