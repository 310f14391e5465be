/*
 * Sends one region and key invalidation to every other cluster member, on its own thread. The
 * constructor splits a comma-separated list of host:port entries. run skips the entry equal to the
 * cacheSynListen system property, so that property must match its list entry exactly. Each other
 * member gets a new socket carrying one writeUTF string, region||key, which ListenThread splits
 * back apart. A failure for one member is printed and the loop goes on to the next.
 */
package com.aldarex.life.cache;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 发送端口信息的发送服务，实现将指定的key和region值发送给集群中的所有其他模块
 */
public class SenderThread extends Thread
{
    private String region;

    private String key;

    private List<String> clusterMember = new ArrayList<String>();

    public SenderThread(String clusterMember, String region, String key)
    {
        this.region = region;
        this.key = key;
        parseMember(clusterMember);
    }

    private void parseMember(String clusterMember)
    {
        // A null or blank list leaves clusterMember empty, so run sends nothing.
        if(clusterMember == null || clusterMember.trim().equals(""))
        {
            return;
        }

        // Entries are not trimmed, so in a:1, b:2 the second host is " b" with a leading space.
        String members[] = clusterMember.split(",");
        this.clusterMember = Arrays.asList(members);
    }

    public void run()
    {
        send(this.key, this.region);
    }

    private void send(Object key, String region)
    {
        String localCache = System.getProperty("cacheSynListen");

        for(Iterator<String> it = clusterMember.iterator(); it.hasNext();)
        {
            String serverAddress = it.next();
            if(!serverAddress.equals(localCache))
            {
                String address[] = serverAddress.split(":");

                send(address[0], address[1], key, region);
            }
        }
    }

    private void send(String ip, String port, Object key, String region)
    {
        Socket client = null;
        try
        {
            client = new Socket(ip, Integer.parseInt(port));
            OutputStream os = client.getOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            dos.writeUTF(region + "||" + key);
            dos.close();
        }
        catch(UnknownHostException e)
        {
            e.printStackTrace();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if(client != null)
            {
                try
                {
                    client.close();
                }
                catch(IOException e)
                {
                }
            }
        }
    }
}
