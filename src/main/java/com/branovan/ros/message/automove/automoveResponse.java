/*
 * Response of the automove service: a result flag and the msg text that Gson fills from the
 * reply's values.
 */
package com.branovan.ros.message.automove;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_drive_msgs/automove")
public class automoveResponse extends Message {
    public boolean result;
    public String msg;
}
