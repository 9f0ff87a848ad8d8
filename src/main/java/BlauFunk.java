import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Finds an NXT brick over JSR-82 in three asynchronous steps: a device inquiry, then a serial-port
 * service search on the device found, then handing the connection URL to the form. Each step is
 * driven by a DiscoveryListener callback.
 */
public class BlauFunk implements DiscoveryListener
{
	/**
	 * States reported by istZustand. zustand goes to SUCHEN once the inquiry has started and to
	 * VERBUNDEN once the service search completes.
	 */
	public static final int INI = 0;
	public static final int SUCHEN = 1;
	public static final int VERBUNDEN = 2;
	public static final int FEHLER = 3;

	// Filterdefinitionen
	private final int NXTID = 0x0800;
	/**
	 * Short UUID of the Serial Port profile, searched for on the found device.
	 */
	private final int SERIALID = 0x1101;

	private LocalDevice local = null;
	private DiscoveryAgent agent = null;
	private RemoteDevice remote = null;
	private String remoteURL = null;
	private String remoteName = null;
	private int zustand = INI;
	private BlauFunkForm blauForm;
	
 	public BlauFunk(BlauFunkForm form)
	{
 		blauForm = form;
	 	/* Get local device representation */
		try {
			// If this throws, local and agent stay null. herstellen checks local and reports that
			// Bluetooth is unavailable.
			local = LocalDevice.getLocalDevice();
		    /* Get the DiscoveryAgent for this device */
		    agent = local.getDiscoveryAgent();
		} catch( BluetoothStateException bse ) {
			System.out.println("no device found");
		}
	}

 	/*
 	 * Verbindungsaufbau starten
 	 */
	public void herstellen()
	{
		if( local != null )
		{
			try {
				//start device discovery
				agent.startInquiry( DiscoveryAgent.GIAC, this );
				blauForm.blauFortschritt("Searching for NXT Brick");
				// Set only after startInquiry returns normally. If it throws, zustand stays INI
				// and the form shows the error.
				zustand = SUCHEN;
			} catch( BluetoothStateException bse ) {
				System.out.println("inquiry couldn't be started");
				blauForm.meldung("Error: Inquiry couldn't be started");
			}
		}
	    else
	    {
	    	blauForm.meldung("Bluetooth is off or this device doesn't support JSR82");
	    }
 	}


/*-------------------------------------------------------------*\
* |* JSR82 Listener Interface *|
\*-------------------------------------------------------------*/
	/**
	 * Called by the API for each BT device that is discovered.
	 * Stores the NXT Brick found last
	 */
	public void deviceDiscovered( RemoteDevice btDevice, DeviceClass cod )
	{
		int major = cod.getMajorDeviceClass();
		// Only devices whose major class equals NXTID are kept. Each match overwrites the previous
		// one, so with several bricks in range the last one reported is used.
		if(major == NXTID)
		{
			remote = btDevice;
		}
	}

	/**
	 * Called when the device discovery completes. Looking for services (Serial Ports)
	 * on discovered device.
	 */
	public void inquiryCompleted( int discType )
	{
		// discType is not examined, so remote alone decides the outcome.
		if( remote == null )
		{
			blauForm.meldung("No NXT Brick found");
		}
		else
		{
			try
			{
				// A failure here only skips the progress text. The service search below still
				// runs.
				remoteName = remote.getFriendlyName( false );
				blauForm.blauFortschritt("Connecting to "+remoteName);
			} catch( IOException ioe ) {
				System.out.println("error retrieving friendly name");
			}
			//search for service on remote device
			try
			{
				UUID[] uuids = new UUID[1];
				uuids[0] = new UUID(SERIALID);
				// Results arrive in servicesDiscovered and completion in serviceSearchCompleted,
				// both on this listener.
				agent.searchServices( null, uuids, remote, this );
			} catch( BluetoothStateException bse ) {
				System.out.println("service search failed");
				blauForm.meldung("Error: Service search failed");
			}
		}
	}//end inquiryCompleted


	/**
	 * Called by the API when services are discovered on a device.
	 * Stores the connection URL of the first record passed in.
	 */
	public void servicesDiscovered( int transID, ServiceRecord[] servRecord )
	{
		// Only the first record of each call is used. A later call overwrites remoteURL.
		remoteURL = servRecord[0].getConnectionURL( ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false );	
	}

	/**
	 * Called when a API service search call completes.
	 * If successful passes the NXT connection URL on to the form.
	 */
	public void serviceSearchCompleted( int transID, int respCode )
	{
		// Only SERVICE_SEARCH_COMPLETED passes the URL on. The other codes append a message and
		// leave zustand at SUCHEN.
		switch(respCode)
		{
		case SERVICE_SEARCH_COMPLETED:
			zustand = VERBUNDEN;
			blauForm.setzeAdresse(remoteURL);
			break;
		case SERVICE_SEARCH_TERMINATED:
			blauForm.meldung("Error: Service search terminated");
			break;
		case SERVICE_SEARCH_ERROR:
			blauForm.meldung("Error: Service search error");
			break;
		case SERVICE_SEARCH_NO_RECORDS:
			blauForm.meldung("Error: Service search no records");
			break;
		case SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
			blauForm.meldung("Error: Service search device not reachable");
			break;
		}
	}

	public int istZustand()
	{
		return zustand;
	}

	public String istAdresse()
	{
		return remoteURL;
	}
}
