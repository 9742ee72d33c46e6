/*
 * Writes a RoaringBitmap by passing Kryo's Output, wrapped as a DataOutput, to the bitmap's own
 * serialize, and reads it back through a DataInput wrapper and deserialize. Any IOException is
 * rethrown unchecked.
 */
package de.cybenix.serialization.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.KryoDataInput;
import com.esotericsoftware.kryo.io.KryoDataOutput;
import com.esotericsoftware.kryo.io.Output;

import java.io.IOException;

import org.roaringbitmap.RoaringBitmap;

public class RoaringBitmapSerializer extends Serializer<RoaringBitmap> {

	@Override
	public void write(Kryo kryo, Output output, RoaringBitmap roaringBitmap) {
		try {
			roaringBitmap.serialize(new KryoDataOutput(output));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public RoaringBitmap read(Kryo kryo, Input input, Class<? extends RoaringBitmap> aClass) {
			KryoDataInput dataInput = new KryoDataInput(input);
		// The empty bitmap is filled by deserialize, which reads exactly the bytes serialize
		// wrote, so the Input is left at the next object.
		RoaringBitmap bitmap = new RoaringBitmap();
		try {
			bitmap.deserialize(dataInput);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bitmap;
	}
}
