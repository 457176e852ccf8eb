/*
 * Represents one peer: its device, its stream connection with data streams, and the username and
 * icon id set for it. A node from an accepted connection opens its streams in the constructor,
 * while one found by inquiry gets them later through setSC. Either way the liveness check then
 * starts. sendping fires after 60000 ms, clears pingackreceived and queues a ping to this node.
 * waitpingack checks the flag 15000 ms later: if set, timerReset starts the next cycle, otherwise
 * the loss is shown and the layer terminates the node.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.StreamConnection;

public class Node 
{
	RemoteDevice device;
	StreamConnection conn;
	DataOutputStream dataout;
	DataInputStream datain;
	String username = "Unknown";
	int iconID;
	Object lock = new Object();
	NetworkLayer NL;
	MessageType mt = new MessageType();
	Timer timer = new Timer();
	Timer timer2 = new Timer();
	sendping sp;
	waitpingack wpa;
	/**
	 * Cleared by each ping and read by waitpingack; only a set value keeps the node connected.
	 */
	boolean pingackreceived = false;
	long sendpingtime = 60000;
	long delta = 15000;
	/**
	 * Set by NetworkLayer to the service search id so results can be matched; -1 until then.
	 */
	int transId = -1;
	
	public Node(RemoteDevice device, StreamConnection conn, NetworkLayer NL) throws IOException
	{
		this.device = device;
		this.conn = conn;
		this.NL = NL;
		try{
			this.conn = conn;
			// A failure opening the streams is passed on, so the caller drops the connection
			// instead of keeping a node with no streams.
			this.dataout = this.conn.openDataOutputStream();
			this.datain = this.conn.openDataInputStream();
		}catch(Exception npe){
			System.out.println("NODE: This is where the npe is thrown");
			System.out.println(npe.toString());
			throw new IOException(npe.toString());
		}
		startConnectionCheck();
	}
	
	public Node(RemoteDevice device, NetworkLayer NL)
	{
		this.device = device;
		this.NL = NL;
	}
	
	/**
	 * Creates a new task each time, because a TimerTask that was already scheduled cannot be
	 * scheduled again.
	 */
	public void startConnectionCheck(){
		sp = new sendping(this);
		timer.schedule(sp, sendpingtime);
	}
	
	/**
	 * Cancels whichever ping or wait task is pending, then starts a fresh 60-second cycle.
	 */
	public void timerReset(){
		if (wpa != null){
			try
			{	
				wpa.cancel ();
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
			
		if (sp != null){
			try
			{	
				sp.cancel ();
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
		startConnectionCheck();
	}
	
	/**
	 * terminate and cleanUp call this before closing the streams, so no ping task fires for a
	 * closed node.
	 */
	public void cancelTimer(){
		if (wpa != null){
			try
			{	
				wpa.cancel ();
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
			
		if (sp != null){
			try
			{	
				sp.cancel ();
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public RemoteDevice getRD()
	{
		return device;
	}
	
	public void setUsername(String username)
	{
		this.username = username;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public void setIconID(int iconID)
	{
		this.iconID = iconID;
	}
	
	public int getIconID()
	{
		return iconID;
	}
	
	public StreamConnection getSC()
	{
		return conn;
	}
	/**
	 * Gives a device-only node its streams. On failure the IOException reaches
	 * serviceSearchCompleted's catch, and the node is not added.
	 */
	public void setSC(StreamConnection conn) throws IOException{
		try{
			this.conn = conn;
			this.dataout = this.conn.openDataOutputStream();
			this.datain = this.conn.openDataInputStream();
		}catch(Exception npe){
			System.out.println("NODE: This is where the npe is thrown");
			System.out.println(npe.toString());
			throw new IOException(npe.toString());
		}
		startConnectionCheck();
	}
	
	public DataOutputStream getDOS()
	{
		return dataout;
	}
	
	public DataInputStream getDIS()
	{
		return datain;
	}

	static class waitpingack extends TimerTask {
	   private final Node n;
	   
	   waitpingack(Node host) {
		    this.n = host;
	    }
	   
		public void run()
		{
			if (n.pingackreceived){
				System.out.println("ping ack already recieved, node still connected, do nothing");
				n.timerReset();
			}
			else{
				MessageData imsg = new MessageData(n.mt.INFOMSG, "Lost connection to " + n.getUsername());
				n.NL.writeToGUI(imsg);
				n.NL.terminate(n);
			}
		}
	}

	static class sendping extends TimerTask {
	    private final Node n;
	   
	    sendping(Node host) {
		    this.n = host;
	    }
	   
		public void run()
		{
				n.pingackreceived = false;
	            MessageData msg = new MessageData (n.mt.PINGMSG, false, n);
                n.NL.sendMessage(msg);
                n.wpa = new waitpingack(n);
                // The wait task runs on timer2, apart from the ping task on timer.
                n.timer2.schedule(n.wpa,n.delta);
		}
	}
}
