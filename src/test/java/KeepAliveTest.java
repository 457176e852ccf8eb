import static org.junit.Assert.assertEquals;

import org.junit.Test;

/*
 * The phone pings a quiet peer, keeps it while it acks, and drops it when it does not.
 */
public class KeepAliveTest
{
	@Test
	public void pingsAndDropsAPeerThatStopsAnswering() throws Exception
	{
		test t = Phone.start();
		Phone.signIn("alice", 0);
		Peer peer = Peer.join();
		Phone.waitFor("the peer's node", () -> t.NL.nodesDir.size() == 1);
		Node n = (Node) t.NL.nodesDir.elementAt(0);
		// Short timings, so the ping and the drop both come within the test's wait.
		n.sendpingtime = 500;
		n.delta = 1000;

		peer.send(MessageType.HANDSHAKEMSG, 2, "bob", null);
		assertEquals(MessageType.HANDSHAKEACKMSG, peer.in.readInt());
		peer.in.readInt();
		peer.in.readUTF();
		// A quiet peer is pinged. The ack keeps its node, and the next ping goes unanswered.
		assertEquals(MessageType.PINGMSG, peer.in.readInt());
		peer.send(MessageType.PINGACKMSG, 0, null, null);
		assertEquals(MessageType.PINGMSG, peer.in.readInt());
		assertEquals(1, t.NL.nodesDir.size());

		// The line is shown before terminate drops the node
		Phone.waitForLine("Lost connection to bob");
		Phone.waitFor("the peer to be dropped", () -> t.NL.nodesDir.size() == 0);
	}
}
