/*
 * Callback taking one string; Example passes an instance to subscribe.
 */
package com.branovan.ros;

public interface MoveStateObserver
{
    public void onMessage(String command);
}
