/*
 * Pose as x, y and yaw plus a result flag.
 */
package com.branovan.ros;

public class PoseResult
{
    public boolean result;
    public double x;
    public double y;
    public double yaw;

    /**
     * The flag comes last here, although it is the first field declared.
     */
    public PoseResult(double _x, double _y, double _yaw, boolean _re)
    {
        x = _x;
        y = _y;
        yaw = _yaw;
        result = _re;
    }

}
