package com.branovan.ros.message;

/**
 * Sequence number, time stamp and frame of a stamped message.
 */
@MessageType(string = "std_msgs/Header")
public class Header extends Message {
    public int seq;
    public Time stamp;
    public String frame_id;
}
