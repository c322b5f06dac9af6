/*
 * Request for the QueryVersion service with no fields, so it carries no parameters.
 */
package com.branovan.ros.message.QueryVersion;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/QueryVersion")
public class QueryVersionRequest extends Message {

}
