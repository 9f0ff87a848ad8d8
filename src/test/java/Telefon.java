/*
 * Static helpers that the tests share: starten launches the emulator on a new thread and records
 * the new MIDlet in midlet, which aktuell, anzeige, waehlen and befehl then use, so starten must
 * be called first. All waiting is done by polling: wartenAuf tests a condition every 100 ms, and
 * warten builds on it to wait for a screen of a given class.
 */
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FunkNXT in MicroEmulator's headless mode and works its screens as the phone's keys do.
 */
public class Telefon
{
	static FunkNXT midlet;
	static boolean splashGesehen;

	/**
	 * Starts a new FunkNXT and waits until its menu shows.
	 */
	static void starten() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Object vorher = MIDletBridge.getCurrentMIDlet();
		new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "FunkNXT"})).start();
		splashGesehen = false;
		// Polls every 50 ms, at most 100 times, until a FunkNXT other than the MIDlet that was
		// current before launch shows its menu. Running out of polls throws nothing, so a failed
		// start surfaces only in the tests' assertions.
		for(int i = 0; i < 100 && (midlet == vorher || aktuell() != midlet.auswahlListe); i++)
		{
			Thread.sleep(50);
			if(MIDletBridge.getCurrentMIDlet() instanceof FunkNXT) midlet = (FunkNXT) MIDletBridge.getCurrentMIDlet();
			splashGesehen |= midlet != vorher && aktuell() instanceof SplashScr;
		}
	}

	static Displayable aktuell()
	{
		return midlet == null ? null : midlet.mDisplay.getCurrent();
	}

	static DisplayAccess anzeige()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static void waehlen(int eintrag)
	{
		midlet.auswahlListe.setSelectedIndex(eintrag, true);
		midlet.commandAction(List.SELECT_COMMAND, midlet.auswahlListe);
	}

	/**
	 * Fires the command of the current screen with this label, as its soft key does.
	 */
	static void befehl(String label) throws Exception
	{
		Displayable d = aktuell();
		Method befehle = Displayable.class.getDeclaredMethod("getCommands");
		befehle.setAccessible(true);
		for(Object c : (Vector<?>) befehle.invoke(d))
			if(((Command) c).getLabel().equals(label)) anzeige().commandAction((Command) c, d);
	}

	/**
	 * Waits up to so many milliseconds until the condition holds, and tells whether it does.
	 */
	static boolean wartenAuf(long millis, BooleanSupplier bedingung) throws InterruptedException
	{
		// Worked example: with 30000 ms and a condition that never holds, this sleeps 300 times,
		// about 30 s, then evaluates the condition once more for the result.
		for(long i = 0; i < millis && !bedingung.getAsBoolean(); i += 100) Thread.sleep(100);
		return bedingung.getAsBoolean();
	}

	/**
	 * Waits up to 30 s until a screen of this class shows.
	 */
	static <T> T warten(Class<T> art) throws InterruptedException
	{
		wartenAuf(30000, () -> art.isInstance(aktuell()));
		// After a timeout, this returns null if nothing is showing, and throws ClassCastException
		// if a screen of another class is showing.
		return art.cast(aktuell());
	}
}
