/*
 * Stand-in for the LEGO NXT brick, a device that can't be had here. It joins BlueCove's emulated
 * Bluetooth stack as the device NXT (class and name in bluecove.emulator.properties), offers a
 * serial port and answers the NXT direct commands that NxtVerbindung sends from its own state.
 * Sensor values and the battery are typed on standard input: "1 183" sets input 1, "4 42" the
 * ultrasonic distance, "battery 7800" the battery in millivolts.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.emu.EmuServer;

public class NxtBaustein implements Runnable
{
	public static final String ADRESSE = "0016530A0B0C";

	/**
	 * Per input port 0-3 (input 1-4): type, mode and value. Input 4 holds the ultrasonic distance.
	 */
	public final int[] typ = new int[4];
	public final int[] modus = new int[4];
	public final int[] wert = {1023, 0, 0, 255};
	/**
	 * Power per motor port 0-2 (A-C).
	 */
	public final int[] leistung = new int[3];
	public int batterie = 7800;
	public volatile boolean verbunden;
	private int lsBereit;
	private StreamConnectionNotifier dienst;

	public static void main(String[] args) throws Exception
	{
		EmuServer.main(new String[0]);
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		System.setProperty("bluecove.deviceAddress", ADRESSE);
		NxtBaustein stein = new NxtBaustein();
		stein.oeffnen();
		new Thread(stein).start();
		BufferedReader eingabe = new BufferedReader(new InputStreamReader(System.in));
		for(String zeile; (zeile = eingabe.readLine()) != null; )
		{
			String[] teile = zeile.trim().split("\\s+");
			try
			{
				int zahl = Integer.parseInt(teile[1]);
				synchronized(stein)
				{
					if(teile[0].equals("battery")) stein.batterie = zahl;
					else stein.wert[Integer.parseInt(teile[0]) - 1] = zahl;
				}
			} catch(RuntimeException e) {
				System.out.println("type: <input 1-4> <value>, or battery <millivolts>");
			}
		}
	}

	/**
	 * Joins as a discoverable device and offers the serial port.
	 */
	public void oeffnen() throws IOException
	{
		LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
		dienst = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=NXT");
		System.out.println("NXT ready");
	}

	/**
	 * Serves one connection after another.
	 */
	public void run()
	{
		while(true)
		{
			try
			{
				StreamConnection con = dienst.acceptAndOpen();
				verbunden = true;
				System.out.println("connected");
				try
				{
					bedienen(new DataInputStream(con.openInputStream()), con.openOutputStream());
				} catch(IOException e) {
					System.out.println("connection closed");
				}
				verbunden = false;
				con.close();
			} catch(IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	private void bedienen(DataInputStream in, OutputStream out) throws IOException
	{
		while(true)
		{
			int anz = in.readUnsignedByte();
			anz += in.readUnsignedByte() << 8;
			byte[] paket = new byte[anz];
			in.readFully(paket);
			byte[] antwort = befehl(paket);
			// Commands that begin with 0x80 want no reply.
			if((paket[0] & 0x80) == 0)
			{
				out.write(antwort.length & 0xFF);
				out.write(antwort.length >> 8);
				out.write(antwort);
				out.flush();
			}
		}
	}

	/**
	 * Carries out one direct command and returns its reply: 0x02, the opcode, status, data.
	 */
	synchronized byte[] befehl(byte[] p)
	{
		int port = p.length > 2 ? p[2] : 0;
		byte[] a = new byte[3];
		switch(p[1])
		{
		case 0x04:
			// Only the power byte is kept here. A real brick also applies the mode, regulation,
			// turn ratio, run state and tacho limit that follow it in the same command.
			leistung[port] = p[3];
			System.out.println("motor " + (char) ('A' + port) + " power " + p[3]);
			break;
		case 0x05:
			typ[port] = p[3] & 0xFF;
			modus[port] = p[4] & 0xFF;
			System.out.println("input " + (port + 1) + " type " + typ[port] + " mode " + modus[port]);
			break;
		case 0x07:
			a = new byte[16];
			a[3] = (byte) port;
			a[4] = 1;
			a[6] = (byte) typ[port];
			a[7] = (byte) modus[port];
			// All four 16-bit readings get the same number here, whereas a real brick reports its
			// raw, normalized, scaled and calibrated values separately.
			for(int i = 8; i < 16; i += 2)
			{
				a[i] = (byte) wert[port];
				a[i + 1] = (byte) (wert[port] >> 8);
			}
			System.out.println("read input " + (port + 1) + ": " + wert[port]);
			break;
		case 0x0B:
			a = new byte[] {0, 0, 0, (byte) batterie, (byte) (batterie >> 8)};
			System.out.println("battery " + batterie);
			break;
		case 0x0E:
			// Bytes ready is 1 only after the matching write above. A real brick reports what the
			// sensor actually returned.
			a = new byte[] {0, 0, 0, (byte) lsBereit};
			System.out.println("ls status input " + (port + 1) + ": " + lsBereit);
			break;
		case 0x0F:
			// The ultrasonic sensor answers a read of register 0x42 with one byte, the distance.
			if(p.length > 6 && p[5] == 0x02 && p[6] == 0x42) lsBereit = 1;
			System.out.println("ls write input " + (port + 1));
			break;
		case 0x10:
			a = new byte[20];
			a[3] = (byte) lsBereit;
			if(lsBereit > 0) a[4] = (byte) wert[3];
			lsBereit = 0;
			System.out.println("ls read input " + (port + 1) + ": " + (a[4] & 0xFF));
			break;
		default:
			a[2] = (byte) 0xBE;
			System.out.println("unknown command " + p[1]);
		}
		a[0] = 0x02;
		a[1] = p[1];
		return a;
	}
}
