/*
 * Message with no fields, tagged with the std_srvs/Empty type name.
 */
package com.branovan.ros.message;

@MessageType(string = "std_srvs/Empty")
public class Empty extends Message {

}
