package com.branovan.ros.message;

/**
 * ROS Vector3
 * <p>
 * This represents a vector in free space.
 */
@MessageType(string = "geometry_msgs/Vector3")
public class Vector3 extends Message {
    /**
     * Doubles default to 0, so an unset vector is the zero vector.
     */
    public double x;
    public double y;
    public double z;
}
