/*
 * Writes a sequence of objects, each tagged with its class, into one file and reads them back in
 * write order. Writer and reader must use a Kryo configured the same way, and the reader must know
 * how many objects were written. Write failures are rethrown as RuntimeException, read failures as
 * HierarchyLoadException.
 */
package de.cybenix.serialization.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.exception.HierarchyLoadException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class KryoFileIO {
	/**
	 * Used by writeAll and readOne; readList uses Input's default buffer size.
	 */
	private static final int BUFFER_SIZE = 256 * 1024; // 256 KiB

	public static void writeAll(Kryo kryo, Path path, List<Object> objects) {
		try (Output out = new Output(Files.newOutputStream(path), BUFFER_SIZE)) {
			for (Object o : objects)
				kryo.writeClassAndObject(out, o);
			// Pushes buffered bytes to the stream while it is still open.
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void writeOne(Kryo kryo, Path path, Object obj) {
		writeAll(kryo, path, List.of(obj));
	}

	public static Object readOne(Kryo kryo, Path path) {
		try (Input in = new Input(Files.newInputStream(path), BUFFER_SIZE)) {
			return kryo.readClassAndObject(in);
		} catch (IOException e) {
			throw new HierarchyLoadException(e);
		}
	}

	/** Reads exactly count objects in the same order they were written. */
	public static List<Object> readList(Kryo kryo, Path path, int count) {
		try (Input in = new Input(Files.newInputStream(path))) {
			List<Object> list = new ArrayList<>(count);
			for (int i = 0; i < count; i++)
				list.add(kryo.readClassAndObject(in));
			return list;
		} catch (IOException e) {
			throw new HierarchyLoadException(e);
		}
	}
}
