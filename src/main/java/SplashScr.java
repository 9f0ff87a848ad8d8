/*
 * Full-screen start image, shown by FunkNXT before its menu, drawing a centred logo on white with
 * a version line at the bottom.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScr extends Canvas {

	private Image bild;
	private int dHoehe;
	private int dBreite;
	private String version;

	public SplashScr()
	{
		// Set before the size is read, so dBreite and dHoehe are those of the full-screen canvas.
		setFullScreenMode(true);
		dBreite = this.getWidth();
		dHoehe = this.getHeight();
		version = "v0.9.4 (c) 2008 tinkerworks";
		try
		{
			bild = Image.createImage ("/nxtlogo.png");
		} catch(IOException e) {
				System.out.println("Fehler beim Laden der Bilddatei");
		}
	}

	protected void paint(Graphics g)
	{
		// Startbild mit Programm-Version
		g.setColor(255,255,255);
		g.fillRect(0,0,dBreite,dHoehe);
		g.drawImage(bild,dBreite/2,dHoehe/2,Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(0,0,0);
		g.drawString(version,dBreite/2,dHoehe,Graphics.BOTTOM | Graphics.HCENTER);
	}
}
