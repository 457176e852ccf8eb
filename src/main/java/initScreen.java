import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/*
 * I deal with Loading screen between channel setup and GUI main.
 * I schedule the steps that start the device listener and the
 * discovery of peers before the main GUI is shown.
 * 
 */

public class initScreen {

	test t; 
	NetworkLayer NL;
	
	Form load;

	Timer timer = new Timer();
	StringItem info = new StringItem("Status: ","connecting...");
	Spacer space = new Spacer(5,5);
	
	/**
	 * An indefinite gauge shows activity, not real progress.
	 */
	Gauge progress = new Gauge(null, false,Gauge.INDEFINITE, Gauge.CONTINUOUS_IDLE);


	public initScreen(test t, NetworkLayer NL)
	{
		this.t = t;
		this.NL = NL;
		
		load = new Form("Please Wait...");
		load.append(space);
		load.append(info);
		load.append(progress);
		
		// Start-up runs as timed steps: the listener after 1 s, then doDiscovery and
		// progressComplete each schedule the next step.
		timer.schedule(new step1a(this), 1000*1);
	}
	
	public Form getForm()
	{
		return load;
	}
	
	/**
	 * Runs after the listener has started and schedules the peer search 5 s later.
	 */
	public void doDiscovery()
	{
		info.setText("device listener running successfully");
		System.out.println("device listener running successfully");
		progress.setValue(Gauge.INCREMENTAL_UPDATING);
		timer.schedule(new step2(this), 1000*5);
	}
	
	/**
	 * Runs when the search ends and opens the main screen 2 s later.
	 */
	public void progressComplete()
	{
		info.setText("search complete!");
		progress.setValue(Gauge.INCREMENTAL_UPDATING);
		timer.schedule(new step3(this), 1000*2);
	}
	
	
	static class step3 extends TimerTask {
			   
		private final initScreen screen;
		 
		step3(initScreen screen)
		{
			this.screen = screen;
		}
		
		public void run()
		{
			// Runs on the timer thread, not in the UI event handler. This is the last step, so
			// the timer ends here.
			screen.t.startGUI();
			screen.timer.cancel();
		}
	}
	
	static class step2 extends TimerTask {
		   
		private final initScreen screen;
		 
		step2(initScreen screen)
		{
			this.screen = screen;
		}
		
		public void run()
		{
			screen.info.setText("searching for other users");
			System.out.println("searching for other users");
			screen.progress.setValue(Gauge.INCREMENTAL_UPDATING);		
			screen.NL.query();
		}
	}
	
	static class step1a extends TimerTask {
		   
		private final initScreen screen;
		 
		step1a(initScreen screen)
		{
			this.screen = screen;
		}
		
		public void run()
		{
			screen.info.setText("initialising device listener");
			screen.progress.setValue(Gauge.INCREMENTAL_UPDATING);
			screen.NL.init();
		}
	}
	
		
}
