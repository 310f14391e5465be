/*
 * Accepts cluster invalidation messages on a TCP port and passes each to the provider. run reads
 * the port from the cacheSynListen system property in host:port form. It then loops forever,
 * accepting connections and serving each on its own thread with SocketHandler. A handler reads one
 * writeUTF string of the form region||key, as SenderThread writes it, calls recieveSync, and
 * closes the socket.
 */
package com.aldarex.life.cache;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 监听端口服务，接收集群中其他模块发送来的同步数据
 */
public class ListenThread extends Thread
{
    CacheClusterSynProvider synProvider;

    public ListenThread(CacheClusterSynProvider synProvider)
    {
        this.synProvider = synProvider;
    }

    public void run()
    {
            try
            {
                String host = System.getProperty("cacheSynListen");
                // Only the port part is used; an unset property or one without a colon throws an
                // unchecked exception that ends this thread before the port is bound.
                String h[] = host.split(":");
                ServerSocket server = new ServerSocket(Integer.parseInt(h[1]));
                while(true)
                {
                    Socket socket = server.accept();
                    // 每个连接由单独的线程处理
                    Thread st = new Thread(new SocketHandler(socket));
                    st.start();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
    }

    class SocketHandler implements Runnable
    {
        Socket socket;

        public SocketHandler(Socket socket)
        {
            this.socket = socket;
        }

        public void run()
        {
            try
            {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                String data = in.readUTF();
                // Splits on the literal || escaped for regex; e.g. user||42 gives region user and
                // key 42, and a key that itself contains || is cut at it.
                String arr[] = data.split("\\|\\|");
                String region = arr[0];
                String key = arr[1];
                recieve(region, key);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    socket.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

        }
    }
    
    private void recieve(String region, String key)
    {
        synProvider.recieveSync(key, region);
    }

}
