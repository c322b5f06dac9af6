/*
 * std_msgs/Byte wrapper; the no-arg constructor leaves data at 0.
 */
package com.branovan.ros.message;

@MessageType(string = "std_msgs/Byte")
public class Byte extends Message {
    public byte data;

    public Byte() {
    }

    public Byte(byte data) {
        this.data = data;
    }

}
