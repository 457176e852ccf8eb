/*
 * Bob is reached by the phone's own search, and carl connects in and sends a handshake. Bob's
 * terminate removes only bob's node. Quit then reaches only carl.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/*
 * A peer's terminate drops it, and Quit sends a terminate to the peers left and ends the
 * MIDlet.
 */
public class LeaveTest
{
	@Test
	public void aPeerLeavesThenThePhoneQuits() throws Exception
	{
		Peer bob = Peer.offer();
		test t = Phone.start();
		Phone.signIn("alice", 0);
		bob.waitConnected();
		Phone.waitForLine("Welcome. You are connected to 1 people!");
		Peer carl = Peer.join();
		carl.send(MessageType.HANDSHAKEMSG, 2, "carl", null);

		// Bob's join is logged only once bob's handshake ack names it.
		bob.send(MessageType.HANDSHAKEACKMSG, 1, "bob", null);
		Phone.waitForLine("bob has joined chat");
		bob.send(MessageType.TERMINATEMSG, 0, null, null);
		Phone.waitForLine("bob has left!");
		assertEquals(1, t.NL.nodesDir.size());

		t.commandAction(t.mCommandQuit, t.gui.getForm());
		// Carl's handshake was answered before Quit, so its ack is read before the terminate.
		assertEquals(MessageType.HANDSHAKEACKMSG, carl.in.readInt());
		carl.in.readInt();
		carl.in.readUTF();
		assertEquals(MessageType.TERMINATEMSG, carl.in.readInt());
		// A read of -1 shows the phone closed carl's stream after the terminate.
		assertEquals(-1, carl.in.read());
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != t);
	}
}
