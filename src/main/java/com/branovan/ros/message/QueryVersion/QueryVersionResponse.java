/*
 * QueryVersion reply with version and date strings, sharing the request's type name.
 */
package com.branovan.ros.message.QueryVersion;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/QueryVersion")
public class QueryVersionResponse extends Message {
    public String version;
    public String date;
}
