/*
 * The peer offers the service before the phone starts, and the phone signs in with icon 1 and then
 * connects to it. The peer reads the handshake field by field as signal, icon id and name, and the
 * test then waits for the chat screen and the count of one peer. Chat then runs both ways, and
 * each line lands on the chat screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/*
 * The phone finds a peer that offers the service, connects, shakes hands and chats.
 */
public class ConnectChatTest
{
	@Test
	public void connectsToAPeerAndChats() throws Exception
	{
		// The service is open before the phone starts, so the phone's search can find this device.
		Peer peer = Peer.offer();
		test t = Phone.start();
		Phone.signIn("alice", 1);
		peer.waitConnected();

		assertEquals(MessageType.HANDSHAKEMSG, peer.in.readInt());
		assertEquals(1, peer.in.readInt());
		assertEquals("alice", peer.in.readUTF());
		Phone.waitFor("the chat screen", () -> t.mDisplay.getCurrent() == t.gui.getForm());
		Phone.waitForLine("Welcome. You are connected to 1 people!");

		peer.send(MessageType.CHATMSG, 3, "bob", "hi alice");
		// A chat from a sender still named Unknown first logs the rename to the name the message
		// carries.
		Phone.waitForLine("Username: Unknown -> bob");
		Phone.waitForLine("bob: hi alice");
		// The icon id 3 in the message picks ms.icons[3] as the image beside the line.
		assertSame(t.gui.ms.icons[3], Phone.iconOf("bob: hi alice"));

		t.gui.mTextField.setString("hi bob");
		t.commandAction(t.submitCommand, t.gui.getForm());
		assertEquals(MessageType.CHATMSG, peer.in.readInt());
		assertEquals(1, peer.in.readInt());
		assertEquals("alice", peer.in.readUTF());
		assertEquals("hi bob", peer.in.readUTF());
		Phone.waitForLine("alice: hi bob");

		// Submitting again without new text must write nothing, because the next message the peer
		// reads carries "after empty".
		t.commandAction(t.submitCommand, t.gui.getForm());
		t.gui.mTextField.setString("after empty");
		t.commandAction(t.submitCommand, t.gui.getForm());
		assertEquals(MessageType.CHATMSG, peer.in.readInt());
		peer.in.readInt();
		peer.in.readUTF();
		assertEquals("after empty", peer.in.readUTF());
	}
}
