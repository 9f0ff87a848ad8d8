/*
 * MIDlet that shows a start image for DELAY ms, then a three-entry menu leading to the Bluetooth
 * connect form, the setup form or an about box. The connect form searches for a brick and, once
 * BlauFunk reports a serial URL, calls back setzeAdresse, which builds the remote-control canvas
 * from the shared setup form and shows it. One Back command serves both forms and returns to the
 * menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The main Class, executed on start.
 */
public class FunkNXT extends MIDlet implements CommandListener
{

	final int DELAY = 2000;
	Display mDisplay;
	private SplashScr startBild;
	public List auswahlListe;
	private String[] optionen = {"Connect","Setup","About"};
	private Command schliessenCmd;
	private Command zurueckCmd;
	private BlauFunkForm blauForm;
	private String adresse;
	private EinstellMenue einstellungen;
	private FunkCanvas canvas;
	private Alert ueber;
	
	public FunkNXT()
	{
		/* Get the current display */
		mDisplay = Display.getDisplay( this );
		zurueckCmd = new Command("Back", Command.BACK, 1);
		schliessenCmd = new Command("Exit", Command.EXIT, 0);
		startBild = new SplashScr();
		auswahlListe = new List("FunkNXT",Choice.IMPLICIT,optionen,null);
		auswahlListe.addCommand(schliessenCmd);
		auswahlListe.setCommandListener(this);
		einstellungen = new EinstellMenue();
		einstellungen.addCommand(zurueckCmd);
		einstellungen.setCommandListener(this);
		blauForm = new BlauFunkForm(this);
		blauForm.addCommand(zurueckCmd);
		blauForm.setCommandListener(this);
	}

	/**
	 * Called carrying out startup functions
	 */
	public void startApp() throws MIDletStateChangeException
	{

		long startTime = System.currentTimeMillis();
		mDisplay.setCurrent(startBild);
		// Spins on the event thread until DELAY ms have passed since the start image was set, then
		// switches to the menu.
		while((System.currentTimeMillis() - startTime)<DELAY){}
		mDisplay.setCurrent(auswahlListe);
	}

	/**
	 * Do nothing
	 */
	public void pauseApp() {}

	/*
	 * Called to clean up before termination
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {}

	/*
	 * Called by platform in response to a Command being fired
	 */
	public void commandAction( Command c, Displayable s )
	{
		// The IMPLICIT list fires SELECT_COMMAND on a choice; the selected index follows the order
		// of optionen.
		if ( c==List.SELECT_COMMAND )
		// Menuauswahl
		{
			switch(auswahlListe.getSelectedIndex())
			{
			case 0:
				mDisplay.setCurrent(blauForm);
				// The form is shown first so that progress and errors written during the search
				// appear on it.
				blauForm.verbinden();
				break;
			case 1:
				mDisplay.setCurrent(einstellungen);
				break;
			case 2:
				// Created on first use and reused on later visits.
				if(ueber == null) ueber = new Alert("About FunkNXT",null,null,AlertType.INFO);
				ueber.setString("v0.9.4\nprogrammed by Alex Mustermann\n(c) 2008 tinkerworks\n NXT is a registered trademark of the LEGO Group which does not endorse or support this software");
				mDisplay.setCurrent(ueber);
				break;
			}			
		}
		if(c==schliessenCmd)
		{
			try
			{
				destroyApp( false );
				notifyDestroyed();
			} catch(MIDletStateChangeException e)
			{
				e.printStackTrace();
			}
		}
		if(c==zurueckCmd)
		{
			 mDisplay.setCurrent(auswahlListe);
		}
	}
	
	public void setzeAdresse(String neueAdresse)
	{
		adresse = neueAdresse;
		// The canvas takes the settings chosen at this moment and returns to the menu on Back;
		// each reported address builds a new canvas.
		canvas = new FunkCanvas(mDisplay,adresse,auswahlListe,einstellungen);
		canvas.start();
		mDisplay.setCurrent(canvas);
	}
}
