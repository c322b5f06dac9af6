/*
 * Request of the airface_control_msgs/setmode service type, carrying one short type that the
 * constructor sets and Gson sends as the args field type.
 */
package com.branovan.ros.message.setmode;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/setmode")
public class setmodeRequest extends Message {
    public short type;

    public setmodeRequest(short type) {
        this.type = type;
    }
}
