import static org.junit.Assert.assertEquals;

import org.junit.Test;

/*
 * A peer that connects to the phone's listener and shakes hands becomes a user.
 */
public class AcceptTest
{
	@Test
	public void acceptsAPeerAndAcksItsHandshake() throws Exception
	{
		test t = Phone.start();
		Phone.signIn("alice", 4);
		Peer peer = Peer.join();

		// The handshake carries an icon id and a name but no text. The phone answers with its own
		// icon id and name.
		peer.send(MessageType.HANDSHAKEMSG, 2, "bob", null);
		assertEquals(MessageType.HANDSHAKEACKMSG, peer.in.readInt());
		assertEquals(4, peer.in.readInt());
		assertEquals("alice", peer.in.readUTF());
		Phone.waitForLine("bob has joined chat");
		assertEquals("bob", ((Node) t.NL.nodesDir.elementAt(0)).getUsername());

		// Neither a handshake ack nor an unknown signal is answered: a ping's ack comes next.
		peer.send(MessageType.HANDSHAKEACKMSG, 2, "bob", null);
		peer.send(42, 0, null, null);
		peer.send(MessageType.PINGMSG, 0, null, null);
		assertEquals(MessageType.PINGACKMSG, peer.in.readInt());
		// The extra ack and the unknown signal added no node. Only bob's remains.
		assertEquals(1, t.NL.nodesDir.size());
	}
}
