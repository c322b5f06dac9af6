/*
 * Calls and topic traffic share one WebSocket. callService parks the caller on a one-slot queue
 * stored under a fresh id in calls, and onMessage, running on the socket's thread, drops the
 * matching service_response into that queue. Publish frames go to the wrappers that register
 * stored for their topic, each turning the msg JSON into its own class with Gson. send builds
 * advertise, subscribe and publish frames. connect must run before the socket opens, because it
 * sets the listener that every socket callback calls.
 */
package com.branovan.ros.rosbridge;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * rosbridge v2 client over one WebSocket. Each call_service is matched to its service_response by
 * id, and each publish on a subscribed topic goes to that topic's handlers on the socket's thread.
 */
public class ROSBridgeClient extends ROSClient
{
    private final Gson gson = new Gson();
    private final WebSocketClient socket;
    /**
     * Counts calls across all services, so ids never repeat within one client; the first call
     * ever, to /rosapi/topics, gets the id call_service:/rosapi/topics:1.
     */
    private final AtomicLong lastId = new AtomicLong();
    /**
     * Holds an entry only while callService waits on it; a service_response whose id has no entry
     * is dropped.
     */
    private final Map<String, BlockingQueue<JsonObject>> calls = new ConcurrentHashMap<>();
    /**
     * Each per-topic list is a CopyOnWriteArrayList, so register can add a handler while the
     * socket thread iterates the same list.
     */
    private final Map<String, List<MessageHandler<JsonElement>>> handlers = new ConcurrentHashMap<>();
    /**
     * Set by connect before the socket starts; every socket callback calls it without a null
     * check.
     */
    private ConnectionStatusListener listener;

    // The values of the rosapi services that this client calls.
    private static class RosApi {
        String[] topics;
        String[] services;
        String type;
    }

    public ROSBridgeClient(String uri)
    {
        socket = new WebSocketClient(URI.create(uri)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnect();
            }

            @Override
            public void onMessage(String text) {
                JsonObject message = gson.fromJson(text, JsonObject.class);
                String op = message.get("op").getAsString();
                if ("service_response".equals(op)) {
                    // offer, not put: the queue has one slot, so a second response with the same
                    // id is dropped instead of blocking the socket thread; a null entry means no
                    // caller is waiting, for example after it was interrupted.
                    BlockingQueue<JsonObject> call = calls.get(message.get("id").getAsString());
                    if (call != null) {
                        call.offer(message);
                    }
                }
                else if ("publish".equals(op)) {
                    String topic = message.get("topic").getAsString();
                    // Topics with no registered handler fall back to an empty list, so their
                    // publishes are ignored; every handler gets the same msg element.
                    for (MessageHandler<JsonElement> handler : handlers.getOrDefault(topic, Collections.emptyList())) {
                        handler.onMessage(message.get("msg"));
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // normal is true only for close code 1000; a connection lost without a close frame
                // reports another code, such as 1006.
                listener.onDisconnect(code == CloseFrame.NORMAL, reason, code);
            }

            @Override
            public void onError(Exception ex) {
                listener.onError(ex);
            }
        };
    }

    @Override
    public boolean connect(ConnectionStatusListener listener) throws InterruptedException
    {
        this.listener = listener;
        // Blocks until the handshake succeeds or fails, and returns which.
        return socket.connectBlocking();
    }

    @Override
    public void disconnect()
    {
        socket.close();
    }

    public String[] getTopics() throws InterruptedException
    {
        // An empty JsonObject goes out as args {}.
        return callService("/rosapi/topics", new JsonObject(), RosApi.class).topics;
    }

    public String[] getServices() throws InterruptedException
    {
        return callService("/rosapi/services", new JsonObject(), RosApi.class).services;
    }

    public String getTopicType(String topic) throws InterruptedException
    {
        // The singleton map serialises to args {"topic": topic}.
        return callService("/rosapi/topic_type", Collections.singletonMap("topic", topic), RosApi.class).type;
    }

    public String getServiceType(String service) throws InterruptedException
    {
        return callService("/rosapi/service_type", Collections.singletonMap("service", service), RosApi.class).type;
    }

    /**
     * Sends a call_service and waits for the service_response with the same id. A response whose
     * result is false throws a RuntimeException with the values the bridge sent.
     */
    public <T> T callService(String service, Object args, Class<T> type) throws InterruptedException
    {
        String id = "call_service:" + service + ":" + lastId.incrementAndGet();
        BlockingQueue<JsonObject> response = new ArrayBlockingQueue<>(1);
        // Registered before sending, so a response that arrives at once still finds its queue.
        calls.put(id, response);
        try {
            JsonObject call = new JsonObject();
            call.addProperty("op", "call_service");
            call.addProperty("id", id);
            call.addProperty("service", service);
            call.add("args", gson.toJsonTree(args));
            socket.send(call.toString());
            // Waits with no timeout; if the thread is interrupted, take throws
            // InterruptedException and the finally block still removes the entry.
            JsonObject message = response.take();
            if (!message.get("result").getAsBoolean()) {
                throw new RuntimeException("Service " + service + " failed: " + message.get("values"));
            }
            // Gson maps the values object onto the fields of type by name; values with no matching
            // field are ignored.
            return gson.fromJson(message.get("values"), type);
        }
        finally {
            // Runs on success, failure or interrupt, so calls only ever holds pending ids.
            calls.remove(id);
        }
    }

    /**
     * Sends an op on a topic with one more field: advertise and subscribe with the type, publish
     * with the msg.
     */
    public void send(String op, String topic, String field, Object value)
    {
        JsonObject message = new JsonObject();
        message.addProperty("op", op);
        message.addProperty("topic", topic);
        // toJsonTree turns a String into a JSON string for the type field and a message object
        // into a JSON object of its fields for msg.
        message.add(field, gson.toJsonTree(value));
        socket.send(message.toString());
    }

    /**
     * Hands each message published on the topic to the handler as a T.
     */
    public <T> void register(String topic, Class<T> type, MessageHandler<T> handler)
    {
        // Each registration adds its own wrapper, so a handler registered twice receives every
        // message twice; the Gson conversion runs on the socket thread once per wrapper.
        handlers.computeIfAbsent(topic, name -> new CopyOnWriteArrayList<>())
                .add(msg -> handler.onMessage(gson.fromJson(msg, type)));
    }
}
