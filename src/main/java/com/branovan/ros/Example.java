/*
 * Shows how a client starts up. It gets the shared JRos instance, builds a config, and calls init
 * with a listener. Work that needs a connection runs only inside onInitComplete: it subscribes to
 * two names, then sends an auto-move and a parking operation.
 */
package com.branovan.ros;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Example {

    private static final Logger logger = LoggerFactory.getLogger(JRos.class);


    public static void main(String []args) throws InterruptedException {
        JRos jros = JRos.getInstance();  //单例调用
        JRosConfig config = new JRosConfig().addConfig("SOCKET_URI", System.getProperty("SOCKET_URI", "ws://192.168.88.8:9090"));
        jros.init( config, new JRosInitListener() {   //传入配置，并初始化会回调 onInitComplete/onError
            @Override
            public void onInitComplete() {
                logger.info("onInitComplete");
                jros.subscribe(new String[]{"navigation_cancelled","navigation_stopped"},new MoveStateObserver() {
                    @Override
                    public void onMessage(String command) {
                        System.out.println("Sub 1:"+command );
                    }
                });

                jros.op_setAutoMove((short) 0, 0 ,0 ,0);//常用操作直接可以调用封装好的方法
                jros.op_runParking((short) 0);
            }

            @Override
            public void onError(String msg) {
                logger.info("main onError msg:"+msg);
            }
            @Override
            public void onDisconnect(String msg)
            {

            }

            @Override
            public void onUpdate(int progress) {

            }
        });



        // Holds the main thread for 1,000,000 ms, about 16.7 minutes, before release is called.
        Thread.sleep(1000000);

        jros.release();
    }



}
