import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.EmulatorTestsHelper;

/*
 * Another phone on its own emulated device, speaking the chat's wire format.
 */
public class Peer
{
	/**
	 * The peer offers its service under this UUID, so the phone's search finds it.
	 */
	static final String UUID_TEXT = "D8511BA0472011D996690800200C9A66";

	StreamConnectionNotifier notifier;
	StreamConnection conn;
	DataInputStream in;
	DataOutputStream out;
	/**
	 * Set by the peer's thread when opening fails, so a waiter stops at once instead of timing
	 * out.
	 */
	Exception failure;

	// Offers the chat service, so the phone's search finds this device and connects to it
	static Peer offer() throws Exception
	{
		final Peer p = new Peer();
		// Each peer runs on its own emulated stack, so it is a separate device from the phone.
		EmulatorTestsHelper.runNewEmulatorStack(() -> {
			try
			{
				LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
				p.notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + UUID_TEXT);
				// acceptAndOpen blocks until the phone connects. It runs on the peer's thread, so
				// offer returns once the service is registered.
				p.opened(p.notifier.acceptAndOpen());
			}
			catch (Exception e)
			{
				p.failure = e;
			}
		});
		Phone.waitFor("the peer's service", () -> p.notifier != null || p.failure != null);
		return p;
	}

	// Connects to the phone's service, as a peer that found it does
	static Peer join() throws Exception
	{
		Phone.waitFor("the device listener", () -> Phone.midlet.NL.notifier != null);
		// The listener's URL comes from its service record, which exists only once the notifier is
		// set.
		final String url = LocalDevice.getLocalDevice().getRecord(Phone.midlet.NL.notifier).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		final Peer p = new Peer();
		EmulatorTestsHelper.runNewEmulatorStack(() -> {
			try
			{
				p.opened((StreamConnection) Connector.open(url));
			}
			catch (Exception e)
			{
				p.failure = e;
			}
		});
		p.waitConnected();
		return p;
	}

	void opened(StreamConnection c) throws Exception
	{
		in = c.openDataInputStream();
		out = c.openDataOutputStream();
		// conn is set after both streams, since waitConnected returns as soon as it sees conn.
		conn = c;
	}

	void waitConnected()
	{
		Phone.waitFor("the peer's connection", () -> conn != null || failure != null);
		if (failure != null)
		{
			throw new AssertionError(failure);
		}
	}

	// Writes a message of the layout that SenderThread writes for its signal
	void send(int signal, int iconid, String name, String text) throws Exception
	{
		out.writeInt(signal);
		// A null name skips the icon id and the name, and a null text skips the text. A ping
		// carries only its signal.
		if (name != null)
		{
			out.writeInt(iconid);
			out.writeUTF(name);
		}
		if (text != null)
		{
			out.writeUTF(text);
		}
		out.flush();
	}
}
