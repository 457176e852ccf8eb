public class MessageData
{
	protected int signal;
	// The other user icon id or the icon id of the message to be sent
	protected int iconid;
	protected String sender;
	protected String message;

	protected Node remoteuser;
	/**
	 * Defaults to true; only the constructors that take sendtoall can clear it.
	 */
	protected boolean sendtoall = true;

    //  Used receive chat message
	public MessageData(int signal, int iconid, String sender, String message)
	{ 
		this.signal = signal;
		this.iconid = iconid;
		this.sender = sender;
		this.message = message;
	}
	
	// Used for info message and error messages
	public MessageData(int signal, String message)
	{
		this.signal = signal;
		this.message = message;
	}
	
	// Used for send chat messages or handshake messages
	public MessageData(int signal, boolean sendtoall, Node remoteuser, int iconid, String sender, String message)
	{ 
		this.signal = signal;
		this.sendtoall = sendtoall;
		this.remoteuser = remoteuser;
		this.iconid = iconid;
		this.sender = sender;
		this.message = message;
	}
	
	// Used for messages without text to a single node, e.g. pings
	public MessageData(int signal, boolean sendtoall, Node remoteuser)
	{
		this.signal = signal;
		this.sendtoall = sendtoall;
		this.remoteuser = remoteuser;
	}
	public MessageData(){}
}
