/*
 * Tests FunkNXT against a brick object served over BlueCove's emulator. A background thread gives
 * the brick its own thread-local stack at NxtBaustein.ADRESSE, and the test thread's stack becomes
 * the default for the phone side. Tests read the brick's public fields (typ, modus, leistung,
 * verbunden) to see what FunkNXT sent, and write wert and batterie to feed it readings. Because
 * stein is static and set up once, its state carries over from test to test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Connect, the sensor screen and the motor keys, with the emulated Bluetooth stack and the NXT
 * brick stand-in as a second device in this JVM.
 */
public class VerbindenTest
{
	static NxtBaustein stein = new NxtBaustein();

	@BeforeClass
	public static void nxtStarten() throws Exception
	{
		CountDownLatch bereit = new CountDownLatch(1);
		new Thread(() -> {
			try
			{
				EmulatorTestsHelper.useThreadLocalEmulator(null, NxtBaustein.ADRESSE);
				stein.oeffnen();
			} catch(Exception e) {
				throw new RuntimeException(e);
			} finally {
				// Counting down in finally keeps await from blocking forever if opening fails. In
				// that case the thread ends by throwing and never reaches run.
				bereit.countDown();
			}
			stein.run();
		}).start();
		bereit.await();
		// The phone's stack serves every thread that has none of its own.
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
	}

	@After
	public void zurueck() throws Exception
	{
		// The brick serves one connection at a time, so waiting until it reports none keeps the
		// next test's connect from finding it busy.
		if(Telefon.aktuell() instanceof FunkCanvas) Telefon.befehl("Back");
		Telefon.wartenAuf(5000, () -> !stein.verbunden);
	}

	static FunkCanvas verbinden() throws Exception
	{
		Telefon.waehlen(0);
		return Telefon.warten(FunkCanvas.class);
	}

	/**
	 * The texts that the sensor screen draws.
	 */
	static java.util.List<String> bildschirm(FunkCanvas canvas)
	{
		java.util.List<String> texte = new ArrayList<String>();
		canvas.paint(new Graphics() {
			public void setColor(int farbe) {}
			public void fillRect(int x, int y, int breite, int hoehe) {}
			public void drawImage(Image bild, int x, int y, int anker) {}
			public void drawString(String text, int x, int y, int anker)
			{
				texte.add(text);
			}
		});
		return texte;
	}

	@Test
	public void connectZeigtSensoren() throws Exception
	{
		Telefon.starten();
		FunkCanvas canvas = verbinden();
		assertArrayEquals(new int[] {NxtSensor.SWITCH, NxtSensor.SOUND_DB, NxtSensor.LIGHT_ACTIVE, NxtSensor.LOWSPEED_9V}, stein.typ);
		assertArrayEquals(new int[] {NxtSensor.BOOLEANMODE, NxtSensor.RAWMODE, NxtSensor.RAWMODE, NxtSensor.RAWMODE}, stein.modus);
		// These match the starting wert of {1023, 0, 0, 255}: raw 1023 on the switch shows
		// released, sound and light show their raw 0, and a distance of 255 shows ???.
		assertEquals(Arrays.asList("released", "0", "0", "???"), bildschirm(canvas));

		stein.wert[0] = 183;
		stein.wert[1] = 55;
		stein.wert[2] = 612;
		stein.wert[3] = 42;
		// The new readings reach the screen only once FunkCanvas has read them from the brick, so
		// the comparison is retried for up to 5 s. Raw 183 on the switch must read as pressed.
		assertTrue(Telefon.wartenAuf(5000, () -> bildschirm(canvas).equals(Arrays.asList("pressed", "55", "612", "42"))));
		stein.wert[0] = 1023;
		stein.wert[3] = 255;
	}

	/**
	 * Presses each key in turn and checks the power that motors A, B and C get, then that its
	 * release stops all three.
	 */
	static void tasten(FunkCanvas canvas, int[][] tabelle) throws Exception
	{
		int[] aktionen = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.GAME_A, Canvas.GAME_B};
		for(int i = 0; i < aktionen.length; i++)
		{
			int[] erwartet = tabelle[i];
			Telefon.anzeige().keyPressed(canvas.getKeyCode(aktionen[i]));
			Telefon.wartenAuf(5000, () -> Arrays.equals(erwartet, stein.leistung));
			assertArrayEquals("game action " + aktionen[i], erwartet, stein.leistung);
			Telefon.anzeige().keyReleased(canvas.getKeyCode(aktionen[i]));
			Telefon.wartenAuf(5000, () -> Arrays.equals(new int[3], stein.leistung));
			assertArrayEquals(new int[3], stein.leistung);
		}
	}

	@Test
	public void tastenEinzeln() throws Exception
	{
		Telefon.starten();
		// Default settings, power 80 and Single: up and down drive B at +80 and -80, left and
		// right drive C at -80 and +80, and game A and B drive motor A at +80 and -80.
		tasten(verbinden(), new int[][] {{0, 80, 0}, {0, -80, 0}, {0, 0, -80}, {0, 0, 80}, {80, 0, 0}, {-80, 0, 0}});
	}

	@Test
	public void tastenDifferenziellInvertiertPassiv() throws Exception
	{
		Telefon.starten();
		Telefon.waehlen(1);
		EinstellMenue setup = Telefon.warten(EinstellMenue.class);
		setup.motorLeistung.setValue(50);
		((ChoiceGroup) setup.get(1)).setSelectedIndex(1, true);
		((ChoiceGroup) setup.get(2)).setSelectedIndex(0, true);
		((ChoiceGroup) setup.get(3)).setSelectedIndex(1, true);
		Telefon.befehl("Back");
		Telefon.warten(List.class);
		FunkCanvas canvas = verbinden();
		assertEquals(NxtSensor.LIGHT_INACTIVE, stein.typ[2]);
		// Compared with Single mode, every sign flips. Up and down now drive B and C together,
		// left and right drive them against each other, and all use the set power of 50.
		tasten(canvas, new int[][] {{0, -50, -50}, {0, 50, 50}, {0, 50, -50}, {0, -50, 50}, {-50, 0, 0}, {50, 0, 0}});
	}

	@Test
	public void backSchliesstVerbindung() throws Exception
	{
		Telefon.starten();
		verbinden();
		assertTrue(stein.verbunden);
		Telefon.befehl("Back");
		assertSame(Telefon.midlet.auswahlListe, Telefon.warten(List.class));
		assertTrue(Telefon.wartenAuf(5000, () -> !stein.verbunden));
	}

	/**
	 * The brick serves one phone at a time, so while another holds it the connection fails.
	 */
	@Test
	public void connectOhneVerbindung() throws Exception
	{
		// A second connection on channel 1 is made and finished first, so the brick is busy when
		// FunkNXT tries to connect. FunkNXT's failure then leaves the sensor screen blank, and the
		// key presses and Back must still run without error.
		NxtVerbindung andere = new NxtVerbindung("btspp://" + NxtBaustein.ADRESSE + ":1");
		andere.start();
		andere.join();
		Telefon.starten();
		FunkCanvas canvas = verbinden();
		andere.close();
		assertEquals(Arrays.asList(), bildschirm(canvas));
		Telefon.anzeige().keyPressed(canvas.getKeyCode(Canvas.UP));
		Telefon.anzeige().keyReleased(canvas.getKeyCode(Canvas.UP));
		Telefon.befehl("Back");
		assertSame(Telefon.midlet.auswahlListe, Telefon.warten(List.class));
	}

	@Test
	public void batterieUndLsStatus() throws Exception
	{
		NxtVerbindung nxt = new NxtVerbindung("btspp://" + NxtBaustein.ADRESSE + ":1");
		nxt.start();
		nxt.join();
		assertTrue(nxt.verbunden);
		stein.batterie = 7345;
		assertEquals(7345, nxt.getBatteryLevel());
		// LS status stays 0 until a write of {2, 0x42}, which leaves one byte ready. The read then
		// returns wert[3], which is 255 unless a test left a different distance.
		assertEquals(0, nxt.lsGetStatus(3));
		nxt.lsWrite(3, new int[] {2, 0x42});
		assertEquals(1, nxt.lsGetStatus(3));
		assertEquals(255, nxt.lsRead(3));
		nxt.close();
		assertFalse(nxt.verbunden);
	}
}
