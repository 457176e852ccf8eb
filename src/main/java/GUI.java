/*
 * Shows chat traffic on one form as a rolling log. Item 0 is a text field, and each message after
 * it takes two items: an icon, then a text line. ProcessIncomingMessage turns a MessageData into
 * an icon and text. UpdateScreen inserts that pair, or once totalItems is reached it drops the
 * oldest pair and appends the new one. setTotalItems recomputes the cap from the user's difference
 * value and trims the oldest items when the cap shrinks.
 */
import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class GUI 
{
	Form mForm;
	TextField mTextField;
	/**
	 * Count of message items on the form, not counting the text field at index 0, so it is also
	 * the index of the newest item.
	 */
	int itemNum = 0;
	int totalItems;
	int fixedTI = 0;
	int formHeight;
	int formWidth;
	int stringitemHeight = 16;
	Image pic;
	String mstring;
	ImageItem picItem;
	test program;
	User user;
	MessageType ms = new MessageType();
	
	public GUI(test program, User user)
	{
		this.program = program;
		this.user = user;
		this.mForm = new Form("Chat2U");
		formHeight = mForm.getHeight();
		formWidth = mForm.getWidth();
		System.out.println("Height of form is: "+formHeight);
		System.out.println("Width of form is: "+formWidth);
		System.out.println("Height of StringItem is: "+stringitemHeight);
		// Lines that fit below 50 reserved pixels, doubled because each line is two items. For a
		// 290-pixel form, (240/16)*2 = 30 items, minus the difference.
		fixedTI = (((formHeight-50)/stringitemHeight) * 2) - user.getDifference();
		totalItems = fixedTI;
		System.out.println("Total number of lines to show on screen is: "+ (totalItems/2));
		mTextField = new TextField(null, "", 30, TextField.ANY);
		mForm.insert(0,mTextField);	
	} 
	
	public Form getForm()
	{
		return mForm;
	}	
	
	public void setTotalItems()
	{
		System.out.println("Previously Item number: " + itemNum +" totalItems: "+ totalItems);
		if(user.getDifference() == 0)
		{
			totalItems = fixedTI;
		}
		else 
		{
			totalItems = fixedTI + user.getDifference();
		}
		// Repeated deletes at index 1 remove the oldest items first, since newer ones sit at
		// higher indexes.
		if((itemNum) > totalItems)   //condition only when we decrease the totalNumber of items
		{
			while((itemNum) != totalItems)
			{
				mForm.delete(1);
				itemNum--;
			}
			System.out.println("Item number: " + itemNum + " actual number of items: "+ mForm.size());

		}
		System.out.println("Now totalItems changed to: "+ totalItems);

	}
	
	public void ProcessIncomingMessage(MessageData data2)
	{
		String display = "";
		try
		{
			if (data2.signal == (MessageType.INFOMSG)){
				pic = Image.createImage("/info.png");
				display = data2.message;
			}
			else if (data2.signal == (MessageType.CHATMSG)){
				if (data2.iconid >= 0 && data2.iconid < ms.icons.length) {
					pic = ms.icons[data2.iconid];
				}
				else {
					pic = null;
				}
				display = data2.sender +": "+ data2.message;
			}
			else if (data2.signal == (MessageType.ERRORMSG)){
				pic = Image.createImage("/warn.png");
				display = data2.message;
			}
			// Other signals, and info or error messages with empty text, leave display empty, so
			// nothing is added.
			if(display.length()!=0) {
				UpdateScreen(pic, display);
			}
		}
		catch (IOException e)
		{
			System.err.println("Unable to locate or read .png file");
		}
	}
	
	public synchronized void UpdateScreen(Image p,String m) // p - Image to set, m - String to set
	{	
		StringItem newString = new StringItem(null, m);
		newString.setPreferredSize((formWidth-19), stringitemHeight);
		picItem = new ImageItem(null, p, ImageItem.LAYOUT_LEFT , null);
		picItem.setPreferredSize(15, stringitemHeight);
		// When full, the two deletes at index 1 remove the oldest icon and then its text, which
		// has shifted into index 1. itemNum stays unchanged.
		if(itemNum >= totalItems)
		{
			mForm.delete(1);
			mForm.delete(1);
			mForm.append(picItem);
			mForm.append(newString);
			System.out.println("Message: " + m + " entered at: "+itemNum);
		}
		else 
		{	
			try 
			{
				// Pre-increment puts the first message's icon at 1 and its text at 2, the next at
				// 3 and 4, and leaves itemNum on the text's index.
				mForm.insert(++itemNum, picItem);
				mForm.insert(++itemNum, newString);
				System.out.println("Message: " + m + " entered at: "+itemNum);
			}
			catch (IllegalStateException e)
			{
				System.out.println("GUI: error: "+e);
				e.printStackTrace();
			}
		}
	}
}
