/**
 * Type and mode codes passed to NxtVerbindung.setInputMode: types run from 0 to 0xB, with
 * NO_OF_SENSOR_TYPES as their count, and each mode sits in the upper three bits selected by
 * MODEMASK, leaving the lower five bits for SLOPEMASK.
 */
public class NxtSensor {

	static final int  NO_SENSOR = 0x0;
	static final int  SWITCH = 0x1;
	static final int  TEMPERATURE = 0x2;
	static final int  REFLECTION = 0x3;
	static final int  ANGLE = 0x4;
	static final int  LIGHT_ACTIVE = 0x5;
	static final int  LIGHT_INACTIVE = 0x6;
	static final int  SOUND_DB = 0x7;
	static final int  SOUND_DBA = 0x8;
	static final int  CUSTOM = 0x9;
	static final int  LOWSPEED = 0xA;
	static final int  LOWSPEED_9V = 0xB;
	static final int  NO_OF_SENSOR_TYPES = 0xC;

	// sensor modes
	static final int  RAWMODE = 0x00;
	static final int  BOOLEANMODE = 0x20;
	static final int  TRANSITIONCNTMODE = 0x40;
	static final int  PERIODCOUNTERMODE = 0x60;
	static final int  PCTFULLSCALEMODE = 0x80;
	static final int  CELSIUSMODE = 0xA0;
	static final int  FAHRENHEITMODE = 0xC0;
	static final int  ANGLESTEPSMODE = 0xE0;
	static final int  SLOPEMASK = 0x1F;
	static final int  MODEMASK = 0xE0;
}
