/*
 * One sign-in and one joined peer, named bob with icon 1, serve every test in the class. setup
 * drains the handshake ack so that each test's reads start at the next message. Each test opens
 * its screen with commandAction on the menu's commands and waits for that screen to show. Tests
 * leave the session changed for those after them, for instance the phone's name as carol and the
 * peer's as dave.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * User settings, application settings and the user list, with one peer connected.
 */
public class SettingsTest
{
	static test t;
	static Peer peer;

	@BeforeClass
	public static void connect() throws Exception
	{
		t = Phone.start();
		Phone.signIn("alice", 0);
		peer = Peer.join();
		peer.send(MessageType.HANDSHAKEMSG, 1, "bob", null);
		// The ack's signal, icon id and name are read and dropped.
		peer.in.readInt();
		peer.in.readInt();
		peer.in.readUTF();
		Phone.waitFor("the chat screen", () -> t.mDisplay.getCurrent() == t.gui.getForm());
	}

	/**
	 * The screen's own text goes into the timeout message.
	 */
	static void show(Object screen)
	{
		Phone.waitFor("the screen " + screen, () -> t.mDisplay.getCurrent() == screen);
	}

	@Test
	public void userSettingsRenameAndUpdateThePeer() throws Exception
	{
		t.commandAction(t.settingsCommand, t.gui.getForm());
		// Index 0 of the settings menu opens the user settings.
		t.ss.setMenu.setSelectedIndex(0, true);
		t.ss.commandAction(t.ss.selectCommand, t.ss.setMenu);
		show(t.ss.userSet);
		t.ss.userTextField.setString("carol");
		t.ss.iconchoice.setSelectedIndex(3, true);
		// Saving logs the rename and sends the peer an UPDATEMSG with the new icon id and name.
		t.ss.commandAction(t.ss.saveCommand, t.ss.userSet);
		Phone.waitForLine("Username: alice -> carol");
		assertEquals(MessageType.UPDATEMSG, peer.in.readInt());
		assertEquals(3, peer.in.readInt());
		assertEquals("carol", peer.in.readUTF());
		show(t.ss.setMenu);

		// An empty name brings up the alert and keeps the name carol, and it sends nothing.
		t.ss.userTextField.setString("");
		t.ss.commandAction(t.ss.saveCommand, t.ss.userSet);
		show(t.infoalert);
		assertEquals("carol", t.user.getUserName());
		t.ss.commandAction(t.ss.cancelCommand, t.ss.userSet);
		show(t.ss.setMenu);
		// No update went for the empty name: a ping's ack comes next.
		peer.send(MessageType.PINGMSG, 0, null, null);
		assertEquals(MessageType.PINGACKMSG, peer.in.readInt());
	}

	@Test
	public void aPeersUpdateRenamesItInTheUserList() throws Exception
	{
		// The update renames bob and gives it icon 4.
		peer.send(MessageType.UPDATEMSG, 4, "dave", null);
		Phone.waitForLine("Username: bob -> dave");

		t.commandAction(t.listUsersCommand, t.gui.getForm());
		assertEquals("dave", t.lusers.getList().getString(0));
		// The list shows the same image object the table holds for icon 4.
		assertSame(t.lusers.mt.icons[4], t.lusers.iconlist[0]);
		t.commandAction(t.backCommand, t.lusers.getList());
		show(t.gui.getForm());
	}

	@Test
	public void applicationSettingsDropTheOldestLines() throws Exception
	{
		for (int i = 0; i < 9; i++)
		{
			t.gui.ProcessIncomingMessage(new MessageData(MessageType.INFOMSG, "line " + i));
		}
		assertEquals("line 2\nline 3\nline 4\nline 5\nline 6\nline 7\nline 8\n", Phone.lines());

		t.commandAction(t.settingsCommand, t.gui.getForm());
		t.ss.setMenu.setSelectedIndex(1, true);
		t.ss.commandAction(t.ss.selectCommand, t.ss.setMenu);
		show(t.ss.appSet);
		t.ss.linechoice.setSelectedIndex(0, true);
		t.ss.commandAction(t.ss.saveCommand, t.ss.appSet);
		assertEquals("line 4\nline 5\nline 6\nline 7\nline 8\n", Phone.lines());
		show(t.ss.setMenu);
	}
}
