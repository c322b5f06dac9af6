/*
 * Callback interface that receives one command as a string.
 */
package com.branovan.ros;

public interface CommandObserver
{
    public void onMessage(String command);
}
