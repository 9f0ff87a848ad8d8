import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The thread part only opens the connection once. The command methods are then called from other
 * threads, and verbunden is the shared status.
 */
public class NxtVerbindung extends Thread {

	private String remoteURL = null;
	private StreamConnection con;
	private InputStream mIn;
	private OutputStream mOut;
	private int[] empfangsPaket;
	volatile boolean verbunden;
	
	/**
	 * Constructor. Creates object with the connection URL
	 * @param url - String connection URL
	 */
	public NxtVerbindung( String url )
	{
		remoteURL = url;
		verbunden = false;
	}

	/**
	 * Called when this thread is started. Gets input and output stream
	 * and shows successful connection on command line
	 */
	public void run()
	{
		if(!verbunden)
		{
			try
			{
				// Blocks until the Bluetooth link is open.
				con = (StreamConnection)Connector.open(remoteURL);
				mIn = con.openInputStream();
				mOut = con.openOutputStream();

				//print success message to serial console
				System.out.println("Device successfuly connected to: " + remoteURL);
				// Set only after both streams exist, so callers that see true can use mIn and
				// mOut.
				verbunden = true;
			} catch (IOException e) {
				System.err.println("Note: can't connect to: "+remoteURL);
				verbunden = false;
				// Closes what was opened before the failure.
				close();
			}
		}
	 }

	/**
	 * Method to send a packet to the NXT.
	 * Wraps packet to be sent. Calulate packet length from the array.
	 * @param packet an int array of contents
	 * @throws IOException
	 */
	synchronized void schreibPaket( int[] packet ) throws IOException
	{
		// mOut is null when the connection could not be opened.
		if(mOut == null) throw new IOException("Not connected");
	    // write below is LSB of packet length and then the MSB
		mOut.write(packet.length&0xFF);
		// Two-byte length prefix, LSB first. A 12-entry packet sends 0x0C, 0x00. Lengths above
		// 65535 do not fit.
		mOut.write(packet.length>>8);

		for( int i = 0; i < packet.length; i++ )
			mOut.write(packet[i]);
		// make sure output stream is clear
		mOut.flush();
	}

	/**
	* Method to read a packet received. Wraps packet received to
	* be retrieved from.
	* @throws IOException
	*/
	synchronized void liesPaket() throws IOException
	{
		//get header, LSB to MSB
		int anz = mIn.read();
		// The length arrives LSB first. For example, 0x21, 0x00 gives 33 bytes to read.
		anz += mIn.read()<<8;
		// read gives -1 at the end of the stream, when the brick has closed the link.
		if(anz < 0) throw new IOException("Connection closed");
		
		empfangsPaket = new int[anz];
			
		for( int i = 0; i < anz; i++ )
			empfangsPaket[i] = mIn.read();
	}

	/**
	 * Method to write a packet with the commands to be sent to the I2C device
	 * @param port sensor port of the I2C device
	 * @param packet commands to be sent
	 */
	synchronized void lsWrite(int port, int[] packet)
	{
	    // LCP address ist fest

		try
		{
			// Frames the packet here instead of through schreibPaket. The header is packet.length
			// + 5 and then 0, so the 2-byte sonarRead gives a 7-byte body.
			mOut.write(packet.length+5);
			mOut.write(0);
			mOut.write(0x80);
			mOut.write(0x0F);
			mOut.write(port);
			mOut.write(packet.length);
			// One byte is expected back, which lsRead later fetches.
			mOut.write(1);
			for( int i = 0; i < packet.length; i++ )
				mOut.write(packet[i]);
			mOut.flush();
		} catch (IOException e) {
			System.err.println("Can't get value from LS device on port: "+(port+1));
			verbunden = false;
		}
	}
	
	/**
	 * Method to setup the output state of a particular output.
	 * @param port output port
	 * @param power motor power
	 * @param regmode regulation mode
	 * @param ratio turn ratio
	 * @return boolean value based on success
	 */
	boolean setOutputState( int port, int power, int regmode, int ratio )
	{
		// Indices 8 to 11 stay 0 and are sent as well, so the length header is 12.
		int[] daten = new int[12];
		daten[0]=0x80;
		daten[1]=0x04;
		daten[2]=port;
		// write sends only the low 8 bits, so a power of -80 goes out as 0xB0.
		daten[3]=power;
		daten[4]=0x05;
		daten[5]=regmode;
		daten[6]=ratio;
		daten[7]=0x20;

		//write to mOut
		try
		{
			schreibPaket(daten);
			return true;
		} catch (IOException e) {
			System.err.println("Couldn't configure output"+(port + 1));
			verbunden = false;
			return false;
		}
	}

	/**
	 * Method to setup an input mode for a particular sensor.
	 * @param port sensor port
	 * @param type sensor type, see NxtSensor
	 * @param mode sensor mode, see NxtSensor
	 * @return boolean based on success
	 */
	boolean setInputMode( int port, int type, int mode )
	{
	    int[] paket = new int[5];
	    paket[0]=0x80;
	    paket[1]=0x05;
	    paket[2]=port;
	    paket[3]=type;
	    paket[4]=mode;

	    // write to mOut
	    try
		{
			schreibPaket(paket);
			return true;
		} catch (IOException e) {
			System.err.println("Couldn't configure sensor port"+(port + 1));
			verbunden = false;
			return false;
		}
	}

	/**
	* Method to get the input value of a particular sensor.
	* @param sensor sensor port
	* @return int the sensor value
	*/
	int getInputValue( int sensor )
	{
		int[] daten = new int[3];
		// daten[0] stays 0. Packets that start with 0 are followed by liesPaket, while those
		// starting with 0x80 never are.
		daten[1]=0x07;
		daten[2]=sensor;

		// write to mOut
		try
		{
			schreibPaket(daten);
			liesPaket();
			//finally return sig value
			return empfangsPaket[11]*256 + empfangsPaket[10];
		} catch (IOException e) {
			System.err.println("Can't get value from sensor: "+(sensor+1));
			verbunden = false;
			// A failure returns 0, which callers cannot tell apart from a real reading. Only
			// verbunden shows it.
			return 0;
		}
	}
	
	int lsGetStatus( int port )
	{
		int[] daten = new int[3];
		daten[1]=0x0E;
		daten[2]=port;

		try
		{
			schreibPaket(daten);
			liesPaket();
			//finally return # of available bytes
			return empfangsPaket[3];
		} catch (IOException e){
			System.err.println("Can't get value from LS device on port: "+(port+1));
			verbunden = false;
			return 0;
		}
	}

	/**
 	* Method to read a value that was previously requested from
 	* an I2C device
 	* @return the value read
 	*/
	int lsRead( int port )
	{
		// Only reply byte 4, the first data byte, is returned.
		int[] daten = new int[3];
		daten[1]=0x10;
		daten[2]=port;

		// write to mOut
		try
		{
			schreibPaket(daten);
			liesPaket();
			//finally return the value read
			return empfangsPaket[4];
		} catch (IOException e){
			System.err.println("Can't get value from LS device on port: "+(port+1));
			verbunden = false;
			return 0;
		}	
	}

	/**
	* Method to get the battery level.
	* @return battery level
	*/
	int getBatteryLevel()
	{
		int[] daten = new int[2];
		daten[1]=0x0B;

		// write to mOut
		try
		{
			schreibPaket(daten);
			liesPaket();
			// return battery level
			return (empfangsPaket[4] << 8) + empfangsPaket[3];
		} catch (IOException e) {
			System.err.println("Can't get battery value");
			verbunden = false;
			return 0;
		}
	}

	/**
	* Method to close streams and connection.
	*/
	public void close() {
	    try
		{
	    	// Cleared first, so the polling loops stop even if closing throws. Each part is closed
	    	// on its own, and one that was never opened is skipped.
	    	verbunden = false;
	    	if(mIn != null) mIn.close();
		} catch (IOException e) {
			System.err.println("Can't close connection");
		}
	    try
		{
			if(mOut != null) mOut.close();
		} catch (IOException e) {
			System.err.println("Can't close connection");
		}
	    try
		{
			if(con != null) con.close();
		} catch (IOException e) {
			System.err.println("Can't close connection");
		}
	}
}
