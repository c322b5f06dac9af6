/*
 * Java mirror of sensor_msgs/BatteryState; field names follow the ROS message fields.
 */
package com.branovan.ros.message;

@MessageType(string = "sensor_msgs/BatteryState")
public class BatteryState extends Message {

    public Header header;
    public float voltage;
    public float current;
    public float charge;
    public float capacity;
    public float design_capacity;
    /**
     * In the standard message this runs from 0 to 1, not 0 to 100.
     */
    public float percentage;
    public short power_supply_status;
    public short power_supply_health;
    public short power_supply_technology;
    public boolean present;
    /**
     * Holds one voltage per cell.
     */
    public float[] cell_voltage;
    public String location;
    public String serial_number;
}
