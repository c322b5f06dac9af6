package com.branovan.ros.rosbridge;

/**
 * Receives each message published on a subscribed topic.
 */
public interface MessageHandler<T>
{
    public void onMessage(T message);
}
