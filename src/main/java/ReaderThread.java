/*
 * Polls the input stream of each connected peer in a loop until stopped, and reads one message
 * whenever bytes are waiting. Each message is dispatched by its leading int signal. Each peer is
 * read while holding that peer's lock object, which is the same lock SenderThread takes before
 * writing, so only one thread uses a peer's streams at a time. Messages update the peer's name and
 * icon, post info text to the GUI, answer handshakes and pings through NL.sendMessage, and reset
 * the peer's timer. A read failure is reported as a lost connection, and that peer is terminated.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * I handle receiving and processing messages of all the connected sockets.
 */


public class ReaderThread implements Runnable {

	protected NetworkLayer NL;
	private MessageType m = new MessageType();
	
	/**
	 * Volatile so that a stop() call from another thread is seen by the polling loop on its next
	 * pass.
	 */
	private volatile boolean done = false;
	private Vector nodesList = new Vector();
	private Object lock = new Object();

	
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
				// The peer list is fetched again on every pass, so peers that the network layer
				// adds or removes are picked up without restarting this thread.
				nodesList = NL.getUserVect();
				
				if(nodesList.size() > 0)
				{	
	
					for(i = 0; i< nodesList.size(); i++)
					{
						Node n = (Node)nodesList.elementAt(i); 
						
						synchronized(n.lock)
						{
								
							DataInputStream dis = n.getDIS();
						
							
							try
							{
								// readInt would block until data arrives and stall reading from
								// every other peer, so peers with nothing buffered are skipped.
								if(dis.available() != 0)
								{
									// The first int of every message is its signal, and
									// readIncoming reads the rest of that message's fields from
									// the same stream.
									readIncoming(dis.readInt() , n, dis);
								}
							} 
							catch(IOException ioe)
							{	
								// Handled per peer, so one broken stream ends only that peer and
								// the loop carries on with the rest.
								MessageData Msg = new MessageData(m.INFOMSG, ("Lost connection to "+n.getUsername()));
								NL.writeToGUI(Msg);
								NL.terminate(n);
							}
						}
					}
					
				}
				
			}	
		}
		
		catch(Exception e)
		{
			// Any other exception ends the whole polling loop, and after that the thread only
			// reports the error.
			System.out.println("READER THRD: " + e.toString());
			e.printStackTrace();
			MessageData Msg = new MessageData(m.ERRORMSG, e.toString());
			NL.writeToGUI(Msg);
		}
		
	}
	
	/**
	 * Field order must match what SenderThread writes: CHAT is int icon, UTF name, UTF text;
	 * HANDSHAKE, HANDSHAKEACK and UPDATE are int icon, UTF name; TERMINATE, PING and PINGACK have
	 * no body. An unknown signal consumes no further bytes.
	 */
	public void readIncoming(int sig, Node remoteuser, DataInputStream remotein) throws IOException
	{
		try
		{
			if(sig == m.CHATMSG)
			{
				int remoteiconid = remotein.readInt();
				
				String remoteuserName = remotein.readUTF();
				
				String remoteMessage = remotein.readUTF();
				
				// A changed name is reported as "old -> new" before the node is renamed, so the
				// text shows both names.
				if(!remoteuser.getUsername().equals(remoteuserName))
				{	
					String s = "Username: "+remoteuser.getUsername()+" -> "+remoteuserName;
					MessageData Msg = new MessageData(m.INFOMSG, s);
					NL.t.gui.ProcessIncomingMessage(Msg);
					remoteuser.setUsername(remoteuserName);
				}
				
				if(remoteuser.getIconID() != remoteiconid)
					remoteuser.setIconID(remoteiconid);
				
				// The chat line is shown with the name and icon carried in the message itself.
				MessageData Msg = new MessageData(sig, remoteiconid ,remoteuserName, remoteMessage);
				NL.writeToGUI(Msg);
				remoteuser.timerReset();
			}
			else if (sig == m.HANDSHAKEMSG || sig == m.HANDSHAKEACKMSG)
			{
				int remoteiconid = remotein.readInt();
				
				String remoteuserName = remotein.readUTF();
				
				remoteuser.setIconID(remoteiconid);
				remoteuser.setUsername(remoteuserName);
				MessageData Msg = new MessageData(m.INFOMSG, (remoteuserName+" has joined chat"));
				NL.writeToGUI(Msg);
				
				// Only the opening handshake is answered, because answering acks too would make
				// the two peers trade acks forever.
				if(sig == m.HANDSHAKEMSG)
				{
					System.out.println("READER THRED: recieved a handshake message so sending ack");
					// Addressed to this peer alone (false), and carries the local user's icon and
					// name.
					Msg = new MessageData(m.HANDSHAKEACKMSG, false, remoteuser, NL.user.getIconID(), NL.user.getUserName(), null);
					NL.sendMessage(Msg);
				}
				remoteuser.timerReset();
			}
			else if (sig == m.UPDATEMSG)
			{
				int remoteiconid = remotein.readInt();
				
				
				String remoteuserName = remotein.readUTF();
				
				//report a username change
				if(!remoteuser.getUsername().equals(remoteuserName))
				{
					String old = remoteuser.getUsername();
					remoteuser.setUsername(remoteuserName);
					String s = "Username: "+old+" -> "+remoteuserName;
					MessageData Msg = new MessageData(m.INFOMSG, s);
					NL.writeToGUI(Msg);
				}
				remoteuser.setIconID(remoteiconid);
				remoteuser.timerReset();
			}
			else if (sig == m.TERMINATEMSG)
			{
				// This is the only handled signal that does not reset the peer's timer, since the
				// peer is dropped right after.
				MessageData Msg = new MessageData(m.INFOMSG, (remoteuser.getUsername()+" has left!"));
				NL.writeToGUI(Msg);
				
				NL.terminate(remoteuser);
			}
			else if (sig == m.PINGMSG)
			{
				System.out.println("Ping message received, sending ack!");
				MessageData Msg = new MessageData(m.PINGACKMSG, false, remoteuser);
				NL.sendMessage(Msg);		
				remoteuser.timerReset();
			}
			else if (sig == m.PINGACKMSG)
			{
				System.out.println("Ping acknowledgement message received");
				// Records that the peer answered a ping.
				remoteuser.pingackreceived = true;
				remoteuser.timerReset();
			}
			else
			{
				System.out.println("Unknown signal message!");
			}
		}
		catch(IOException ioe)
		{
			System.out.println("there was a problem reading message @ readIncoming method");
			// The caller in run reports the peer lost and terminates it.
			throw ioe;
		}
	}

	
}
