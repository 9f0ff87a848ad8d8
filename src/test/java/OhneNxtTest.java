/*
 * Sets the emulated stack and starts BlueCove's in-process server before FunkNXT launches, so
 * Connect actually searches, finds no brick and reports that below its gauge within 30 s.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Connect with Bluetooth on but no NXT brick in range.
 */
public class OhneNxtTest
{
	@Test
	public void connectOhneNxt() throws Exception
	{
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
		Telefon.starten();
		Telefon.waehlen(0);
		BlauFunkForm form = Telefon.warten(BlauFunkForm.class);
		// The search shows a gauge, and its result is appended below it.
		Telefon.wartenAuf(30000, () -> form.size() >= 2);
		assertEquals("No NXT Brick found", ((StringItem) form.get(1)).getText());
	}
}
