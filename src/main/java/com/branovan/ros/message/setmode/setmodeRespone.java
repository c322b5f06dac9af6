/*
 * Response of the setmode service type, holding only the boolean result that Gson reads from
 * values.
 */
package com.branovan.ros.message.setmode;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/setmode")
public class setmodeRespone extends Message {
    public boolean result;
}
