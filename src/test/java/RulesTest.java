/*
 * One MIDlet is started for the whole class. Screens, the GUI, a NetworkLayer and the user list
 * are then built directly around it without signing in, so their rules are checked with no peer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The rules that chat, settings and the user list rest on, on the phone without a session.
 */
public class RulesTest
{
	static test t;

	@BeforeClass
	public static void start() throws Exception
	{
		t = Phone.start();
	}

	@Test
	public void getDiffMapsTheFiveChoicesToStepsOfTwoItems()
	{
		// Choice index i gives 2 * i - 4, so index 0 gives -4 and index 4 gives 4.
		SettingsScreen ss = new SettingsScreen(t, new User(), new GUI(t, new User()));
		int[] diffs = {-4, -2, 0, 2, 4};
		for (int i = 0; i < diffs.length; i++)
		{
			ss.linechoice.setSelectedIndex(i, true);
			assertEquals(diffs[i], ss.getDiff());
		}
	}

	@Test
	public void anIconIdOutsideTheTableGivesNoIcon()
	{
		GUI gui = new GUI(t, new User());
		// Icon id 5 falls outside the icon table, so the line gets an ImageItem with no image.
		gui.ProcessIncomingMessage(new MessageData(MessageType.CHATMSG, 5, "bob", "hi"));
		assertEquals("bob: hi", ((StringItem) gui.getForm().get(2)).getText());
		assertNull(((ImageItem) gui.getForm().get(1)).getImage());

		NetworkLayer nl = new NetworkLayer(t, new User(), gui);
		// The node has no connection, and its icon id of -1 leaves the list's icon null.
		Node n = new Node(null, nl);
		n.setIconID(-1);
		nl.nodesDir.addElement(n);
		assertNull(new ListUsers(t, nl).iconlist[0]);
	}
}
