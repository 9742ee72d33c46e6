/*
 * Reads and writes small delimited text files: a map as a header plus one row, a list of numbers
 * with one per line, and plain splitting of lines. Map output goes through appendCsvRecords, which
 * writes a header only when it creates the file, so repeated calls build up one table.
 */
package de.cybenix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CsvFiles {

	public static void writeMapAsCsv(Path path, Map<String, String> map) {
		// The TreeMap sorts by key, so the header and the value row line up the same way on every
		// call; for example, {b=2, a=1} gives header a;b and row 1;2.
		SortedMap<String, String> sortedMap = new TreeMap<>(map);
		List<String> keys = new ArrayList<>(sortedMap.size());
		List<String> values = new ArrayList<>(sortedMap.size());

		sortedMap.forEach((k, v) -> {
			keys.add(k);
			values.add(v);
		});

		try {
			// All values form a single row, and the keys are written only if this call creates the
			// file.
			appendCsvRecords(path, keys, List.of(values), ";");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static List<List<String>> readDelimitedLines(String filePath, String delimiter) {
		List<List<String>> parsedFile = new ArrayList<>();
		try (BufferedReader bfr = new BufferedReader(new FileReader(filePath))) {
			String line;
			while ((line = bfr.readLine()) != null) {
				// The delimiter is a regular expression for String.split, which drops trailing
				// empty fields, so the line "a;;" split on ";" gives [a].
				String[] currentLine = line.split(delimiter);
				parsedFile.add(Arrays.asList(currentLine));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return parsedFile;
	}

	public static void writeNumbers(String path, String delimiter, List<? extends Number> values) {
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(path))) {
			for (Number value : values) {
				// Each number is followed by the delimiter and a CRLF; for example, 5 with ";" is
				// written as "5;\r\n".
				bw.write(value.toString() + delimiter + "\r\n");
				bw.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void appendCsvRecords(Path path, List<String> header, List<? extends List<?>> rows, String delimiter) throws IOException {
		CSVFormat.Builder builder = CSVFormat.Builder.create().setDelimiter(delimiter);
		BufferedWriter writer;
		// The header is written only for a new file, so appending to an existing file does not
		// repeat it partway through the table.
		if (!Files.exists(path)) {
			builder.setHeader(header.toArray(new String[0]));
			writer = Files.newBufferedWriter(path);
		} else {
			writer = Files.newBufferedWriter(path, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
		}

		CSVFormat format = builder.build();

		// Closing the printer also flushes and closes the writer opened above.
		try (CSVPrinter printer = new CSVPrinter(writer, format)) {
			for (List<?> row : rows) {
				printer.printRecord(row);
			}
		}
	}
}
