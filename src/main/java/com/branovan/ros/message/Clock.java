/*
 * Clock message whose single field is a time of seconds and nanoseconds.
 */
package com.branovan.ros.message;

@MessageType(string = "rosgraph_msgs/Clock")
public class Clock extends Message {
    public TimePrimitive clock;


}
