/*
 * Connection screen that reports discovery progress and errors from its BlauFunk. blauFortschritt
 * replaces the content with a running gauge and label, meldung appends text below it, and
 * setzeAdresse hands the found URL to the FunkNXT MIDlet.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

public class BlauFunkForm extends Form {

	MIDlet midlet;
	private Gauge fortschritt;
	private BlauFunk verbindung;
	
	public BlauFunkForm(MIDlet midlet)
	{
		super("Connect");
		this.midlet = midlet;
		verbindung = new BlauFunk(this);
		fortschritt = new Gauge(null,false,Gauge.INDEFINITE,Gauge.CONTINUOUS_RUNNING);
	}

	public void verbinden()
	{
		verbindung.herstellen();
	}
	
	public void meldung(String text)
	{
		append(text);
	}
	
	public void blauFortschritt(String text)
	{
		deleteAll();
		fortschritt.setLabel(text);
		append(fortschritt);
	}

	public void setzeAdresse(String adresse)
	{
		((FunkNXT) midlet).setzeAdresse(adresse);
	}
}
