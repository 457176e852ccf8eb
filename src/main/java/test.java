/*
 * Acts as the MIDlet and routes every command, telling them apart by the command and the screen it
 * came from. startApp shows the welcome form. Continue checks the name and creates the GUI,
 * settings, network layer and loading screen if they are missing. The loading screen's timer steps
 * end by calling startGUI, which adds the chat commands. Cancel on the loading screen stops its
 * timer and the network layer, then clears those objects so the next Continue builds fresh ones.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/*
 * I am the main controller, I control every single component
 * of this midlet. I manage the app level and network level threads.
 * 
 * 
 */

public class test
extends MIDlet
implements CommandListener{


    //A Display is the manager for all displayable objects 
    // and it contains static methods for retrieving device 
    //display capabilities and for controlling vibration and backlight. 
    Display mDisplay;
       
    initScreen initS;
    WelcomeScreen ws; 
	SettingsScreen ss;
	ListUsers lusers;
	GUI gui;
	
    Alert infoalert;

    MessageType ms;    
    User user;
    NetworkLayer NL;

    Command mCommandQuit, submitCommand, contCommand, settingsCommand,
    	listUsersCommand, backCommand, cancelCommand;
    
    public test()
    {
    	mCommandQuit = new Command ("Quit", Command.EXIT, 3);
    	contCommand = new Command ("Continue", Command.SCREEN, 1);
    	submitCommand = new Command ("Submit", Command.SCREEN, 1);
    	settingsCommand = new Command ("Settings", Command.SCREEN, 1);
    	listUsersCommand = new Command ("List Users", Command.SCREEN, 1);
    	backCommand = new Command ("Back", Command.BACK, 1);
    	cancelCommand = new Command ("Cancel", Command.BACK, 1);
    	
    	user = new User();
    	ms = new MessageType();
    	ws = new WelcomeScreen(user, ms);
    	infoalert = new Alert("Chat2U", "Please enter a username of max 7 chars", null, AlertType.INFO);
    	
    }
    
    
    //This is where we start our actual MIDlet
    public void startApp()
    {
	System.out.println("startApp");
    
    // startApp can run again after pauseApp, and once a session exists this check leaves the
    // current screen alone.
    if ((this.gui == null) && (this.NL == null))
    {
	    ws.getForm().addCommand(mCommandQuit);
	    ws.getForm().addCommand(contCommand);
	    ws.getForm().setCommandListener(this);
	    mDisplay = Display.getDisplay(this);
	    mDisplay.setCurrent(ws.getForm());
    }
    }
     
    //This method is called when the MIDlet is destroyed, therefore 
    //we stop the network layer
    public void destroyApp(boolean unconditional)
    {
    	// NL stays null until Continue succeeds.
    	if (NL!= null)
    		NL.stop();
    	notifyDestroyed();
    }
    
    public void pauseApp()
    {
    	System.out.println("pauseApp");
    }


    
    public void commandAction(Command c, Displayable s)
	{
    	
		if (c == mCommandQuit)
		{
			if(NL != null)
			{	
				NL.stop();
			}
			notifyDestroyed();
		}
		else if (c == contCommand && s == ws.getForm())
		{
			String username = ws.userTextField.getString();
			if(username.length() != 0)
			{
				int iconID = ws.iconlist.getSelectedIndex();

				user.setUserName(username);
				user.setIconID(iconID);
				System.out.println("Username: "+user.getUserName()+" with iconid: "+user.getIconID());
				
				// Each object is created only if missing. A cancel nulls them, so the next
				// Continue starts a new session.
				if(gui == null)gui = new GUI(this, user);
				if(ss == null)ss = new SettingsScreen(this, this.user, gui);
				
				if(NL == null)NL = new NetworkLayer(this, this.user, gui);
				if(initS == null)initS = new initScreen(this, NL);
				
				// Adding a command that a Displayable already has does nothing, so repeated
				// Continue presses are harmless.
				initS.getForm().addCommand(cancelCommand);
				initS.getForm().setCommandListener(this);
				
				mDisplay.setCurrent(initS.getForm());
			}
			else
			{
				// Shows the alert, then returns to the welcome form.
				mDisplay.setCurrent(infoalert, ws.getForm());
			}
		}
		else if (c == submitCommand && s == gui.getForm())
		{
			String message = gui.mTextField.getString();
			// The field is cleared before the length check, so an empty submit just clears it.
			gui.mTextField.setString("");
			
			if(message.length() != 0)
			{
				MessageData msg = new MessageData(ms.CHATMSG, this.user.getIconID(), this.user.getUserName(), message);
				NL.sendMessage(msg);
				// The user's own message is shown locally right away, while the copy for peers
				// waits in the queue.
				gui.ProcessIncomingMessage(msg);
			}
		}
		else if (c == settingsCommand && s == gui.getForm())
		{
			mDisplay.setCurrent(ss.getForm());
		}
		
		else if (c == listUsersCommand && s == gui.getForm())
		{	
			lusers = null;
			// Rebuilt every time it is opened, from NL as it is at that moment.
			lusers = new ListUsers(this, NL);
			lusers.getList().addCommand(backCommand);
			lusers.getList().setCommandListener(this);
			mDisplay.setCurrent(lusers.getList());
		}
		//this is for back command for list users
		else if (c == backCommand && s == lusers.getList())
		{
			mDisplay.setCurrent(gui.getForm());
		}
		else if (c == cancelCommand && s == initS.getForm())
		{
			// The timer is cancelled first so no further loading step runs against the stopped
			// network layer.
			initS.timer.cancel();
			NL.stop();
			gui = null;
			ss = null;
			NL = null;
			initS = null;
			
			mDisplay.setCurrent(ws.getForm());
		}
	}

    /**
     * Called from initScreen's last timer step, once discovery is done.
     */
    public void startGUI()
    {
    	gui.getForm().addCommand(submitCommand);
    	gui.getForm().addCommand(settingsCommand);
    	gui.getForm().addCommand(listUsersCommand);
    	gui.getForm().addCommand(mCommandQuit);
	    gui.getForm().setCommandListener(this);
	    mDisplay.setCurrent(gui.getForm());
    }

}
