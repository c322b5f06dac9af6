/*
 * CommandFile reply with a result flag and a msg string.
 */
package com.branovan.ros.message.CommandFile;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/CommandFile")
public class CommandFileResponse extends Message {
    public boolean result;
    public String msg;
}
