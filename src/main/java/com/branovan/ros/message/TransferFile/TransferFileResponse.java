/*
 * TransferFile reply with a result flag and a path string.
 */
package com.branovan.ros.message.TransferFile;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/TransferFile")
public class TransferFileResponse extends Message {
    public boolean result;
    public String path;
}
