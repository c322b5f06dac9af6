/*
 * Duration primitive that reuses TimePrimitive's secs and nsecs fields unchanged.
 */
package com.branovan.ros.message;

@MessageType(string = "duration")
public class DurationPrimitive extends TimePrimitive {

}
