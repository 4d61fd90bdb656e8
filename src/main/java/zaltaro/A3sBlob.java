/*
 * Serializes values into a big-endian byte array and parses them back, and each instance is fixed
 * at construction to one direction. The short-typed constructor makes a writer: it starts empty,
 * may write a header, and each Write method appends by copying the array into one a few bytes
 * longer. The byte-array constructor makes a reader over a copy of the input, and each Read method
 * decodes at the position cursor and then advances it. A method of the other direction throws
 * IOException, so values must be read back in the order and types they were written.
 */
package zaltaro;

import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Time;
import java.util.Date;

public class A3sBlob
{
	/**
	 * Set once by a constructor. Every Read and Write method, and also Seek and GetRemaining,
	 * checks it and throws IOException on a mismatch.
	 */
	private int mode;
	/**
	 * Read cursor into buffer. Writes append at buffer.length and never move it, so a writer's
	 * position stays 0.
	 */
	private int position;
	private static final int A3S_BLOB_READ_ONLY = 1;
	private static final int A3S_BLOB_WRITE_ONLY = 2;
	/**
	 * Log tag for ReadBinary and WriteBinary when a length does not fit any of their length
	 * headers.
	 */
	public static String TAG = "A3sBlob";

	/**
	 * Origins for Seek. With FROMEND the offset counts backwards from the end of the buffer.
	 */
	public static final int A3S_BLOB_SEEK_FROMBEGIN = 1;
	public static final int A3S_BLOB_SEEK_FROMCURRENT = 2;
	public static final int A3S_BLOB_SEEK_FROMEND = 3;

	/**
	 * Header choices for the writing constructor. Any value other than the first two writes no
	 * header.
	 */
	public static final short A3S_BLOB_EXTENSION_AND_COUNT = 1; //extension preceded by count of extensions
	public static final short A3S_BLOB_EXTENSION_ONLY = 2; //just extension, no count
	public static final short A3S_BLOB_NO_EXTENSION = 3; //no extension written

	/**
	 * Holds all encoded bytes. A writer replaces this array on every write, so an array obtained
	 * earlier from GetBytes does not see later writes.
	 */
	public byte[] buffer;


	public A3sBlob(short extensionSet) { // create write only
		mode = A3S_BLOB_WRITE_ONLY;
		position = 0;
		buffer = new byte[0];

		//identify extension by type and write type to the buffer
		switch (extensionSet) {
			case A3S_BLOB_EXTENSION_AND_COUNT:
			case A3S_BLOB_EXTENSION_ONLY:
				try {
					// A reader of EXTENSION_AND_COUNT output must call ReadInt for the count
					// before StringUnpack.
					if (extensionSet == A3S_BLOB_EXTENSION_AND_COUNT) {
						WriteInt(1); //write count of extentions we have
					}

					// Written through StringPack, so the header string carries WriteBinary's
					// length prefix and reads back with StringUnpack.
					StringPack("belsato"); //write default bllob code
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Copies src, so later changes to the caller's array do not affect reading. A null src throws
	 * NullPointerException at src.length.
	 */
	public A3sBlob(byte[] src) 
	{ // create read only from some data
		mode = A3S_BLOB_READ_ONLY;
		position = 0;
		buffer = new byte[src.length];
		System.arraycopy(src, 0, buffer, 0, src.length);
	}

	/**
	 * After this call GetBytes returns null, and any read or write throws NullPointerException on
	 * the missing array.
	 */
	public void destroy()
	{
		if(buffer!=null)
			buffer = null;
	}

	/**
	 * Meaningful only for a reader. A writer's size is GetBytes().length.
	 */
	public int GetPosition() throws IOException
	{
		return position;
	}

	/**
	 * Bytes left between the cursor and the end. For example, a 10-byte blob has 4 left after
	 * ReadInt and ReadShort.
	 */
	public int GetRemaining() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			return (buffer.length - position);
		}
		else {
			throw new IOException("This blob can not be read");
		}
	}

	/**
	 * Returns the internal array itself, not a copy, so changing it changes the blob's contents.
	 */
	public byte[] GetBytes()
	{
		return buffer;
	}

	/**
	 * Only a target past the end is rejected, and an unknown from value leaves the position
	 * unchanged. Seeking exactly to buffer.length is allowed and leaves GetRemaining at 0.
	 */
	public void Seek(int offset, int from) throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			switch (from) {
			case A3S_BLOB_SEEK_FROMBEGIN:
				if (offset>buffer.length)
					throw new IOException("Impossible to seek after the end.");
				position = offset;
				break;
			case A3S_BLOB_SEEK_FROMCURRENT:
				if ((position+offset)>buffer.length)
					throw new IOException("Impossible to seek after the end.");
				position += offset;
				break;
			case A3S_BLOB_SEEK_FROMEND:
				if (offset>buffer.length)
					throw new IOException("Impossible to seek before the end.");
				position = buffer.length - offset;
				break;				
			}
		}
		else {
			throw new IOException("This blob can not be seeked");
		}
	}

	public char ReadChar() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			// Masking with 0xFF keeps the char in 0 to 255. Without it, byte 0xE9 would
			// sign-extend to char 0xFFE9.
			char dest = (char)(buffer[position] & 0xFF);
			position++;
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}
	}

	public byte ReadByte() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			byte dest = buffer[position];
			position++;
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}
	}

	public Date ReadDate() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			Date dest;
			// The three bytes form a 24-bit value: day in bits 0-4, month 1-12 in bits 5-9, and
			// full year from bit 10 up. Date's deprecated constructor wants year minus 1900 and a
			// 0-based month, hence the subtractions.
			long date = getUnsignedByteValue(position)<<16 | 
			getUnsignedByteValue(position+1)<<8 |
			getUnsignedByteValue(position+2);
			dest = new Date( (int)(date >>10) - 1900, (int)(date >>5 & 0x1F) - 1, (int)(date & 0x1F) );
			position += 3;
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}

	}

	public void WriteDate(Date src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			// The packing puts month and day in the low ten bits. For example, month 3 and day 7
			// give 3<<5|7 = 103, and the year shifted left by 10 fills the bits above.
			byte tempbuf[] = new byte[buffer.length + 3];
			//full year, 1-based month and day of month, as ReadDate expects
			long date = ((src.getYear() + 1900) << 10) | ((src.getMonth() + 1) << 5) | src.getDate();
			System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
			// Only the low 24 bits are stored, highest byte first, which is the order ReadDate
			// reassembles.
			tempbuf[buffer.length] = (byte)((date >>> 16) & 0xFF);
			tempbuf[buffer.length+1] = (byte)((date >>> 8) & 0xFF);
			tempbuf[buffer.length+2] = (byte)(date & 0xFF);
			buffer = tempbuf;	
		}
		else {
			throw new IOException("This blob can not be written");
		}

	}

	/**
	 * Throws unless count bytes remain after the cursor. Only ReadBinary calls it; the fixed-size
	 * reads rely on Java's array bounds check, which raises ArrayIndexOutOfBoundsException.
	 */
	private void checkAvailable(int count) throws IOException {
		if (count < 0 || count > buffer.length - position)
			throw new IOException("Not enough data left in the blob.");
	}

	/**
	 * Same as buffer[index] & 0xFF. For a negative byte, 256 - |b| equals 256 + b, so -1 gives
	 * 255.
	 */
	private int getUnsignedByteValue(int index) {
		return (buffer[index]>=0) ? (int)buffer[index] : (256-Math.abs(buffer[index]));
	}

	public Time ReadTime() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			Time dest;
			// Big-endian 16-bit fraction of a day, with 0xFFFF standing for 86400 seconds.
			int time = getUnsignedByteValue(position)<<8 | 
			getUnsignedByteValue(position+1);
			//Convert from 16bits to 86400 seconds
			time = ((Math.round((float)time/(float)0xFFFF * (float)(86400))));
			// Hours, minutes and seconds of the local day, as WriteTime reads them. One step is
			// 86400 / 65535, about 1.32 s.
			dest = new Time(time / 3600, time / 60 % 60, time % 60);
			position += 2;
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}

	}

	public void WriteTime(Time src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			byte tempbuf[] = new byte[buffer.length + 2];
			// Example: 12:00:00 is 43200 s, which scales to 32767.5 and rounds to 32768, stored as
			// 0x80 0x00. ReadTime turns 32768 back into about 43200.66 s, which rounds to 43201,
			// so a round trip can shift the time by one second.
			long time = (long)(src.getHours()*3600 + src.getMinutes()*60 + src.getSeconds());
			//Convert from 86400 seconds to 16bits
			time = (long)(Math.round((float)time / (float)(86400) * (float)(0xFFFF)));
			System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
			tempbuf[buffer.length] = (byte)((time >>> 8) & 0xFF);
			tempbuf[buffer.length+1] = (byte)(time & 0xFF);
			buffer = tempbuf;	
		}
		else {
			throw new IOException("This blob can not be written");
		}

	}

	public Date ReadDateTime() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			Date dest;
			// Must follow WriteDateTime's order: 3 date bytes, then 2 time bytes. The time's
			// hours, minutes and seconds then overwrite the Date's midnight.
			dest = ReadDate();
			Time time = ReadTime();
			dest.setHours(time.getHours());
			dest.setMinutes(time.getMinutes());
			dest.setSeconds(time.getSeconds());
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}

	}

	public void WriteDateTime(Date src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			WriteDate(src);
			// Time carries only hours, minutes and seconds, so any milliseconds in src are not
			// written.
			WriteTime(new Time(src.getHours(),src.getMinutes(),src.getSeconds()));
		}

		else {
			throw new IOException("This blob can not be written");
		}

	}

	public void WriteChar(char src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			byte tempbuf[] = new byte[buffer.length + 1];
			System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
			// The cast keeps only the low 8 bits of the char, so ReadChar returns src & 0xFF.
			tempbuf[buffer.length] = (byte)src;
			buffer = tempbuf;	
		}
		else {
			throw new IOException("This blob can not be written");
		}

	}

	public void WriteByte(byte src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			byte tempbuf[] = new byte[buffer.length + 1];
			System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
			tempbuf[buffer.length] = (byte)src;
			buffer = tempbuf;	
		}
		else {
			throw new IOException("This blob can not be written");
		}

	}

	public short ReadShort() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			short dest;
			// The masks undo sign extension of the promoted bytes. A high byte 0x80 becomes
			// 0xFFFF8000 after the shift and 0x8000 after masking.
			dest = (short)((((short)buffer[position]<<8) & 0xFF00) | 
			((short)buffer[position+1] & 0x00FF));
			position += 2;
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}

	}

	public void WriteShort(short src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			byte tempbuf[] = new byte[buffer.length + 2];
			System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
			tempbuf[buffer.length] = (byte)((src >>> 8) & 0xFF);
			tempbuf[buffer.length+1] = (byte)(src & 0xFF);
			buffer = tempbuf;	
		}
		else {
			throw new IOException("This blob can not be written");
		}
	}


	public int ReadInt() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			int dest;
			// Each byte is shifted into place and masked, so its sign bits cannot spill into
			// higher bytes. The bytes 0x01 0x02 0x03 0x04 read as 0x01020304.
			dest = ((buffer[position]<<24) & 0xFF000000) | 
			((buffer[position+1]<<16) & 0x00FF0000) |
			((buffer[position+2]<<8) & 0x0000FF00) |
			((buffer[position+3]) & 0x000000FF);
			position += 4;
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}

	}

	public void WriteInt(int src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			byte tempbuf[] = new byte[buffer.length + 4];
			System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
			tempbuf[buffer.length] = (byte)((src >>> 24) & 0xFF);
			tempbuf[buffer.length+1] = (byte)((src >>> 16) & 0xFF);
			tempbuf[buffer.length+2] = (byte)((src >>> 8) & 0xFF);
			tempbuf[buffer.length+3] = (byte)(src & 0xFF);
			buffer = tempbuf;	
		}
		else {
			throw new IOException("This blob can not be written");
		}

	}

	public long ReadLong() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			long dest;
			// Each byte is cast to long before shifting, because an int shift of 32 or more would
			// use the distance modulo 32.
			dest = (((long)buffer[position]<<56) & 0xFF00000000000000L )| 
			(((long)buffer[position+1]<<48) & 0x00FF000000000000L )|
			(((long)buffer[position+2]<<40) & 0x0000FF0000000000L )|
			(((long)buffer[position+3]<<32) & 0x000000FF00000000L )|
			(((long)buffer[position+4]<<24) & 0x00000000FF000000L )|
			(((long)buffer[position+5]<<16) & 0x0000000000FF0000L )|
			(((long)buffer[position+6]<<8)  & 0x000000000000FF00L)|
			((long)(buffer[position+7]) & 0x00000000000000FFL);
			position += 8;
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}

	}

	public void WriteLong(long src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			byte tempbuf[] = new byte[buffer.length + 8];
			System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
			tempbuf[buffer.length] = (byte)((src >>> 56) & 0xFF);
			tempbuf[buffer.length+1] = (byte)((src >>> 48) & 0xFF);
			tempbuf[buffer.length+2] = (byte)((src >>> 40) & 0xFF);
			tempbuf[buffer.length+3] = (byte)((src >>> 32) & 0xFF);
			tempbuf[buffer.length+4] = (byte)((src >>> 24) & 0xFF);
			tempbuf[buffer.length+5] = (byte)((src >>> 16) & 0xFF);
			tempbuf[buffer.length+6] = (byte)((src >>> 8) & 0xFF);
			tempbuf[buffer.length+7] = (byte)(src & 0xFF);
			buffer = tempbuf;	
		}
		else {
			throw new IOException("This blob can not be written");
		}

	}

	public float ReadFloat() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			float dest = 0;
			// The bytes form an unsigned 32-bit value as laid out by floatPack. Bit 31 is the
			// sign, bits 28-30 a type 0-7, and the low 28 bits are split between integer part and
			// fraction according to the type.
			long src32 = ((long)(buffer[position+0]<<24) & 0x00000000FF000000L)|
			((long)(buffer[position+1]<<16) & 0x0000000000FF0000L)|
			((long)(buffer[position+2]<<8) & 0x000000000000FF00L)|
			((long)(buffer[position+3]) & 0x00000000000000FFL );

			// Type n gives the integer part 28-4n bits and the fraction 4n bits, and the fraction
			// field is divided by its maximum value. For example, type 6 has a 4-bit integer and
			// divides its 24-bit fraction by 16777215; type 0 is a plain 28-bit integer.
			byte type  = (byte) ((src32 >>> 28) & 0x7L);

			switch (type) {
			case 0:
				dest = ((0xFFFFFFFL & src32));
				break;
			case 1:
				dest = ((0xFFFFFF0L & src32) >>> 4) + ((0xFL & src32) / 15.0f);
				break;
			case 2:
				dest = ((0xFFFFF00L & src32) >>> 8) + ((0xFFL & src32) / 255.0f);
				break;
			case 3:
				dest = ((0xFFFF000L & src32) >>> 12) + ((0xFFFL & src32) / 4095.0f);
				break;
			case 4:
				dest = ((0xFFF0000L & src32) >>> 16) + ((0xFFFFL & src32) / 65535.0f);
				break;
			case 5:
				dest = ((0xFF00000L & src32) >>> 20) + ((0xFFFFFL & src32) / 1048575.0f);
				break;
			case 6:
				dest = ((0xF000000L & src32) >>> 24) + ((0xFFFFFFL & src32) / 16777215.0f);
				break;
			case 7:
				dest = (0xFFFFFFFL & src32) / 268435455.0f ;
				break;
			}

			//sign
			if((src32 & 0x80000000L)!=0) dest *= -1.0f;
			position += 4;
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}

	}

	/**
	 * Returns the magnitude of value. The int is widened to double for the comparison with 0.0,
	 * which gives the same outcome as comparing with 0.
	 */
	public static final int intAbsolute(int value)
	{
		return (value <= 0.0) ? value * -1 : value;
	}

	/**
	 * Picks the smallest type whose integer field can hold the integer part, leaving more bits for
	 * the fraction of small numbers. For example, 2.5 has integer 2, so it uses type 6. Its
	 * fraction is 0.5 × 16777215 = 8388607.5, rounded half up to 0x800000, giving 0x62800000.
	 * ReadFloat decodes that as 2 + 8388608/16777215, about 2.5.
	 */
	public static byte[] floatPack(float src)
	{
		byte dest[] = new byte[4];
		double intPart = (int)src;
		// For a negative input the fraction is negative too. intAbsolute on the scaled result
		// stores its magnitude, while bit 31 carries the sign.
		double fracpart = (double)(src - intPart);
		int absi =  intAbsolute((int)intPart);
		int v = 0x0;
		if(src < 0.0f) {// sign 
			v |= 0x80000000;
		}

		// Zero integer part uses type 7, with all 28 bits as fraction. For example, 0.25 gives
		// 268435455 × 0.25 = 67108863.75, which rounds to 67108864.
		if(absi == 0) { 
			v |= 0x70000000;
			//intPart was 0 -> store in fraction as 28bits
			BigDecimal temp = new BigDecimal(String.valueOf(
					(2.68435455e+08 * fracpart) ));
			int absf = intAbsolute(temp.setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			v |= absf;
		}else if(absi <= 15) {
			v |= 0x60000000;
			v |= (absi<<24);
			BigDecimal temp = new BigDecimal(String.valueOf(
					(1.6777215e+07f * fracpart) ));
			int absf = intAbsolute(temp.setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			v |= absf;
		}else if(absi <= 255) {
			v |= 0x50000000;
			v |= (absi<<20);
			BigDecimal temp = new BigDecimal(String.valueOf(
					(1048575.0f * fracpart ) ));
			int absf = intAbsolute(temp.setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			v |= absf;
		}else if(absi <= 4095) {
			v |= 0x40000000;
			v |= (absi<<16);
			BigDecimal temp = new BigDecimal(String.valueOf(
					(65535.0f * fracpart ) ));
			int absf = intAbsolute(temp.setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			v |= absf;
		}else if(absi <= 65535) {
			v |= 0x30000000;
			v |= (absi<<12);
			BigDecimal temp = new BigDecimal(String.valueOf(
					(4095.0f * fracpart) ));
			int absf =  intAbsolute(temp.setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			v |= absf;
		}else if(absi <= 1048575) { 
			v |= 0x20000000;
			v |= (absi<<8);
			BigDecimal temp = new BigDecimal(String.valueOf(
					(  255.0f * fracpart) ));
			int absf =  intAbsolute(temp.setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			v |= absf;
		}else if(absi <= 16777215) {
			v |= 0x10000000;
			v |= (absi<<4);
			BigDecimal temp = new BigDecimal(String.valueOf(
					(  15.0f * fracpart) ));
			int absf =  intAbsolute(temp.setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			v |= absf;
		}else if(absi <= 268435455) {
			// Type 0: all 28 bits hold the integer, and no fraction is kept.
			v |= (absi);
		}

		// Big-endian output, the byte order ReadFloat reassembles.
		dest[0] = (byte)((v >>> 24) & 0xFF);
		dest[1] = (byte)((v >>> 16) & 0xFF);
		dest[2] = (byte)((v >>> 8) & 0xFF);
		dest[3] = (byte)(v & 0xFF);

		return dest;
	}

	public void WriteFloat(float src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			byte srcBuf[] = floatPack(src);
			byte tempbuf[] = new byte[buffer.length + 4];
			System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
			System.arraycopy(srcBuf, 0, tempbuf, buffer.length, 4 );
			buffer = tempbuf;	
		}
		else {
			throw new IOException("This blob can not be written");
		}
		
	}

	/**
	 * Reads a length-prefixed byte array; the first flag bit set in the first byte selects the
	 * header form. 0x80 means a 7-bit length in that byte, 0x40 a 14-bit length over two bytes,
	 * and 0x20 a 29-bit length over four bytes.
	 */
	public byte[] ReadBinary() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			byte[] dest = null;
			//check if bit7
			if((buffer[position] & 0x80)!=0){
				int size = buffer[position] &((byte)0x7F);
				checkAvailable(size + 1);
				// A zero length leaves dest null. That is what an empty array written by
				// WriteBinary reads back as, and StringUnpack maps the null to an empty string.
				if(size > 0){
					dest = new byte[size];
					System.arraycopy( buffer,position+1, dest,0, size);
				}
				position += (size+1);
			}
			else {
				//check if bit6
				if ((buffer[position] & 0x40)!=0) {
					// Example: header bytes 0x40 0xC8 give (0x00 << 8) | 0xC8 = 200 payload bytes
					// after the 2-byte header.
					int size = (((((int)buffer[position])&(0x3f)) << 8)&0xFF00) |
					(((int)buffer[position+1])&0xFF);
					checkAvailable(size + 2);
					dest = new byte[size];
					System.arraycopy( buffer,position+2, dest,0, size);
					position += (size+2);
				}else {
					//check if bit5
					if ((buffer[position] & 0x20)!=0) {
						int size = (((buffer[position] & 0x1F)<<24) & 0xFF000000) | 
								   ((buffer[position+1]<<16) & 0x00FF0000) |
								   ((buffer[position+2]<<8) & 0x0000FF00) |
								    (buffer[position+3] & 0x000000FF);
						checkAvailable(size + 4);
						dest = new byte[size];
						System.arraycopy( buffer,position+4,dest, 0, size); //extra 4 is to skip size bytes
						position += (size+4); 
					}else {
						// When the first byte has none of the three flags, the method returns null
						// and leaves position unchanged.
						Log.e(TAG, "Android does not support arrays bigger than 4G.");
					}
				}
			}
			

			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}
	}

	/**
	 * Chooses the shortest header for the length: one byte below 127, two bytes below 16383, four
	 * bytes below 536870911. For example, 5 bytes get header 0x85, and 200 bytes get 0x40 0xC8.
	 */
	public void WriteBinary(byte[] src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			int size = src.length;
			if(size < 127) {
				byte tempbuf[] = new byte[buffer.length+1+size];
				System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
				tempbuf[buffer.length] = (byte)((size) | (0x80));

				if( size >0 )
					System.arraycopy(src, 0,tempbuf,buffer.length+1, size);

				buffer = tempbuf;
			}
			else
				if(size < 16383) {
					byte tempbuf[] = new byte[buffer.length+2+size];
					System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
					tempbuf[buffer.length] = (byte)(((size >>> 8)&0xFF) | (0x40));
					tempbuf[buffer.length+1] = (byte)(size & 0xff);

					System.arraycopy(src, 0,tempbuf,buffer.length+2, size);

					buffer = tempbuf;
				}
				else
					if(size < 536870911) {
						byte tempbuf[] = new byte[buffer.length+4+size];
						System.arraycopy(buffer, 0, tempbuf, 0, buffer.length );
						tempbuf[buffer.length] = (byte)(((size >>> 24)&0xFF) | (0x20));
						tempbuf[buffer.length+1] = (byte)((size >>> 16)&0xFF);
						tempbuf[buffer.length+2] = (byte)((size >>> 8)&0xFF);
						tempbuf[buffer.length+3] = (byte)(size & 0xFF);

						System.arraycopy(src, 0,tempbuf,buffer.length+4, size);

						buffer = tempbuf;
					}
			//larger sizes do not fit the length header
			else {
				// Only logs. The buffer is left unchanged.
				Log.e(TAG, "Android does not support arrays bigger than 4G.");
			}
		}
		else {
			throw new IOException("This blob can not be written");
		}
		
	}
	
	public String StringUnpack() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			//Get binary form of the string
			String dest;
			byte[] utf8 = ReadBinary();
			//Convert byte array back to String
			if(utf8!=null){
				dest = new String(utf8, "UTF-8");
			} else {
				dest = new String("");
			}
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}

		
	}
	
	/**
	 * The length header counts UTF-8 bytes, not characters. For example, 100 characters that each
	 * take two bytes make 200 bytes and need the two-byte header.
	 */
	public void StringPack(String src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			//Get binary form of the string
			byte[] utf8 = src.getBytes("UTF-8");
			//Write binary data
			WriteBinary(utf8);
		}
		else {
			throw new IOException("This blob can not be written");
		}

	}
	
	/**
	 * Decodes as US-ASCII, so any byte above 127 becomes the Unicode replacement character.
	 */
	public String AnsiStringUnpack() throws IOException
	{
		if (mode == A3S_BLOB_READ_ONLY){
			//Get binary form of the string
			String dest;
			byte[] utf8 = ReadBinary();
			//Convert byte array back to String
			if(utf8!=null){
				dest = new String(utf8, "US-ASCII");
			} else {
				dest = new String("");
			}
			return dest;
		}
		else {
			throw new IOException("This blob can not be read");
		}

	}
	
	
	/**
	 * getBytes encodes characters outside US-ASCII as '?'.
	 */
	public void AnsiStringPack(String src) throws IOException
	{
		if (mode == A3S_BLOB_WRITE_ONLY){
			//Get binary form of the string
			byte[] utf8 = src.getBytes("US-ASCII");
			//Write binary data
			WriteBinary(utf8);
		}
		else {
			throw new IOException("This blob can not be written");
		}

	}


}
