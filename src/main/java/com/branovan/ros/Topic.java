package com.branovan.ros;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;
import com.branovan.ros.rosbridge.MessageHandler;
import com.branovan.ros.rosbridge.ROSBridgeClient;

/**
 * A ROS topic on the bridge, with the message class its @MessageType names.
 */
public class Topic<T extends Message>
{
    private final String name;
    private final Class<T> type;
    private final String rosType;
    private final ROSBridgeClient client;

    public Topic(String name, Class<T> type, ROSBridgeClient client)
    {
        this.name = name;
        this.type = type;
        this.rosType = type.getAnnotation(MessageType.class).string();
        this.client = client;
    }

    /**
     * Throws a RuntimeException when the bridge has no such topic of this message type.
     */
    public void verify() throws InterruptedException
    {
        if (!rosType.equals(client.getTopicType(name))) {
            throw new RuntimeException("Topic " + name + " of type " + rosType + " not available");
        }
    }

    public void advertise()
    {
        client.send("advertise", name, "type", rosType);
    }

    public void subscribe(MessageHandler<T> handler)
    {
        client.register(name, type, handler);
        client.send("subscribe", name, "type", rosType);
    }

    public void publish(T message)
    {
        client.send("publish", name, "msg", message);
    }
}
