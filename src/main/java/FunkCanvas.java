/*
 * Remote-control screen for an NXT brick: it opens the connection, shows four sensor readings in a
 * two-by-two grid of icons and drives motors from the arrow and game keys. The constructor reads
 * the setup form, waits for NxtVerbindung's thread to connect, configures the four sensor ports
 * and takes a first reading. start launches a polling thread that every TIMESTEP reads the
 * sensors, repeats the command of a held key and repaints; keyReleased stops the motors. Back
 * calls stop, which closes the connection and ends the loop, then returns to the previous screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FunkCanvas extends Canvas implements Runnable, CommandListener
{
	final long TIMESTEP = 500; // Update rate in milliseconds
	final int[] sonarRead = {2,0x42};
	
	private Display mDisplay; // Reference to Display object
	private int dHoehe;
	private int dBreite;
	/**
	 * Volatile because start and stop assign it on the UI thread while run compares against it on
	 * the polling thread.
	 */
	private volatile Thread animationThread = null;
	private NxtVerbindung nxtBrick = null;
	private String tasterWert;
	private int schallWert;
	private int lichtWert;
	private int uSchallWert;
	private int motorLeistung;
	private int steuerung;
	private boolean[] richtung;
	private Image tasterLogo;
	private Image schallLogo;
	private Image lichtLogo;
	private Image uSchallLogo;
	private int hTrennung;
	private int vTrennung;
	private int bildHoehe;
	private int bildBreite;
	private int schriftHoehe;
	private Font schrift;
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Displayable vorDisplay;
	private boolean tasteGedruckt;
	/**
	 * Written by keyPressed and keyReleased, read by run so a held key is sent again each cycle.
	 */
	private int gedruckteTaste;
	
	/** Constructor */
    public FunkCanvas(Display d, String url, Displayable vor, EinstellMenue einstellungen)
    {
        mDisplay = d;
        richtung = new boolean[1];
        // Index 0 is Single and 1 is Differential; tasteBestimmen switches on this.
        steuerung = einstellungen.steuerungModus.getSelectedIndex();
        einstellungen.invertieren.getSelectedFlags(richtung);
        motorLeistung = einstellungen.motorLeistung.getValue();
        // Inverted turns power 80 into -80, so UP then sends -80 and DOWN sends 80.
        if(richtung[0]) motorLeistung = -motorLeistung;
        dBreite = this.getWidth();
        dHoehe = this.getHeight();
        schrift = Font.getDefaultFont();
        schriftHoehe = schrift.getHeight();
        vorDisplay = vor;
        // now try to connect to the given remote addy
    	nxtBrick = new NxtVerbindung(url);
		nxtBrick.start();
    	
    	// Icons laden
		try
		{
			tasterLogo = Image.createImage ("/icon_03.png");
			schallLogo = Image.createImage ("/icon_04.png");
			lichtLogo = Image.createImage ("/icon_02.png");
			uSchallLogo = Image.createImage ("/icon_01.png");
			bildBreite = tasterLogo.getWidth();
			bildHoehe = tasterLogo.getHeight();
			// Splits the leftover width into three gaps; width 240 with 64-pixel icons gives
			// (240-128)/3 = 37.
			hTrennung = (dBreite - 2*bildBreite)/3;
			// Each row is icon plus text high; height 320, icon 64 and font 16 give (320-160)/3 =
			// 53.
			vTrennung = (dHoehe - 2*(bildHoehe + schriftHoehe))/3;
		} catch(IOException e) {
				System.out.println("Fehler beim Laden der Bilddatei");
		}

		// Sensorkonfiguration
		// warten auf Verbindungsaufbau
		try
		{
			// Blocks until the connection thread's run has returned, so verbunden below holds the
			// final result of the attempt.
			nxtBrick.join();
		} catch(InterruptedException e) {}

		// verbunden stays false when the connection could not be opened.
		if(nxtBrick.verbunden)
    	{
			// Port indices 0 to 3 match the icons: switch, sound, light and the low-speed device
			// polled through lsWrite and lsRead.
			nxtBrick.setInputMode(0,NxtSensor.SWITCH,NxtSensor.BOOLEANMODE);
    		nxtBrick.setInputMode(1,NxtSensor.SOUND_DB,NxtSensor.RAWMODE);
    		if(einstellungen.lichtsensorAktiv.getSelectedIndex() == 0)
    		{
    			nxtBrick.setInputMode(2,NxtSensor.LIGHT_ACTIVE,NxtSensor.RAWMODE);
    		}
    		else
    		{
    			nxtBrick.setInputMode(2,NxtSensor.LIGHT_INACTIVE,NxtSensor.RAWMODE);
    		}
			// Sonarsensor an Port 4
    		nxtBrick.setInputMode(3,NxtSensor.LOWSPEED_9V,NxtSensor.RAWMODE);
			// Gives paint values to draw before the polling thread starts.
			getSensorValues();
    	}

		addCommand(backCommand);
		setCommandListener(this);
    }












    // Controller Methods

    // Update the Nxt Sensor Information
	protected void paint(Graphics g)
	{
		g.setColor(255,255,255);
		g.fillRect(0,0,dBreite,dHoehe);
		g.setColor(0,0,0);
		
		g.drawImage(tasterLogo,hTrennung,vTrennung,Graphics.TOP | Graphics.LEFT);
		g.drawImage(schallLogo,dBreite-hTrennung,vTrennung,Graphics.TOP | Graphics.RIGHT);
		// The bottom row starts one gap below the top row's icon and text.
		g.drawImage(lichtLogo,hTrennung,2*vTrennung+bildHoehe+schriftHoehe,Graphics.TOP | Graphics.LEFT);
		g.drawImage(uSchallLogo,dBreite-hTrennung,2*vTrennung+bildHoehe+schriftHoehe,Graphics.TOP | Graphics.RIGHT);
		// Without a connection no value was ever read, so only the icons are drawn.
		if(tasterWert == null) return;
		g.drawString(tasterWert,hTrennung,vTrennung+bildHoehe,Graphics.TOP | Graphics.LEFT);
		g.drawString(Integer.toString(schallWert),dBreite-hTrennung,vTrennung+bildHoehe,Graphics.TOP | Graphics.RIGHT);
		g.drawString(Integer.toString(lichtWert),hTrennung,dHoehe - vTrennung,Graphics.BOTTOM | Graphics.LEFT);
		// A reading of 0xFF is shown as "???" instead of a number.
		g.drawString((uSchallWert!=0xFF)?Integer.toString(uSchallWert):"???",dBreite-hTrennung,dHoehe - vTrennung,Graphics.BOTTOM | Graphics.RIGHT);
	}

    /**
     * In Single mode each arrow pair drives one output (UP/DOWN output 1, RIGHT/LEFT output 2); in
     * Differential mode UP and DOWN run outputs 1 and 2 together and RIGHT/LEFT run them in
     * opposite directions; GAME_A and GAME_B drive output 0 in both modes.
     */
    private void tasteBestimmen(int taste)
    {
    	// taste is a game action. Any action other than the arrows, GAME_A and GAME_B does
    	// nothing.
    	if(steuerung==0)
    	{
    		switch(taste)
    		{
    		case UP:
    			nxtBrick.setOutputState(1,motorLeistung,0,0);
    			break;
    		case RIGHT:
    			nxtBrick.setOutputState(2,motorLeistung,0,0);
    			break;
    		case DOWN:
				nxtBrick.setOutputState(1,-motorLeistung,0,0);
    			break;
    		case LEFT:
    			nxtBrick.setOutputState(2,-motorLeistung,0,0);
    			break;
    		case GAME_A:
    			nxtBrick.setOutputState(0,motorLeistung,0,0);
    			break;
    		case GAME_B:
    			nxtBrick.setOutputState(0,-motorLeistung,0,0);
    			break;
    		}
    	}
    	else
    	{
	        switch (taste)
	        {
	        case DOWN:
				nxtBrick.setOutputState(1,-motorLeistung,0,0);
				nxtBrick.setOutputState(2,-motorLeistung,0,0);
	            break;
	        case UP:
	        	nxtBrick.setOutputState(1,motorLeistung,0,0);
	        	nxtBrick.setOutputState(2,motorLeistung,0,0);
	        	break;
	        case RIGHT:
	        	nxtBrick.setOutputState(1,motorLeistung,0,0);
	        	nxtBrick.setOutputState(2,-motorLeistung,0,0);
	            break;
	        case LEFT:
				nxtBrick.setOutputState(1,-motorLeistung,0,0);
				nxtBrick.setOutputState(2,motorLeistung,0,0);
	            break;
	        case GAME_A:
	        	nxtBrick.setOutputState(0,motorLeistung,0,0);
	            break;
	        case GAME_B:
	        	nxtBrick.setOutputState(0,-motorLeistung,0,0);
	            break;
	        }
    	}
    }

    protected void keyPressed(int key)
    {
    	gedruckteTaste = getGameAction(key);
        tasteGedruckt = true;
        tasteBestimmen(gedruckteTaste);
    }

    protected void keyReleased(int key)
    {
        tasteGedruckt = false;
		// Any release stops outputs 0, 1 and 2, whichever key was held.
		nxtBrick.setOutputState(0,0,0,0);
		nxtBrick.setOutputState(1,0,0,0);
		nxtBrick.setOutputState(2,0,0,0);
    }

	public void getSensorValues()
	{
		// Starts the low-speed transaction on port index 3; its result is fetched by lsRead after
		// the three analog reads.
		nxtBrick.lsWrite(3,sonarRead);
        // A raw value of exactly 1023 shows "released"; any other value, including 0 after a
        // failed read, shows "pressed".
        tasterWert = (nxtBrick.getInputValue(0)==1023) ? "released" : "pressed" ;
        schallWert = nxtBrick.getInputValue(1);
        lichtWert = nxtBrick.getInputValue(2);
        uSchallWert = nxtBrick.lsRead(3);
	}
	// Animation Methods

	// Start the Animation by creating the animation thread.
    public synchronized void start() {
        animationThread = new Thread(this);
        animationThread.start();
    }

    // Stop the animation by closing the connection and setting the animation thread to null.
    public synchronized void stop() {
    	// close clears verbunden, and nulling the thread reference also fails run's loop test, so
    	// polling stops after its current cycle.
    	nxtBrick.close();
        animationThread = null;
    }

    // This is the Runnable's run method. The thread will loop while the thread is
    // equal to the animation thread and the brick is connected. While in the loop it
    // reads the sensors, calls repaint and sleeps for the rest of TIMESTEP.
    public void run() {
        Thread currentThread = Thread.currentThread();
        // Ends when stop replaces the thread reference or any I/O failure clears verbunden.
        while (currentThread == animationThread && nxtBrick.verbunden) {
            long startTime = System.currentTimeMillis();
            getSensorValues();
            if(tasteGedruckt) tasteBestimmen(gedruckteTaste);
            if (this.isShown()) {
                repaint();
            }
            long timeTaken = System.currentTimeMillis() - startTime;
            // Example: a cycle taking 120 ms sleeps 380 ms; one taking 500 ms or more only yields.
            if (timeTaken < TIMESTEP) {
                try {
                    Thread.sleep(TIMESTEP - timeTaken);
                } catch (InterruptedException ie) {
                	System.out.println("Sleep...");
                }
            } else {
                Thread.yield();
            }
        }
    }
    
    // Back-Befehl: Verbindung schliessen und zurueck zum vorigen Bildschirm
	public void commandAction(Command c, Displayable s) {
		if (c == backCommand)
		{
			stop();
			mDisplay.setCurrent(vorDisplay);
		}
	}
}
