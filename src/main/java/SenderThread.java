/*
 * Drains the network layer's shared message queue in a polling loop. Each message is written
 * either to every peer in the current list or only to the peer it names. Every write happens while
 * holding that peer's lock, which is the same lock ReaderThread takes. sendMESSAGE chooses a
 * writer by signal. Each writer sends its fields in the order readIncoming parses them and returns
 * false on failure, and the caller then reports that peer lost and terminates it. A message leaves
 * the queue only after its writes are done, and a terminate message also triggers NL.cleanUp.
 */
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

public class SenderThread implements Runnable {
	protected NetworkLayer NL;
	private MessageType m = new MessageType();
	
	/**
	 * Volatile so that a stop() from another thread ends the loop on its next check.
	 */
	private volatile boolean done = false;
	/**
	 * Holds the result of the most recent write; false means the peer's stream failed.
	 */
	private boolean connCheck = true;
	private Vector nodesList = new Vector();
	
	private StreamConnection sc;
	private DataOutputStream dataout;

		
	public void stop()
	{
		done = true;
	}
	
	public void run()
	{
		try
		{
			
			int i = 0;
			while(!done)
			{
				// Re-read on every pass so broadcasts reach the peers connected at that moment.
				nodesList = NL.getUserVect();
				
				//if there are any messages in the msgqueue
				if(NL.msgqueue.size() > 0)
				{
					// With no peers connected, the queue is left untouched, so messages wait until
					// a peer appears.
					if(nodesList.size() > 0)
					{
						while(NL.msgqueue.size() != 0)
						{
							// firstElement reads the head without removing it. The message stays
							// queued until all of its writes finish, which keeps the order first
							// in, first out.
							MessageData data = (MessageData)NL.msgqueue.firstElement();
							System.out.println("SENDER THRD: Message type signal: "+data.signal);
							System.out.println("SENDER THRD: Message sendtoall: "+data.sendtoall);
							
							//message has to be sent to all the nodes in the current set
							if(data.sendtoall)
							{	
								for(i = 0; i< nodesList.size(); i++)
								{
									Node n = (Node)nodesList.elementAt(i); 
									
									// Taking the peer's lock keeps the reader from using this
									// peer's streams while the message is written.
									synchronized(n.lock)
									{
										dataout = n.getDOS();
										connCheck = true;
										connCheck = sendMESSAGE(dataout, data);
										
										//test for any problem send the message
										if(!connCheck)
										{
											MessageData Msg = new MessageData(m.INFOMSG, ("Lost connection to "+n.getUsername()));
											NL.writeToGUI(Msg);
											// Only the failing peer is terminated, and the loop
											// goes on sending this message to the remaining peers.
											NL.terminate(n);
										}
									}
								}
							}
							else
							{
								System.out.println("SENDER THREAD: sending a message to individual user");
								
								// Messages not flagged sendtoall must name their target here, as
								// readIncoming does when it builds acks.
								Node n = data.remoteuser;
								
								//lock the Node so that it has exclusive use of remoteuser datastream
								connCheck = true;
								synchronized(n.lock)
								{
									dataout = n.getDOS();
									connCheck = sendMESSAGE(dataout, data);
									
									//test for any problem send the message
									if(!connCheck)
									{
										MessageData Msg = new MessageData(m.INFOMSG, ("Lost connection to "+n.getUsername()));
										NL.writeToGUI(Msg);
										NL.terminate(n);
									}
								}
								
								
							}
							
							
							// cleanUp runs only after the terminate has been written to its
							// targets, and the message is then removed from the head of the queue.
							if(data.signal == m.TERMINATEMSG)
							{
								NL.cleanUp();
							}
							//finish the sending all the message remove the first element of the queue
							NL.msgqueue.removeElementAt(0);
						}
						
					}
					
				}
			}
			
		}
		catch(Exception e)
		{
			// Any exception not caught by a writer ends the send loop for good, and later queued
			// messages are not sent by this thread.
			System.out.println("SENDER THREAD: There was an error sending messages from network layer message queue");
			System.out.println(e.toString());
			MessageData Msg = new MessageData(m.ERRORMSG, e.toString());
			NL.writeToGUI(Msg);
		}
		
		
	}
	
	/**
	 * Chooses the writer by signal. An unrecognised signal writes nothing and returns true, so the
	 * peer is not treated as lost.
	 */
	public boolean sendMESSAGE(DataOutputStream dataout, MessageData data)
	{
		boolean result = true;
		if(data.signal == m.CHATMSG)
		{
			result = sendCHAT(dataout, data);
		}
		else if(data.signal == m.HANDSHAKEMSG)
		{
			result = sendHANDSHAKE(dataout, data);
		}
		else if(data.signal == m.HANDSHAKEACKMSG)
		{
			result = sendHANDSHAKEACK(dataout, data);
		}
		else if(data.signal == m.UPDATEMSG)
		{
			result = sendUPDATE(dataout, data);
		}
		else if (data.signal == m.TERMINATEMSG)
		{
			result = sendTERMINATE(dataout, data);
		}
		else if (data.signal == m.PINGMSG)
		{
			result = sendPING(dataout, data);
		}
		else if (data.signal == m.PINGACKMSG)
		{
			result = sendPINGACK(dataout, data);
		}
		
		
		return result;
	}
	
	/**
	 * flush pushes the bytes out at once so the peer's available() check sees them. writeUTF
	 * writes a two-byte length and then modified UTF-8, so a string longer than 65535 encoded
	 * bytes throws and is reported as false.
	 */
	public boolean sendCHAT(DataOutputStream DOS, MessageData m)
	{
		try
		{
			// send the following messages to the peer connected to read stream
			//signal type, icon id , username, message
			DOS.writeInt(m.signal);
			DOS.writeInt(m.iconid);
			DOS.writeUTF(m.sender);
			DOS.writeUTF(m.message);
			DOS.flush();
			System.out.println("SENDERTHREAD: Chat message sent");
			return true;
		}
		catch(Exception ioe)
		{
			System.out.println("There was an error sending chat message");
			System.out.println(ioe.toString());
			return false;
		}
		
	}
	
	/**
	 * Same layout as UPDATE: signal, icon, name. The receiver answers this with a HANDSHAKEACK.
	 */
	public boolean sendHANDSHAKE(DataOutputStream DOS, MessageData m)
	{
			try
			{
				DOS.writeInt(m.signal);
				DOS.writeInt(m.iconid);
				DOS.writeUTF(m.sender);
				DOS.flush();
				System.out.println("SENDERTHREAD: Handshake message sent");
				return true;
			}
			catch(Exception ioe)
			{
				System.out.println("There was an error sending handshake message");
				System.out.println(ioe.toString());
				return false;
			}
	}
	
	/**
	 * Same fields as the handshake, and only the signal differs. The receiver does not answer it,
	 * which ends the exchange.
	 */
	public boolean sendHANDSHAKEACK(DataOutputStream DOS, MessageData m)
	{
			try
			{
				DOS.writeInt(m.signal);
				DOS.writeInt(m.iconid);
				DOS.writeUTF(m.sender);
				DOS.flush();
				System.out.println("SENDERTHREAD: Handshake Acknowledgement message sent");
				return true;
			}
			catch(Exception ioe)
			{
				System.out.println("There was an error sending handshake acknowledgement message");
				System.out.println(ioe.toString());
				return false;
			}
	}
	
	/**
	 * Sends the current icon and name so that peers can rename this user and update its icon.
	 */
	public boolean sendUPDATE(DataOutputStream DOS, MessageData m)
	{
		try
		{
			DOS.writeInt(m.signal);
			DOS.writeInt(m.iconid);
			DOS.writeUTF(m.sender);
			DOS.flush();
			System.out.println("SENDERTHREAD: Update message sent");
			return true;
		}
		catch(Exception ioe)
		{	
			System.out.println("There was an error sending update message");
			System.out.println(ioe.toString());
			return false;
		}
		
	}
	
	/**
	 * Signal only. The receiver posts a "has left" note and terminates this side's node.
	 */
	public boolean sendTERMINATE(DataOutputStream DOS, MessageData m)
	{
		try
		{
			DOS.writeInt(m.signal);
			DOS.flush();
			System.out.println("SENDERTHREAD: Terminate message sent");
			return true;
		}
		catch(Exception ioe)
		{	
			System.out.println("There was an error sending terminate message");
			ioe.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Signal only. The receiver replies with PINGACK to this peer alone.
	 */
	public boolean sendPING(DataOutputStream DOS, MessageData m)
	{
		try
		{
			DOS.writeInt(m.signal);
			DOS.flush();
			System.out.println("SENDERTHREAD: ping message sent");
			return true;
		}
		catch(Exception ioe)
		{	
			System.out.println("There was an error sending ping message");
			ioe.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Signal only. The receiver sets its pingackreceived flag and resets its timer.
	 */
	public boolean sendPINGACK(DataOutputStream DOS, MessageData m)
	{
		try
		{
			DOS.writeInt(m.signal);
			DOS.flush();
			System.out.println("SENDERTHREAD: ping acknowledgement message sent");
			return true;
		}
		catch(Exception ioe)
		{	
			System.out.println("There was an error sending ping acknowledgement message");
			ioe.printStackTrace();
			return false;
		}
	}
	

}
