/*
 * Response of the getInfo service, holding the one short status that Gson reads from values.
 */
package com.branovan.ros.message.getInfo;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/getInfo")
public class getInfoResponse extends Message {
    public short status;
}
