/*
 * ControlSwitch reply, sharing the request's type name and carrying only a boolean.
 */
package com.branovan.ros.message.ControlSwitch;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/ControlSwitch")
public class ControlSwitchResponse extends Message
{

    public boolean result;

}
