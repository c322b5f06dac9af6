/*
 * Request for the ControlSwitch service, carrying one short type.
 */
package com.branovan.ros.message.ControlSwitch;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;

@MessageType(string = "airface_control_msgs/ControlSwitch")
public class ControlSwitchRequest extends Message {
    public short type;

    /**
     * Leaves type at its default of 0.
     */
    public ControlSwitchRequest() {

    }

    /**
     * Stores the given code as is, with no range check.
     */
    public ControlSwitchRequest(short type) {
        this.type = type;
    }
}
