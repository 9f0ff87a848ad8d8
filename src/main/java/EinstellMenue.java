/*
 * Setup form holding four items that FunkCanvas reads when it is built: motor power, control mode,
 * inversion and light sensor mode.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class EinstellMenue extends Form
{
	/**
	 * Interactive gauge from 0 to 100, starting at 80; FunkCanvas uses its value as motor power.
	 */
	Gauge motorLeistung = new Gauge("Power",true,100,80);
	ChoiceGroup steuerungModus;
	ChoiceGroup invertieren;
	ChoiceGroup lichtsensorAktiv;
	
	public EinstellMenue()
	{
		super("Setup");
		
		String[] modusAuswahl = { "Single", "Differential"};
		steuerungModus = new ChoiceGroup("Motor Control",Choice.EXCLUSIVE,modusAuswahl,null);
		steuerungModus.setSelectedIndex(0,true);

		String[] invertierKasten = { "Inverted" };
		// Single checkbox; FunkCanvas reads its flag into a one-element array and negates the
		// power when it is set.
		invertieren = new ChoiceGroup("",Choice.MULTIPLE,invertierKasten,null);
		
		String[] lichtModi = { "Active", "Passive" };
		lichtsensorAktiv = new ChoiceGroup("Light Sensor Mode",Choice.EXCLUSIVE,lichtModi,null);
		lichtsensorAktiv.setSelectedIndex(0,true);
		
		append(motorLeistung);
		append(steuerungModus);
		append(invertieren);
		append(lichtsensorAktiv);
	}
}
