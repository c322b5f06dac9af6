/*
 * Request of the airface_drive_msgs/automove service: a short type and target x, y and theta,
 * which Gson sends as args fields under these exact names.
 */
package com.branovan.ros.message.automove;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_drive_msgs/automove")
public class automoveRequest extends Message {
    public short type;
    public double x;
    public double y;
    public double theta;

    public automoveRequest(short type, double x, double y, double theta) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.theta = theta;
    }
}
