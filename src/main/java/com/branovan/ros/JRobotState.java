/*
 * Plain mutable record with charge, urgent and locked flags, a percentage and a stamp.
 */
package com.branovan.ros;

public class JRobotState
{
    public boolean isCharge;
    public int percentage;
    public boolean isUrgent;
    public boolean isLocked;
    public long stamp;
}
