package com.branovan.ros;

import com.branovan.ros.message.Message;
import com.branovan.ros.message.MessageType;
import com.branovan.ros.rosbridge.ROSBridgeClient;

/**
 * A ROS service on the bridge, with the request and response classes of the service type that
 * their @MessageType names.
 */
public class Service<Req extends Message, Resp extends Message>
{
    private final String name;
    private final String rosType;
    private final Class<Resp> responseType;
    private final ROSBridgeClient client;

    public Service(String name, Class<Req> requestType, Class<Resp> responseType, ROSBridgeClient client)
    {
        this.name = name;
        this.rosType = requestType.getAnnotation(MessageType.class).string();
        this.responseType = responseType;
        this.client = client;
    }

    /**
     * Throws a RuntimeException when the bridge has no such service of this type.
     */
    public void verify() throws InterruptedException
    {
        if (!rosType.equals(client.getServiceType(name))) {
            throw new RuntimeException("Service " + name + " of type " + rosType + " not available");
        }
    }

    /**
     * Calls the service and waits for its response.
     */
    public Resp callBlocking(Req request) throws InterruptedException
    {
        return client.callService(name, request, responseType);
    }
}
