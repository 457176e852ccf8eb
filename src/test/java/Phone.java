/*
 * start runs an in-process Bluetooth server, runs the MIDlet class test headless, and stores it in
 * midlet. signIn, lines, iconOf and Peer.join all read midlet, so start must run first. Every wait
 * polls a condition until it holds or a deadline passes. The chat screen is read from the form's
 * items as ImageItem and StringItem pairs.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/*
 * Starts the MIDlet as the phone runs it, headless, on an emulated Bluetooth device in an
 * in-process air, and reads its chat screen.
 */
public class Phone
{
	static test midlet;

	static test start() throws Exception
	{
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		// The stack of this thread becomes the default for threads that have none, such as the
		// MIDlet's.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		Headless.main(new String[] {"--usesystemclassloader", "test"});
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null);
		midlet = (test) MIDletBridge.getCurrentMIDlet();
		waitFor("the welcome screen", () -> midlet.mDisplay != null && midlet.mDisplay.getCurrent() == midlet.ws.getForm());
		return midlet;
	}

	static void signIn(String name, int icon)
	{
		midlet.ws.userTextField.setString(name);
		midlet.ws.iconlist.setSelectedIndex(icon, true);
		midlet.commandAction(midlet.contCommand, midlet.ws.getForm());
	}

	static void waitFor(String what, BooleanSupplier done)
	{
		// The condition is polled every 100 ms for up to 60 seconds, and failing then throws an
		// AssertionError naming what was awaited.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	// The chat screen's text lines, oldest first, one per line
	static String lines()
	{
		StringBuffer text = new StringBuffer();
		// Item 0 is not a line. After it each line is an ImageItem and then its StringItem, so
		// only the StringItems give text.
		for (int i = 1; i < midlet.gui.getForm().size(); i++)
		{
			if (midlet.gui.getForm().get(i) instanceof StringItem)
			{
				text.append(((StringItem) midlet.gui.getForm().get(i)).getText()).append('\n');
			}
		}
		return text.toString();
	}

	static void waitForLine(String line)
	{
		// The added newline means the text must end a line on the screen.
		waitFor("\"" + line + "\" on the chat screen", () -> lines().contains(line + "\n"));
	}

	// The icon shown beside the newest line with this text
	static Image iconOf(String line)
	{
		// The index steps down by two, here and again at the loop's end, checking the StringItem
		// at i and taking the image at i - 1. With 5 items it checks 4 and then 2, and it returns
		// null if neither matches.
		for (int i = midlet.gui.getForm().size() - 1; i > 1; i--)
		{
			if (((StringItem) midlet.gui.getForm().get(i)).getText().equals(line))
			{
				return ((ImageItem) midlet.gui.getForm().get(i - 1)).getImage();
			}
			i--;
		}
		return null;
	}
}
