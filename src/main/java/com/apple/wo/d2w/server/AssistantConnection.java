/*
 * Serves one assistant client over a socket on its own thread. The constructor wraps the socket
 * streams and starts the thread. run then reads packets in a loop, passes each one to the session
 * named by the first packet's id, and writes back that session's response. The session is bound
 * once and kept for the life of the connection; it is told about the connection when it is bound
 * and again when the loop ends. On Windows a fresh autorelease pool wraps each packet.
 */
package com.apple.wo.d2w.server;

import com.apple.wo.d2w.common.AssistantPacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import next.util.AutoreleasePool;

public class AssistantConnection extends Thread {
	public Socket _clientSocket;
	protected DataInputStream _in;
	protected DataOutputStream _out;
	AutoreleasePool _pool;
	private ServerInterface _session;


	public AssistantConnection(Socket aSocket){
		super();
		try{
			_clientSocket = aSocket;
			_in = new DataInputStream( aSocket.getInputStream());
			_out = new DataOutputStream(aSocket.getOutputStream());
			// Starting the thread here means run begins as soon as the object is built, so both
			// streams must already be set above.
			this.start();
		}catch(java.io.IOException e){
			throw new RuntimeException("Error creating server connection: "+e);
		}
	}

	public void run(){
		_pool = new AutoreleasePool();
		boolean finished = false;
		boolean isWindows = (System.getProperty("os.name")).startsWith("Windows");
		while(finished == false){
			AutoreleasePool pool = null; if (isWindows) pool = new AutoreleasePool();
			try {
				AssistantPacket packet = AssistantPacket.readFromInputStream(_in, ServerArchivingDelegate.instance);
				// Only the first packet chooses the session; the ids on later packets are not
				// checked again.
				if (_session == null) {
					_session = ServerInterfaceManager.interfaceFromId(packet.sessionId);
					if( _session == null )
						throw new RuntimeException("Received Packet with an invalid Session id: "+packet.sessionId);
					_session.newConnection(this);
				}
				AssistantPacket response = null;
				try {
					response = _session.responseTo(packet,this);
				} catch (Throwable t) {
					t.printStackTrace(System.out);
					// An error packet is built first so that, if resynchronizing also throws,
					// there is still a packet to send, and it carries both throwables.
					response = new AssistantPacket(); response.action = "error";
					try {  
						response = _session.resynchronizeResponseTo(packet,this);
						response.error = "Error processing request: "+t;
						response.action = "error";
					} catch (Throwable t2) {
						response.error = response.error+"; *** Could not resynchronize after error: "+t+" and "+t2;
					}
				}
				if(response != null) {
					sendPacket(response);
				}
			} catch (EOFException e) {
				// connection closed, we'll exit
				finished = true;
			} catch (IOException e) {
				finished = true; // connection problems, we'll exit too.
			}
			if (isWindows) pool.release();
		}
		if (_session != null) _session.removeConnection(this);
		try { _clientSocket.close(); } catch (IOException e) {}
		if (isWindows) _pool.release();
	}

	public void sendPacket(AssistantPacket packet) throws IOException{
		packet.sendToOutputStream(_out,ServerArchivingDelegate.instance);
	}
}
