/*
 * Holds the signal codes carried in MessageData. It also loads the five chat icons, indexed by
 * icon id in the same order as icondesc, into a pop-up ChoiceGroup for picking one.
 */
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public class MessageType 
{	
	protected static final int INFOMSG = 0;
	protected static final int ERRORMSG = 1;
	protected static final int CHATMSG = 2;
	protected static final int HANDSHAKEMSG = 3;
	protected static final int HANDSHAKEACKMSG = 4;
	protected static final int TERMINATEMSG = 5;
	protected static final int TERMINATEACKMSG = 6;
	protected static final int UPDATEMSG = 7;
	protected static final int PINGMSG = 8;
	protected static final int PINGACKMSG = 9;

	
	String [] icondesc = {"msn","cool","chicken","hubba","rasta"};
	Image [] icons = new Image[5];
	ChoiceGroup iconlist;
	
	Image msn;
	Image cool;
	Image chicken;
	Image hubba;
	Image rasta;

	public  MessageType()
	{
		try
		{
			msn = Image.createImage("/msn.png");
			cool = Image.createImage("/cool.png");
			chicken = Image.createImage("/chicken.png");
			hubba = Image.createImage("/hubba.png");
			rasta = Image.createImage("/rasta.png");
			// The array is filled only after all five images load, so one failed load leaves every
			// entry null and the choice group shows text only.
			icons[0] = msn;
			icons[1] = cool;
			icons[2] = chicken;
			icons[3] = hubba;
			icons[4] = rasta;
		}
		catch (IOException e)
		{
			System.err.println("Unable to locate or read .png file");
		}
		iconlist = new ChoiceGroup("Pick an icon: ", ChoiceGroup.POPUP, icondesc, icons);
	}

	
	public ChoiceGroup getPickIcon()
	{
		return iconlist;
	}
}
