package com.branovan.ros.rosbridge;

/**
 * A connection to a ROS robot, reporting its state to a ConnectionStatusListener.
 */
public abstract class ROSClient
{
    public interface ConnectionStatusListener
    {
        public void onConnect();
        public void onDisconnect(boolean normal, String reason, int code);
        public void onError(Exception ex);
    }

    /**
     * Opens the connection and returns whether it opened.
     */
    public abstract boolean connect(ConnectionStatusListener listener) throws InterruptedException;

    public abstract void disconnect();
}
