/*
 * Velocity message whose linear and angular vectors are never null.
 */
package com.branovan.ros.message;

@MessageType(string = "geometry_msgs/Twist")
public class Twist extends Message {

    public Vector3 linear = new Vector3();
    public Vector3 angular = new Vector3();

    public Twist() {
    }

    /**
     * Sets only linear.x and angular.z; Twist(0.5, 0.1) leaves the other four components at 0.
     */
    public Twist(double x, double theta) {
        angular.z = theta;
        linear.x = x;
    }


}
