/*
 * Callbacks for init completion, errors, disconnects and integer progress updates.
 */
package com.branovan.ros;

public interface JRosInitListener
{
    public void onInitComplete();
    public void onError(String msg);
    public void onDisconnect(String msg);
    public void onUpdate(int progress);
}
