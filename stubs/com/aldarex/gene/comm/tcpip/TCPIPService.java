/*
 * Stand-in for the GENE framework (com.aldarex.gene): a TCP peer offered as a context service.
 * sendAndWait opens a connection to the configured host and port, writes the request, closes its
 * sending side and returns all the peer writes until it closes the connection.
 */
package com.aldarex.gene.comm.tcpip;

import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.service.GENEService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPIPService extends GENEService {

	private String host;

	private int port;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** The identity names the exchange in error messages. */
	public byte[] sendAndWait(Object identity, byte[] request, int timeout) throws GENEException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.setSoTimeout(timeout);
			socket.getOutputStream().write(request);
			socket.getOutputStream().flush();
			socket.shutdownOutput();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			return reply.toByteArray();
		} catch (IOException e) {
			throw new GENEException("TCP exchange " + identity + " with " + host + ":" + port + " failed: " + e.getMessage(), e);
		}
	}
}
