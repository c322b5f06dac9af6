package com.branovan.ros.message;

/**
 * Base class of every ROS message. Its public fields are the message's fields in rosbridge JSON.
 */
public abstract class Message {

}
