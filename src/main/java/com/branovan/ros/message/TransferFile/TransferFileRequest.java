/*
 * TransferFile request with a filename, a long size, and the file data held as a String.
 */
package com.branovan.ros.message.TransferFile;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/TransferFile")
public class TransferFileRequest extends Message {

    public String filename;
    public long size;
    public String data;
}
