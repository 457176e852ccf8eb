/*
 * Runs the Bluetooth side of the chat. A server thread advertises a serial-port service and turns
 * each accepted connection into a Node, while a repeating inquiry finds nearby devices, searches
 * each for the same service and connects out to it. Both paths add to nodesDir, guarded by
 * synchronizing on this layer. Each inquiry ends in DoServiceDiscovery, which searches one device
 * at a time, waiting on lock until serviceSearchCompleted has connected and queued a handshake,
 * then schedules the next inquiry. Outgoing messages are only appended to msgqueue, shared with
 * the sender thread that init creates.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class NetworkLayer implements Runnable
{
	/**
	 * The service id that run advertises and that DoServiceDiscovery searches for; false marks it
	 * as a full 128-bit UUID.
	 */
	private static final UUID uuid = new UUID("D8511BA0472011D996690800200C9A66",false);
	private LocalDevice device;
	private StreamConnection conn;
    DiscoveryAgent agent = null;
	StreamConnectionNotifier notifier;
	private boolean running = true;
	/**
	 * Connected nodes from both accepted and discovered connections; ListUsers builds its list
	 * from this.
	 */
	protected Vector nodesDir = new Vector();
	protected Vector msgqueue = new Vector();
	/**
	 * Devices found by the current inquiry that are not yet in nodesDir, waiting for their service
	 * search.
	 */
	Vector tempNodesList = new Vector();
	
	Timer timer = new Timer();
	Timer inquiryTimer = new Timer();
	/**
	 * Maps each service record found to the node whose search produced it. servicesDiscovered
	 * fills it and serviceSearchCompleted empties it.
	 */
	Hashtable serviceRecordToNode = new Hashtable();
	/**
	 * Pairs DoServiceDiscovery, which waits on it after each search, with serviceSearchCompleted,
	 * which wakes it.
	 */
	Object lock = new Object();
	//   DiscoveryListener
	Listener inquiryListener = new Listener();
	
	ReaderThread readincoming;
	SenderThread sendoutgoing;
	String localname = "";
	int localiconid;
	/**
	 * True until the first discovery round ends, so the welcome message and progress completion
	 * happen once.
	 */
	private boolean firsttime = true;

	MessageData errormsg;
	test t;
	User user;
	GUI gui;
	MessageType m = new MessageType();
	
	public NetworkLayer(test t, User user, GUI gui)
	{
		this.t = t;
		this.user = user;
		this.gui = gui;
		localname = this.user.getUserName();
		localiconid = this.user.getIconID();
	}
	
	public void init() 
	{
		try
		{	
			device = LocalDevice.getLocalDevice();
			// GIAC makes this device visible to general inquiries from other devices.
			device.setDiscoverable(DiscoveryAgent.GIAC);
			agent = device.getDiscoveryAgent();
			// Runs the accept loop in run on its own thread.
			new Thread(this).start();
			
			System.out.println ("Server thread started");

			readincoming = new ReaderThread();   
			sendoutgoing = new SenderThread(); 
			readincoming.NL = this;
			sendoutgoing.NL = this;
			Thread t1 = new Thread(readincoming);
			Thread t2 = new Thread(sendoutgoing);
			t1.start();
			t2.start();
			// A BluetoothStateException from any step above is shown on the chat screen as an
			// error message.
			t.initS.doDiscovery();

		} 
		catch(BluetoothStateException e)
		{	
			String errortext = "NL: bluetooth problem at init";
			System.out.println(e);
			e.printStackTrace();
			errormsg = new MessageData(m.ERRORMSG, errortext); 
			writeToGUI(errormsg);
		}
	}

	public void run() 
	{
		try
		{   
			// A btspp URL on localhost creates a server notifier for the UUID; its service record
			// is what remote searches find. The attributes below are set before the first
			// acceptAndOpen, when the record is published.
			notifier = (StreamConnectionNotifier)Connector.open("btspp://localhost:"+uuid.toString()+";name=BluetoothChat");     		
			ServiceRecord record = device.getRecord(notifier);  
			record.setAttributeValue(0x0008, new DataElement(DataElement.U_INT_1,0xFF));
			record.setDeviceServiceClasses(0x400000);
			System.out.println("NL: notifier ready at run");
			System.out.println("NL: reader sender threads started at run");
		} 
		catch (Exception e)
		{
			String errortext = "NL: conn error @ run";
			System.out.println(errortext);
			errormsg = new MessageData(m.ERRORMSG, errortext); 
			writeToGUI(errormsg);
			// Without a notifier there is nothing to accept.
			return;
		}
		while (running)
		{
			try
			{ 
				System.out.println("NL: server listening for new devices");
				// Blocks until a remote device connects; stop closes the notifier to break this
				// wait.
				conn = notifier.acceptAndOpen();
				RemoteDevice rd2 = RemoteDevice.getRemoteDevice(conn);
				// A device already in the directory, for example one this side connected to first,
				// does not get a second node.
				if(nodeExists(rd2) == null){
					// The Node constructor opens the streams and throws IOException if it cannot,
					// which reaches the catch below that closes this connection.
					Node node = new Node(rd2, conn, this);
                    synchronized(this){
                    	nodesDir.addElement(node);
                    }
                    System.out.println("New node found");   
				}
			}
			catch (IOException e1)
			{	
				e1.printStackTrace();
				if (conn != null)
				{
					try
					{
						conn.close();
					} 
					catch (IOException e2)
					{
					}
				}
			}
			catch (Exception e)
			{
				errormsg = new MessageData(m.ERRORMSG, "NL: a problem with connection!"); 
				writeToGUI(errormsg);			
			}
		}	
	}
	
	/**
	 * Synchronized on the layer like the additions in run and serviceSearchCompleted. The ping
	 * tasks are cancelled first so none fires for a closed node. An IOException skips the
	 * remaining closes, but the node is still removed.
	 */
	public synchronized void terminate(Node n)
	{
		n.cancelTimer();
		try
		{
			n.dataout.close();
			n.datain.close();
			n.conn.close ();
		} catch (IOException e2)
		{
			System.out.println("NL: Unable to close data stream connections @ terminate method");
		}	
		nodesDir.removeElement(n);
	}

	public void writeToGUI(MessageData temp)
	{
		// Holding the layer's lock serializes GUI updates from the accept, timer and discovery
		// threads with changes to nodesDir.
		synchronized(this)
		{
			gui.ProcessIncomingMessage(temp);
		}
	}
	
	public void stop() 
	{
		// running is cleared after the notifier closes, so the blocked accept fails with an
		// exception and the loop then exits. Before init has run, or when the notifier failed to
		// open, there is no notifier or reader thread yet.
		try
		{
			if (notifier != null) notifier.close();   
			running = false;  
			if (conn != null) conn.close();
		} catch (IOException e1)
		{
			System.out.println("NL: problem closing server connection!");
		}
		
		try
		{
		// agent is null if init never ran; this catch absorbs that case.
		agent.cancelInquiry(inquiryListener);
		}
		catch (NullPointerException e)
		{
			System.out.println("NL: error during networklayer.stop() \n " + e.toString());
		}
		try
		{
			// Only appended to msgqueue; nothing here waits for it to be sent.
			sendMessage(new MessageData(m.TERMINATEMSG, null));
		}
		catch (NullPointerException e1)
		{
			System.out.println("NL: error during networklayer.stop() \n " + e1.toString());
		}
		if (readincoming != null) readincoming.stop();
		// The layer is not started again, so its discovery and inquiry timers end here.
		timer.cancel();
		inquiryTimer.cancel();
	}
	
	public void cleanUp()
	{
		// Stops the sender first. Any message still in msgqueue is then discarded by the
		// removeAllElements below.
		sendoutgoing.stop();   
		Node tempnode2;
		for (int i = 0; i<nodesDir.size(); i++)
		{
		  tempnode2 = (Node)nodesDir.elementAt(i);
		  tempnode2.cancelTimer();
		  try
		  {
			tempnode2.dataout.close();
			tempnode2.datain.close();
			tempnode2.conn.close ();
		  }	
		  catch (IOException e2)
		  {
			System.out.println("NL: Unable to close data stream connections in Node");
		  }	
		}
		nodesDir.removeAllElements();
		msgqueue.removeAllElements();
		System.out.println("NL: STOP & CLEANUP HAS BEEN SUCCESSFUL!");
	}
	
	public void query(){
		try
		{
			System.out.println("discovery started");
			// Returns at once; results arrive through inquiryListener's deviceDiscovered and
			// inquiryCompleted callbacks.
			agent.startInquiry(DiscoveryAgent.GIAC, inquiryListener);
		}
		catch (BluetoothStateException e)
		{
			System.out.println("NL: problem at query method!");
		}
	}
	
    /**
     * Linear search by RemoteDevice equality; returns the existing node or null.
     */
    public Node nodeExists(RemoteDevice rd1){
        for(int i=0; i<nodesDir.size(); i++){
            Node n = (Node)nodesDir.elementAt(i);
            if (n.device.equals(rd1)){
                return n;
            }
        }
        return null;
    }
	
    /**
     * Matches the id that searchServices stored on a node, tying search results back to their
     * device. Nodes hold -1 before their search.
     */
    public Node findNodeByTransId(int transId){
        for(int i=0; i<tempNodesList.size(); i++){
            Node n = (Node)tempNodesList.elementAt(i);
            if (n.transId == transId) {
            	System.out.println("service discovery: node found with same transaction id");
                return n;
            }
        }
        return null;
    }

	public void sendMessage(MessageData temp)
	{
		msgqueue.addElement(temp);
		System.out.println("NL: message added to message queue");
	}

	public Vector getUserVect()
	{
		return nodesDir;
	}
	
	/**
	 * Timer task that starts a new inquiry; DoServiceDiscovery schedules it after each discovery
	 * round.
	 */
	static class startInquiry extends TimerTask {
	    private final NetworkLayer networkLayer;
	    
	    startInquiry(NetworkLayer host) {
	        this.networkLayer = host;
	    }
	    
		public void run()
		{
			networkLayer.query();
		}
	}
	
	/**
	 * Callbacks from the Bluetooth stack. One instance drives inquiries, and DoServiceDiscovery
	 * creates a fresh one per service search, but all share this layer's tables.
	 */
	class Listener implements DiscoveryListener
	{
        public void deviceDiscovered(RemoteDevice rd, DeviceClass cod){
            try
            {
                // Device-only node; it gets its connection through setSC once a service record is
                // found.
                Node n = new Node(rd, NetworkLayer.this);
                if (nodeExists(rd)==null){
                	tempNodesList.addElement(n);
                	System.out.println("LIST: new node found by device disc and added to vector");
                }
            }
            catch (Exception e)
            {
            	System.out.println("NL: problem when each device is discovered");
            }
        }
        public void inquiryCompleted(int discType)
        {
            System.out.println("About to start service dicovery");
    		// Deferred to the timer thread so this callback returns before the searches, which
    		// block on lock, begin.
    		timer.schedule(new DoServiceDiscovery(NetworkLayer.this), 100);
        }


		public void servicesDiscovered(int transID, ServiceRecord[] serviceRecord)
        {
			System.out.println("invoke servicesDiscovered: " + transID + ", " + serviceRecord.length);

	        try
	        {
	            for(int i=0; i<serviceRecord.length; i++)
	            {
	                 // transID is the same for every record in this call, so all records map to
	                 // one node. If none matches, Hashtable.put throws on the null value and the
	                 // catch skips the remaining records.
	                 Node n = findNodeByTransId(transID);
	                 NetworkLayer.this.serviceRecordToNode.put(serviceRecord[i], n);
	                 System.out.println("service discovery: node with same trans id put in hash table");
	            }
	        }
	        catch(Exception e)
	        {
	            System.out.println("Problem at servicesDiscovered");
	        }
        }
	    public void serviceSearchCompleted(int transID, int respCode) {
	    	if (respCode == DiscoveryListener.SERVICE_SEARCH_COMPLETED) System.out.println("SERVICE_SEARCH_COMPLETED");
	    	else if (respCode == DiscoveryListener.SERVICE_SEARCH_TERMINATED) System.out.println("SERVICE_SEARCH_TERMINATED");
	    	else if (respCode == DiscoveryListener.SERVICE_SEARCH_ERROR) System.out.println("SERVICE_SEARCH_ERROR");
	    	else if (respCode == DiscoveryListener.SERVICE_SEARCH_NO_RECORDS) System.out.println("SERVICE_SEARCH_NO_RECORDS");
	    	else if (respCode == DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE) System.out.println("SERVICE_SEARCH_DEVICE_NOT_REACHABLE");

	        // Opens a client connection for every record gathered, without authentication or
	        // encryption. Each connected node is added to the directory and sent a queued
	        // handshake. A failure on one record skips only that record.
	        for(Enumeration en = serviceRecordToNode.keys(); en.hasMoreElements();)
	        {
	             try {
	                 ServiceRecord record = (ServiceRecord) en.nextElement();
	                 StreamConnection sc = (StreamConnection) Connector.open(record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
	                 Node n = (Node) serviceRecordToNode.get(record);
	                 if (n!=null)
	                 {
		                 n.setSC(sc);
		                 synchronized (NetworkLayer.this){
		                	 nodesDir.addElement(n);
		                 }
			             // sendtoall false with a node addresses the handshake, carrying this
			             // user's name and icon id, to that node alone.
			             MessageData tmsg = new MessageData(m.HANDSHAKEMSG, false, n, localiconid, localname, null);
			             System.out.println("NL: sending handshake message to device found");
			             sendMessage(tmsg);	                	 	         
	                 }
	             }
	             catch(Exception e){
	            	 System.out.println("Problem at serviceSearchCompleted");
	             }
	        }
	        // Emptied so the next search starts with no records from this one.
	        serviceRecordToNode.clear();
	        
	        synchronized (lock) {  
	            // Wakes DoServiceDiscovery, so the next device's search can start; searches
	            // therefore run one at a time.
	            lock.notifyAll();
	        }
	    }
	}
	
/**
 * Runs on the timer thread after each inquiry. It searches every device in tempNodesList in turn,
 * then clears the list, and on the first round ends start-up progress and reports how many nodes
 * are connected.
 */
static class DoServiceDiscovery extends TimerTask {
	private final NetworkLayer networkLayer;
   
	DoServiceDiscovery(NetworkLayer host) {
     this.networkLayer = host;
  }
   
	public void run()
	{
		Node n; 
		if (networkLayer.tempNodesList.size() <= 0)
		{
			System.out.println("No devices found");
		}
		else
		{
           System.out.println("Found " + networkLayer.tempNodesList.size() + " devices. Starting service discovery on each one");  
            
           for(int i=0; i<networkLayer.tempNodesList.size(); i++)
           {
        	   n = (Node)networkLayer.tempNodesList.elementAt(i);
        	   try
        	   {	
                   // The search starts with the lock held, so serviceSearchCompleted cannot notify
                   // before the wait has begun.
                   synchronized (networkLayer.lock) { 
                       try {
                           // If searchServices throws, control leaves the synchronized block
                           // before wait, so that device is skipped without blocking.
                           n.transId = networkLayer.agent.searchServices(null, new UUID[]{uuid}, n.getRD(), networkLayer.new Listener());
                           System.out.println("lock initiated");
                           networkLayer.lock.wait();
                       } catch (InterruptedException e) {
                       }
                   }
        	   }
        	   catch (BluetoothStateException e){
        		   System.out.println("bluetooth problem in service discovery");
        	   }
           }
           // Found devices are either connected by now or dropped; the next inquiry finds them
           // again.
           networkLayer.tempNodesList.removeAllElements();
		}
		if (networkLayer.firsttime)
		{
			networkLayer.t.initS.progressComplete();
			MessageData temp = new MessageData(MessageType.INFOMSG,"Welcome. You are connected to " + networkLayer.nodesDir.size() + " people!");
			networkLayer.writeToGUI(temp);
			System.out.println("done first time");
			networkLayer.firsttime = false;
		}
		// 180000 ms, so a new inquiry starts three minutes after this round ends, on the separate
		// inquiryTimer.
		networkLayer.inquiryTimer.schedule(new startInquiry(networkLayer), 180000);    
	}
 }
}
