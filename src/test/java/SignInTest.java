/*
 * An empty name brings an alert and builds no NetworkLayer. Cancel on the loading screen returns
 * to the welcome screen whether or not the listener is open yet, and after it the NetworkLayer is
 * null. Each new sign-in builds a new NetworkLayer. With no peer to find, the phone still reaches
 * the chat screen with zero people, and the user list shows a placeholder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/*
 * Signing in, cancelling before and while connecting, and listing nobody.
 */
public class SignInTest
{
	@Test
	public void signsInCancelsSignsInAgainAndListsNobody() throws Exception
	{
		test t = Phone.start();
		Phone.signIn("", 2);
		Phone.waitFor("the alert", () -> t.mDisplay.getCurrent() == t.infoalert);
		assertNull(t.NL);

		Phone.signIn("carol", 2);
		// This cancel comes right after sign-in, possibly before the listener opens.
		t.commandAction(t.cancelCommand, t.initS.getForm());
		Phone.waitFor("the welcome screen", () -> t.mDisplay.getCurrent() == t.ws.getForm());

		Phone.signIn("carol", 2);
		assertEquals("carol", t.user.getUserName());
		assertEquals(2, t.user.getIconID());
		Phone.waitFor("the loading screen", () -> t.mDisplay.getCurrent() == t.initS.getForm());
		// Waiting for the listener makes this cancel come after it is open.
		Phone.waitFor("the device listener", () -> t.NL.notifier != null);

		NetworkLayer first = t.NL;
		t.commandAction(t.cancelCommand, t.initS.getForm());
		Phone.waitFor("the welcome screen", () -> t.mDisplay.getCurrent() == t.ws.getForm());
		assertNull(t.NL);

		Phone.signIn("carol", 2);
		// The new sign-in built its own NetworkLayer rather than reusing the cancelled one.
		assertNotSame(first, t.NL);
		Phone.waitFor("the chat screen", () -> t.mDisplay.getCurrent() == t.gui.getForm());
		Phone.waitForLine("Welcome. You are connected to 0 people!");

		t.commandAction(t.listUsersCommand, t.gui.getForm());
		// With no nodes, the list's only entry is the placeholder text.
		assertEquals("There are no users chatting!", t.lusers.getList().getString(0));
	}
}
