/*
 * Message with eid and code strings, tagged with its ROS type name.
 */
package com.branovan.ros.message;

@MessageType(string = "airface_drive_msgs/AutoMoveInfo")
public class AutoMoveInfo extends Message{
    public String eid;
    public String code;
}
