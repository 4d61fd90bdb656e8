/*
 * Defines the numeric codes for commands, notifications, project-info queries, list flags and list
 * sort orders, and packs outgoing messages for a NativeA3sClient. Each inform or execute method
 * creates a fresh A3sBlob, writes a type code, then a command code, then an optional payload, and
 * passes the blob's buffer to the client. The inform variants call SendCommandInform and return
 * nothing. The execute variants call SendCommandExecute and return its byte array. Every sending
 * method is synchronized on the Utils instance, so calls through one instance run one at a time,
 * and each sends nothing when the client is null.
 */
package zaltaro;

import android.util.Log;

import java.io.IOException;

public class Utils {
	
	
	/**
	 * Several names share a value. For example, 5 is used by UCW_COMMAND_CONFERENCE,
	 * UCW_COMMAND_CONFERENCE_SEND_MESSAGE and UCW_COMMAND_MOVE_RIGHT, so one switch statement
	 * cannot hold two of them as separate case labels, and the value alone does not tell them
	 * apart.
	 */
	public static final byte UCW_COMMAND_CONFERENCE=	5;
	public static final byte UCW_COMMAND_CONFERENCE_START=	2;
	public static final byte UCW_COMMAND_CONFERENCE_STOP=	3;
	public static final byte UCW_COMMAND_CONFERENCE_JOIN=	4;
	public static final byte UCW_COMMAND_CONFERENCE_SEND_MESSAGE=	5;
	public static final byte UCW_COMMAND_CONFERENCE_SHARE_CONTENT=	6;
	public static final byte UCW_COMMAND_CONFERENCE_NEW_ADMIN=	7;
	public static final byte UCW_COMMAND_CONFERENCE_BLOCK_PARTICIPANT=	8;
	public static final byte UCW_COMMAND_CONFERENCE_GIVE_CONTROL=	9;
	public static final byte UCW_COMMAND_CONFERENCE_TAKE_SNAPSHOT=	10;
	public static final byte UCW_COMMAND_CHANGE_CONTEXT=	21;
	public static final byte UCW_COMMAND_FREE_MODE=	18;
	public static final byte UCW_COMMAND_EXECUTE_SCRIPT=	17;
	public static final byte UCW_COMMAND_START_WALK=	16;
	public static final byte UCW_COMMAND_START_DRIVE=	15;
	public static final byte UCW_COMMAND_START_TRAVEL=	13;
	public static final byte UCW_COMMAND_START_FLY=	14;
	public static final byte UCW_COMMAND_GET_3D_COORDINATE=	73;
	public static final byte UCW_COMMAND_MOVE_LEFT=	4;
	public static final byte UCW_COMMAND_MOVE_RIGHT=	5;
	public static final byte UCW_COMMAND_MOVE_IN=	0;
	public static final byte UCW_COMMAND_MOVE_OUT=	1;
	public static final byte UCW_COMMAND_MOVE_UP=	2;
	public static final byte UCW_COMMAND_MOVE_DOWN=	3;
	public static final byte UCW_COMMAND_MOVEMODE_LOOK=	93;
	public static final byte UCW_COMMAND_MOVEMODE_SPIN=	94;
	public static final byte UCW_COMMAND_LOOK_UP=	6;
	public static final byte UCW_COMMAND_LOOK_DOWN=	7;
	public static final byte UCW_COMMAND_LOOK_LEFT=	8;
	public static final byte UCW_COMMAND_LOOK_RIGHT=	9;
	public static final byte UCW_COMMAND_STOP_MOVEMENT=	10;
	public static final byte UCW_COMMAND_CHANGE_VISIBILITY=	87;
	public static final byte UCW_COMMAND_CHANGE_SCENARIO=	88;
	public static final byte UCW_COMMAND_GET_RUNNING_SCENARIOS=	89;
	public static final byte UCW_COMMAND_GET_PROJECT_INFO=	90;
	public static final byte UCW_COMMAND_PASSWORD=	91;
	public static final byte UCW_COMMAND_UNSELECT=	92;
	public static final byte UCW_COMMAND_CHANGE_CAMERA=	12;
	public static final byte UCW_COMMAND_TAKE_CONTROL=	11;
	public static final byte UCW_COMMAND_LOSE_CONTROL=	100;
	public static final byte UCW_COMMAND_SPEED_UP=	96;
	public static final byte UCW_COMMAND_SPEED_DOWN=	97;
	public static final byte UCW_COMMAND_JUMP=	95;
	/**
	 * Codes above 127 do not fit a signed byte, so these are declared int. To pass one to the byte
	 * parameters below it must be cast: (byte)131 gives -125, which keeps the same low eight bits,
	 * 0x83.
	 */
	public static final int  UCW_COMMAND_PINCH_INOUT= 131;
	public static final int  UCW_COMMAND_UPDATE_CLICKDOWN_POINT= 130;
	public static final byte UCW_COMMAND_MOUSE_WHEEL=	99;
	public static final byte UCW_COMMAND_MOUSE_LEFT_DOWN= 23;
	public static final byte UCW_COMMAND_MOUSE_LEFT_UP=	22;
	public static final byte UCW_COMMAND_MOUSE_RIGHT_DOWN= 26;
	public static final byte UCW_COMMAND_MOUSE_RIGHT_UP=	25;
	public static final byte UCW_COMMAND_MOUSE_MOVE= 	27;
	public static final byte UCW_COMMAND_STOP_COMMAND=	98;
	public static final byte UCW_COMMAND_TOGGLE_ENVIRONMENT=	20;
	public static final byte UCW_COMMAND_TOGGLE_TRAFFIC=	19;
	public static final byte UCW_COMMAND_KEY_UP=	28;
	public static final byte UCW_COMMAND_KEY_DOWN= 29;
	public static final byte UCW_COMMAND_LOCK_HORIZONTAL=	113;
	public static final byte UCW_COMMAND_JUMP_TO_CURRENT_POSITION=	107;

	public static final byte UCW_COMMAND_CONFERENCE_CHECK_STARTPASS=	0;
	public static final byte UCW_COMMAND_CONFERENCE_CHECK_JOINPASS=	1;

	public static final byte UCW_COMMAND_MAIN=0;

	/**
	 * Same reason as the int codes above: 137 to 159 lie outside the byte range, so they need a
	 * cast before reaching the byte parameters.
	 */
	public static final int UCW_COMMAND_INIT_COMMAND=	139;
	public static final int UCW_COMMAND_GET_3D_POSITION=	137;
	public static final int UCW_COMMAND_GET_3D_VIEWPOINT= 144;
	public static final byte UCW_NOTIFY_GET_VIEWPOINT= 40;
	public static final int UCW_COMMAND_GET_SCRIPT = 145;
	public static final int UCW_COMMAND_START_ANIMATION = 146;
	public static final int UCW_COMMAND_SAVE_PROJECT = 148;
	public static final int UCW_COMMAND_TOGGLE_EDITION_ACCESS = 147;
	public static final int UCW_COMMAND_SELECT_MODEL = 149;
	public static final int UCW_COMMAND_RENAME_MODEL = 150;
	public static final int UCW_COMMAND_PLACE_MODEL = 151;
	public static final int UCW_COMMAND_UNSELECT_MODEL = 152;
	public static final int UCW_COMMAND_ADD_NEW_MODEL = 153;
	public static final int UCW_COMMAND_CHANGE_MODEL_INSTANCE_POSITION = 154;
	public static final int UCW_COMMAND_CHANGE_MODEL_INSTANCE_ANGLE = 155;
	public static final int UCW_COMMAND_DUPLICATE_MODEL_INSTANCE = 156;
	public static final int UCW_COMMAND_DELETE_MODEL_INSTANCE = 157;
	public static final int UCW_COMMAND_UNSELECT_MODEL_INSTANCE = 158;

	public static final int UCW_COMMAND_GET_MODEL_THUMBNAIL = 159;

	public static final byte UCW_NOTIFY_ADD_NEW_MODEL_INFO = 57;
	public static final byte UCW_NOTIFY_ADD_NEW_MODEL_THUMBNAIL = 64;
	public static final byte UCW_NOTIFY_EDIT_ACCESS_CHANGED = 65;
	public static final byte UCW_NOTIFY_EDIT_MODE_CHANGED = 66;

	
	
	//----------------UCW_COMMAND_GET_PROJECT_INFO commands----------------
	public static final byte UCW_PROJECTINFO_VERSION=	1;
	public static final byte UCW_PROJECTINFO_STREAMS=	2;
	public static final byte UCW_PROJECTINFO_CONTROLSCHEME=	3;
	public static final byte UCW_PROJECTINFO_DETAILS=	4;
	public static final byte UCW_PROJECTINFO_SIMULATIONSTATUS=	5;
	public static final byte UCW_PROJECTINFO_PERMISSIONS=	6;
	public static final byte UCW_PROJECTINFO_CAMERAS=	7;
	public static final byte UCW_PROJECTINFO_ROADS=	8;
	public static final byte UCW_PROJECTINFO_VEHICLES=	9;
	public static final byte UCW_PROJECTINFO_FLYPATHS=	10;
	public static final byte UCW_PROJECTINFO_SCRIPTS=	11;
	public static final byte UCW_PROJECTINFO_SCENARII=	12;
	public static final byte UCW_PROJECTINFO_CONTEXTS=	13;
	public static final byte UCW_PROJECTINFO_MODELVISIBILITY= 14;
	public static final byte UCW_PROJECTINFO_COORDINATES= 18;
	public static final byte UCW_PROJECTINFO_CONFERENCE= 19;
	public static final short UCW_PROJECTINFO_COUNT=	16;
	
	
	//----------------UCW_COMMAND_CONFERENCE notifies----------------
	public static final byte UCW_NOTIFY_CONFERENCE_CHECK_STARTPASS=	41;
	public static final byte UCW_NOTIFY_CONFERENCE_CHECK_JOINPASS=	42;
	public static final byte UCW_NOTIFY_CONFERENCE_JOIN=	43;
	public static final byte UCW_NOTIFY_CONFERENCE_STARTED=	44;
	public static final byte UCW_NOTIFY_CONFERENCE_STOPPED=	45;
	public static final byte UCW_NOTIFY_CONFERENCE_USERS=	46;
	public static final byte UCW_NOTIFY_CONFERENCE_NEW_MESSAGE=	47;
	public static final byte UCW_NOTIFY_CONFERENCE_NEW_ADMIN=	48;
	public static final byte UCW_NOTIFY_CONFERENCE_SNAPSHOT=	49;
	
	
	//----------------control state notifies----------------
	public static final byte UCW_NOTIFY_CONTROL_NONE=	0;
	public static final byte UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL=	1;
	public static final byte UCW_NOTIFY_CONTROL_SINGLE_WAITCONTROL=	2;
	public static final byte UCW_NOTIFY_CONTROL_SINGLE_CANCONTROL=	3;
	public static final byte UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL=	3;
	public static final byte UCW_NOTIFY_CONTROL_ALL=	4;
	
	 
	
	
	public static final byte UCW_NOTIFY_SCENARIO_CHANGED=	24;
	public static final byte UCW_NOTIFY_VISIBILITY_CHANGED=	23;
	public static final byte UCW_NOTIFY_TRAFFIC_STARTED=	21;
	public static final byte UCW_NOTIFY_TRAFFIC_STOPPED=	22;
	public static final byte UCW_NOTIFY_ENVIRONMENT_STARTED=	19;
	public static final byte UCW_NOTIFY_ENVIRONMENT_STOPPED=	20;
	public static final byte UCW_NOTIFY_CUSTOM_METHOD= 53;
	public static final byte UCW_NOTIFY_NAVIGATION_FREE=	5;
	public static final byte UCW_NOTIFY_NAVIGATION_TRAVEL=	6;
	public static final byte UCW_NOTIFY_NAVIGATION_FLY=	7;
	public static final byte UCW_NOTIFY_NAVIGATION_DRIVE=	8;
	public static final byte UCW_NOTIFY_NAVIGATION_WALK=	9;
	public static final byte UCW_NOTIFY_NAVIGATION_SCRIPT=	10;
	public static final byte UCW_NOTIFY_ADD_INFO_MSG=	32;
	public static final byte UCW_NOTIFY_CLEAR_INFO_MSG=	33;
	public static final byte UCW_NOTIFY_SAVE_PROJECT_STARTED= 54;
	public static final byte UCW_NOTIFY_SAVE_PROJECT_STOPPED= 55;
	public static final byte UCW_NOTIFY_MODEL_INSTANCE_SELECTED = 56;



	public static final int FLAG_SCROLL_LIST = 1;
	public static final int FLAG_INPUT = 2;
	public static final int FLAG_FAVORITE = 3;
	public static final int FLAG_HISTORY = 4;
	public static final int FLAG_FULLLIST = 5;
	
	public static final int LIST_SORT_DATE_RECENT = 0;
	public static final int LIST_SORT_DATE_OLD = 1;
	public static final int LIST_SORT_TITLE_AZ = 2;
	public static final int LIST_SORT_TITLE_ZA = 3;
	public static final int LIST_SORT_AUTH_AZ = 4;
	public static final int LIST_SORT_AUTH_ZA = 5;
	public static final int LIST_SORT_RATE_BEST = 6;
	public static final int LIST_SORT_RATE_WORST = 7;
	

	public Utils(){
		
	}
	
	/**
	 * Builds a String from the first len bytes using the platform default charset, which on
	 * Android is UTF-8. A negative len, or one larger than dataAsBytes.length, makes the String
	 * constructor throw IndexOutOfBoundsException, and len 0 gives an empty string.
	 */
	public String from_utf8(byte[] dataAsBytes,int len)
	{
		return new String(dataAsBytes, 0, len);
	}

	/**
	 * Sends a bare type and command pair with no payload. It is the only inform variant here that
	 * checks the SendCommandInform result, logging failure for any nonzero return.
	 */
	public synchronized void inform(NativeA3sClient Client , byte type, byte command) throws IOException
	{

		if(Client!=null)
		{
			
			// A new blob is built on every call, so nothing carries over from one message to the
			// next.
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			// Casting a byte to char sign-extends, so a negative code such as (byte)-125 becomes
			// 0xFF83 rather than 0x83; the bytes that result depend on WriteChar.
			Blob.WriteChar((char)type);
			Blob.WriteChar((char)command);

			int ret=Client.SendCommandInform(Blob.buffer,0);
			if(ret!=0) Log.i("Utils","Inform: Send failure");
			else Log.i("Utils", "Inform: Send success");
		}

	}

	/**
	 * Writes the same two-code header as inform, followed by val through WriteInt; the send result
	 * is not checked.
	 */
	public synchronized void informInteger(NativeA3sClient Client , byte type, byte command, int val) throws IOException
	{

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Blob.WriteChar((char)type);
			Blob.WriteChar((char)command);
			Blob.WriteInt(val);
			Client.SendCommandInform(Blob.buffer,0);
		}

	}
	/**
	 * Appends val through StringPack after the type and command; how the string is encoded and
	 * delimited is decided by A3sBlob.
	 */
	public synchronized void informString(NativeA3sClient Client , byte type, byte command, String val) throws IOException
	{

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Blob.WriteChar((char)type);
			Blob.WriteChar((char)command);
			Blob.StringPack(val);
			Client.SendCommandInform(Blob.buffer,0);
		}

	}	
	/**
	 * Identical to informInteger except that the payload is a float written with WriteFloat.
	 */
	public synchronized void informFloat(NativeA3sClient Client , byte type, byte command, float val) throws IOException
	{

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Blob.WriteChar((char)type);
			Blob.WriteChar((char)command);
			Blob.WriteFloat(val);
			Client.SendCommandInform(Blob.buffer,0);
		}

	}

	/**
	 * Writes type and command with WriteByte instead of the char casts used by the other inform
	 * methods. It then writes x and y as shorts in that order, so a pair such as (120, 45) follows
	 * the two code bytes.
	 */
	public synchronized void informXY(NativeA3sClient Client , byte type, byte command,short x,short y) throws IOException
	{

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Blob.WriteByte(type);
			Blob.WriteByte(command);
			Blob.WriteShort(x);
			Blob.WriteShort(y);
			Client.SendCommandInform(Blob.buffer,0);
		}

	}

	/**
	 * Builds exactly the same message as informXY; the only difference is that it passes 1 instead
	 * of 0 as the second argument to SendCommandInform.
	 */
	public synchronized void tryInformXY(NativeA3sClient Client , byte type, byte command,short x,short y) throws IOException
	{

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Blob.WriteByte(type);
			Blob.WriteByte(command);
			Blob.WriteShort(x);
			Blob.WriteShort(y);
			Client.SendCommandInform(Blob.buffer,1);
		}

	}

	/**
	 * Sends one extra byte after the two codes. Like type and command, it goes through a char
	 * cast, so a negative value is sign-extended before WriteChar.
	 */
	public synchronized void informByte(NativeA3sClient Client , byte type, byte command,byte value) throws IOException
	{

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Blob.WriteChar((char)type);
			Blob.WriteChar((char)command);
			Blob.WriteChar((char)value);
			Client.SendCommandInform(Blob.buffer,0);
		}

	}

	/**
	 * Appends the whole bytes array through WriteBinary after the two codes.
	 */
	public synchronized void informBytes(NativeA3sClient Client , byte type, byte command,byte[] bytes) throws IOException
	{

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Blob.WriteChar((char)type);
			Blob.WriteChar((char)command);
			Blob.WriteBinary(bytes);
			Client.SendCommandInform(Blob.buffer,0);
		}

	}

	/**
	 * Sends three colour channels after the codes, in red, green, blue order. Java bytes are
	 * signed, so a channel of 200 must be passed as (byte)200, which is -56 and is then
	 * sign-extended by the char cast.
	 */
	public synchronized void informColor(NativeA3sClient Client , byte type, byte command,byte r,byte g,byte blue) throws IOException
	{

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Blob.WriteChar((char)type);
			Blob.WriteChar((char)command);
			Blob.WriteChar((char)r);
			Blob.WriteChar((char)g);
			Blob.WriteChar((char)blue);

			Client.SendCommandInform(Blob.buffer,0);
		}

	}

	/**
	 * Sends a type and command with no payload through SendCommandExecute and returns its reply
	 * buffer. When Client is null it sends nothing and returns null, so callers must handle that
	 * null.
	 */
	public synchronized byte[] execute(NativeA3sClient Client , byte type, byte command) throws IOException
	{
		byte[] buffer=null;

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Log.i("Utils","Blob Created");
			Blob.WriteByte(type);
			Blob.WriteByte(command);
			Log.i("Utils","Blob type and command written");
			buffer=Client.SendCommandExecute(Blob.buffer,0);
		}

		return buffer;
	}

	/**
	 * Works like execute, but appends bytes through WriteBinary before sending and returns the
	 * reply the same way.
	 */
	public synchronized byte[] executeBytes(NativeA3sClient Client , byte type, byte command, byte[] bytes) throws IOException
	{
		byte[] buffer=null;

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Log.i("Utils","Blob Created");
			Blob.WriteByte(type);
			Blob.WriteByte(command);
			Blob.WriteBinary(bytes);
			Log.i("Utils","Blob type and command written");
			buffer=Client.SendCommandExecute(Blob.buffer,0);
		}

		return buffer;
	}

	/**
	 * Execute form of informXY: it writes the same byte codes and the x, y shorts, but returns the
	 * reply from SendCommandExecute, or null for a null client.
	 */
	public synchronized byte[] executeXY(NativeA3sClient Client , byte type, byte command,short x,short y) throws IOException
	{
		byte[] buffer=null;

		if(Client!=null)
		{
			A3sBlob Blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
			Blob.WriteByte(type);
			Blob.WriteByte(command);
			Blob.WriteShort(x);
			Blob.WriteShort(y);
			buffer=Client.SendCommandExecute(Blob.buffer,0);
		}

		return buffer;
	}


}
