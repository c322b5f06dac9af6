/*
 * Request for the CommandFile service, carrying a path and a cmd string.
 */
package com.branovan.ros.message.CommandFile;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/CommandFile")
public class CommandFileRequest extends Message {
    public String path;
    public String cmd;

    /**
     * Starts both fields as empty strings, not null.
     */
    public CommandFileRequest() {
        this.path = "";
        this.cmd = "";
    }
}
