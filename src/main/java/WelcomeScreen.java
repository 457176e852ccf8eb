/*
 * Builds the first form, filled in from the User with a name field of up to 7 characters and an
 * icon picker. test reads both fields when Continue is pressed.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class WelcomeScreen {

	ChoiceGroup iconlist;
	TextField userTextField;
	Form startForm;
	
	User u; MessageType ms;
	
	public WelcomeScreen(User u, MessageType ms)
	{	
		this.ms = ms;
		this.u = u;
		iconlist = ms.getPickIcon();
		iconlist.setSelectedIndex(this.u.getIconID(), true);
		userTextField = new TextField("Username: ", this.u.getUserName(), 7, TextField.ANY);
		
		startForm = new Form("Chat2U");
		startForm.append(userTextField);
		startForm.append(iconlist);
	}
	
	public Form getForm()
	{
		return startForm;
	}
}
