/*
 * Runs the settings menu, which leads to two forms: one for user settings (name and icon) and one
 * for application settings (adjusting the line count). Both forms are built the first time they
 * are chosen and then reused, so their fields keep their last values. Saving user settings updates
 * the shared User, reports a name change to the GUI, and queues an UPDATE through t.NL when the
 * name or icon changed. Saving application settings stores the chosen index and turns it into a
 * line offset through getDiff.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class SettingsScreen implements CommandListener {
	
	String[] menu = {"User Settings","Application Settings"};
	List setMenu;
	
	Form userSet, appSet;
	TextField userTextField;
	ChoiceGroup iconchoice = null;
	
	/**
	 * The index of each label is what getDiff maps to an offset and what is stored as the User's
	 * lineID.
	 */
	String[] items = 
	{
		"-2",
		"-1",
		"Auto",
		"+1",
		"+2"
	
	};
	ChoiceGroup linechoice = new ChoiceGroup("Adjust number of lines on screen",Choice.EXCLUSIVE, items, null);
	/**
	 * Starts with Auto selected. getLines overwrites it and returns this same array.
	 */
	boolean[] b = {false, false, true, false, false};
	 
	Command selectCommand = new Command("Change", Command.ITEM, 1);
	Command backCommand = new Command("Back", Command.BACK, 2);
	Command cancelCommand = new Command("Cancel", Command.BACK, 2);
	Command saveCommand = new Command("Save", Command.ITEM, 1);
	
	test t;
	User u;
	GUI g;
	MessageType m = new MessageType();
	
	public SettingsScreen(test t,User u, GUI g)
	{	
		this.t = t;
		this.u = u;
		this.g = g;
		
		setMenu = new List("Settings Menu",Choice.IMPLICIT ,menu,null);
		setMenu.setSelectCommand(selectCommand);
		setMenu.addCommand(backCommand);
		setMenu.setCommandListener(this);
			
	}
	
	public List getForm()
	{
		return setMenu;
	}
	
	public boolean[] getLines()
	{
		// For an exclusive group, exactly one flag comes back true.
		linechoice.getSelectedFlags(b);
		return b;
	}
	
	/**
	 * Each step in the labels is worth 2 lines. For example, "+1" at index 3 gives 2 and "-2" at
	 * index 0 gives -4. With no selection, the index is -1 and the result is 0.
	 */
	public int getDiff()
	{
		int i = linechoice.getSelectedIndex();
		
		//-2
		if(i == 0)
			return -4;
		//-1
		else if (i == 1)
			return -2;
		//auto
		else if (i == 2)
			return 0;
		//+1
		else if (i == 3)
			return 2;
		//+2
		else if (i == 4)
			return 4;
		else
			return 0;		
	}
		
	public void commandAction(Command c, Displayable d)
	{
		//this is for the settings menu list
		if(c == selectCommand && d == setMenu)
		{
			//user selects for user settings
			if (setMenu.getSelectedIndex() == 0)
			{
				if(userSet == null)
				{
					userSet = new Form("User Settings");
					// Limited to 7 characters, which is the limit the info alert tells the user
					// about.
					userTextField = new TextField("Username: ",this.u.getUserName(),7,TextField.ANY);
					iconchoice = m.getPickIcon();
					// Selects the stored icon, so the stored icon ID must be a valid index into
					// the picker's list.
					iconchoice.setSelectedIndex(this.u.getIconID(), true);
					userSet.append(userTextField);
					userSet.append(iconchoice);
					userSet.addCommand(saveCommand);
					userSet.addCommand(cancelCommand);
					userSet.setCommandListener(this);
				}
				t.mDisplay.setCurrent(userSet);
			}
			//user selects for application settings
			else if (setMenu.getSelectedIndex() == 1)
			{
				if(appSet == null)
				{
					appSet = new Form("Application Settings");
					// Restores the saved choice. User's default lineID of 2 is Auto.
					linechoice.setSelectedIndex(u.getLineID(), true);
					appSet.append(linechoice);
					appSet.addCommand(saveCommand);
					appSet.addCommand(cancelCommand);
					appSet.setCommandListener(this);
					t.mDisplay.setCurrent(appSet);
				}
				else
				{
					t.mDisplay.setCurrent(appSet);
				}
			}
		}
		//this bit is for back command for settingtMenu list
		else if (c == backCommand && d == setMenu)
		{
			t.mDisplay.setCurrent(g.getForm());
		}
		//this is for saving the username for user settings form
		else if (c == saveCommand && d == userSet)
		{
			String oldName = u.getUserName();
			String newName = userTextField.getString();
			
			// An empty name leaves the old name in place, but the icon below is still saved.
			if(newName.length() != 0 )
			{
				if((oldName.compareTo(newName)!= 0))
				{
					u.setUserName(newName);
					System.out.println("Username: "+u.getUserName());
					String s = "Username: "+oldName+" -> "+newName;
					MessageData toGUI = new MessageData(m.INFOMSG, s);
					g.ProcessIncomingMessage(toGUI);
				}
			}
			int oldIcon = u.getIconID();
			int newIcon = iconchoice.getSelectedIndex();
			
			if(oldIcon != newIcon)
			{
				u.setIconID(newIcon);
			}
			
			// Peers are told only when something actually changed. The message is queued with the
			// already updated values.
			if((((newName.length() != 0)) && ((oldName.compareTo(newName)!= 0)))|| (oldIcon != newIcon) )
			{
				MessageData sendUpdate = new MessageData(m.UPDATEMSG, u.getIconID(), u.getUserName(), null);
				t.NL.sendMessage(sendUpdate);
			}
			
			
			// An empty name shows the alert and then returns to this form so the user can correct
			// it.
			if(newName.length() != 0)
			t.mDisplay.setCurrent(setMenu);
			else
			t.mDisplay.setCurrent(t.infoalert, userSet);
			
		}
		//this is for saving the line ID for application settings form
		else if (c == saveCommand && d == appSet)
		{
			// The index is saved even when the offset stays the same.
			int newline = linechoice.getSelectedIndex();
			u.setLineID(newline);
			// The GUI recomputes its item count only when the offset actually changes.
			if(u.getDifference() != getDiff())
			{
				u.setDifference(getDiff());
				g.setTotalItems();
			}
			t.mDisplay.setCurrent(setMenu);
		}
		else if (c == cancelCommand && (d == userSet || d == appSet))
		{	
			// Unsaved edits stay in the reused form fields and will show again next time.
			t.mDisplay.setCurrent(setMenu);
			
		}
			
	}
	
} // end class
