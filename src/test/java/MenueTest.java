/*
 * Checks FunkNXT's menu flow when no Bluetooth stack is configured: the main list after the
 * splash, the Setup form's defaults and Back, the About alert, Exit, and the message that Connect
 * shows. Before each test, Telefon starts a new MIDlet and waits for its menu. The tests then pick
 * entries or fire commands through Telefon and inspect whichever screen becomes current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs that need no brick, with no Bluetooth stack on the phone.
 */
public class MenueTest
{
	@Before
	public void starten() throws Exception
	{
		Telefon.starten();
	}

	@Test
	public void menueNachSplash()
	{
		// splashGesehen is set only if a SplashScr was current at one of starten's 50 ms polls, so
		// this also requires the splash to stay up at least that long.
		assertTrue(Telefon.splashGesehen);
		assertSame(Telefon.midlet.auswahlListe, Telefon.aktuell());
		assertEquals(3, Telefon.midlet.auswahlListe.size());
		assertEquals("Connect", Telefon.midlet.auswahlListe.getString(0));
		assertEquals("Setup", Telefon.midlet.auswahlListe.getString(1));
		assertEquals("About", Telefon.midlet.auswahlListe.getString(2));
	}

	@Test
	public void setupUndZurueck() throws Exception
	{
		Telefon.waehlen(1);
		EinstellMenue setup = Telefon.warten(EinstellMenue.class);
		// Items are read by position: power gauge, motor control, inversion, then light sensor
		// mode. VerbindenTest changes the settings through these same indices.
		assertEquals(4, setup.size());
		Gauge leistung = (Gauge) setup.get(0);
		assertEquals("Power", leistung.getLabel());
		assertEquals(80, leistung.getValue());
		assertEquals(100, leistung.getMaxValue());
		ChoiceGroup modus = (ChoiceGroup) setup.get(1);
		assertEquals("Motor Control", modus.getLabel());
		assertEquals("Single", modus.getString(0));
		assertEquals("Differential", modus.getString(1));
		assertEquals(0, modus.getSelectedIndex());
		ChoiceGroup invertiert = (ChoiceGroup) setup.get(2);
		assertEquals("Inverted", invertiert.getString(0));
		assertFalse(invertiert.isSelected(0));
		ChoiceGroup licht = (ChoiceGroup) setup.get(3);
		assertEquals("Light Sensor Mode", licht.getLabel());
		assertEquals("Active", licht.getString(0));
		assertEquals("Passive", licht.getString(1));
		assertEquals(0, licht.getSelectedIndex());

		Telefon.befehl("Back");
		assertSame(Telefon.midlet.auswahlListe, Telefon.warten(List.class));
	}

	@Test
	public void about() throws Exception
	{
		Telefon.waehlen(2);
		Alert ueber = Telefon.warten(Alert.class);
		assertEquals("About FunkNXT", ueber.getTitle());
		assertTrue(ueber.getString().startsWith("v0.9.4\n"));
	}

	@Test
	public void exitBeendet() throws Exception
	{
		Telefon.befehl("Exit");
		assertNotSame(Telefon.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void connectOhneBluetooth() throws Exception
	{
		Telefon.waehlen(0);
		BlauFunkForm form = Telefon.warten(BlauFunkForm.class);
		// Here the message is item 0. When a stack exists but no brick answers, OhneNxtTest finds
		// its result at item 1, below the search gauge.
		assertEquals("Bluetooth is off or this device doesn't support JSR82", ((StringItem) form.get(0)).getText());
	}
}
