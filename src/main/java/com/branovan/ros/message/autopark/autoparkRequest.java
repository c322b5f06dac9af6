/*
 * Request of the airface_drive_msgs/autopark service, carrying only the short type, which the
 * constructor sets and Gson sends as args.
 */
package com.branovan.ros.message.autopark;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_drive_msgs/autopark")
public class autoparkRequest extends Message {
    public short type;

    public autoparkRequest(short type) {
        this.type = type;
    }
}
