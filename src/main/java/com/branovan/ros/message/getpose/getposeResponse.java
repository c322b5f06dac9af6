/*
 * Response of the getpose service: x, y and yaw of the pose plus a result flag, each filled by
 * Gson from the values field of the same name.
 */
package com.branovan.ros.message.getpose;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_drive_msgs/getpose")
public class getposeResponse extends Message {
    public double x;
    public double y;
    public double yaw;
    public boolean result;
}
