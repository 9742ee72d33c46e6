/*
 * Helpers for RDF triples in two forms: IdTriple, which holds dictionary ids, and StringTriple,
 * which holds term text. TermDictionary translates between the two by role (subject, predicate,
 * object). The other helpers order id triples, print short IRI names, write N-Triples lines, and
 * estimate the line count of a large text file from a sampled prefix.
 */
package de.cybenix.util;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.io.BufferedStreams;
import de.cybenix.rdf2.LiteralConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.rdf4j.common.net.ParsedIRI;

public class TripleUtils {

	/**
	 * Orders triples by subject, then by object.
	 */
	public static Comparator<IdTriple> BY_SUBJECT_COMPARATOR = (a, b) -> {
		// The predicate is never compared, so two triples that differ only in predicate compare as
		// equal.
		int cmpResult = Long.compare(a.getSubject(), b.getSubject());
		if (cmpResult == 0) {
			cmpResult = Long.compare(a.getObject(), b.getObject());
		}
		return cmpResult;
	};

	/**
	 * Orders triples by object, then by subject.
	 */
	public static Comparator<IdTriple> BY_OBJECT_COMPARATOR = (a, b) -> {
		int cmpResult = Long.compare(a.getObject(), b.getObject());
		if (cmpResult == 0) {
			cmpResult = Long.compare(a.getSubject(), b.getSubject());
		}
		return cmpResult;
	};


	/**
	 * Estimates the number of lines in a text file by reading the first `fraction` of its bytes
	 * from disk and then extrapolating the average character count per line and, subsequently,
	 * the probable number of lines in the unread bytes.
	 */
	public static long estimateLineCountFraction(File file, double fraction) {
		// This is the number of bytes to sample; for example, a 10,000-byte file with fraction 0.1
		// allows about 1,000 bytes.
		long maxBytes = (long) (file.length() * fraction);

		try (InputStream is = BufferedStreams.openBuffered(file.toPath())) {
			// If the sampled 1,000 bytes hold 25 newlines, the estimate is 25 * (1 / 0.1) = 250
			// lines.
			return scaledLineCount(is, maxBytes, fraction);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}


	public static long estimateLineCount(File file, long lineLimit) {
		// lineLimit is divided by the file size in bytes; for example, 1,000,000 on a
		// 4,000,000-byte file samples a quarter of the file. The cap at 1.0 below means a smaller
		// file is read whole and not scaled up.
		double requestedFrac = (double) lineLimit / file.length();

		double actualFrac = Math.min(requestedFrac, 1.0);

		return estimateLineCountFraction(file, actualFrac);
	}


	public static long scaledLineCount(InputStream is, long maxBytes, double fraction) throws IOException {
		long lines = countNewlines(is, maxBytes);
		return (long) (lines * (1 / fraction));
	}

	public static long countNewlines(InputStream is, long maxBytes) throws IOException {
		final byte[] buffer = new byte[1024];
		long bytesRead = 0;
		long lines = 0;
		int n;
		do {
			// The stream is read in whole 1024-byte chunks, so up to one chunk beyond maxBytes can
			// be counted. The loop also stops when read returns no data.
			n = is.read(buffer);
			bytesRead += n;

			for (int i = 0; i < n; ++i) {
				// Only '\n' is counted, so a CRLF line counts once and a final line with no
				// newline is not counted.
				if (buffer[i] == '\n') {
					++lines;
				}
			}
		} while ((n > 0) && (bytesRead < maxBytes));

		return lines;
	}

	public static IdTriple buildTriple(TermDictionary dict, String s, String p, String o) {
		IdTriple triple = new IdTriple();
		// Each position is looked up under its own TripleRole, and the format methods below use
		// the same roles with getTerm to get the text back.
		triple.setSubject(dict.getId(s, TripleRole.SUBJECT));
		triple.setPredicate(dict.getId(p, TripleRole.PREDICATE));
		triple.setObject(dict.getId(o, TripleRole.OBJECT));
		return triple;
	}

	public static CharSequence formatTriple(TermDictionary dict, IdTriple triple) {
		CharSequence s = dict.getTerm(triple.getSubject(), TripleRole.SUBJECT);
		CharSequence p = dict.getTerm(triple.getPredicate(), TripleRole.PREDICATE);
		CharSequence o = dict.getTerm(triple.getObject(), TripleRole.OBJECT);
		return s + " " + p + " " + o;
	}

	public static CharSequence formatReadableTriple(TermDictionary dict, IdTriple triple) {

		CharSequence s = dict.getTerm(triple.getSubject(), TripleRole.SUBJECT);
		CharSequence p = dict.getTerm(triple.getPredicate(), TripleRole.PREDICATE);
		CharSequence o = dict.getTerm(triple.getObject(), TripleRole.OBJECT);

		// A leading quote marks a literal. LiteralConverter first tries to parse it into a value,
		// and if that gives null, it reduces the literal to its lexical form.
		if (o.toString().startsWith("\"")) {
			Comparable parsedValue = LiteralConverter.parseObject(o.toString());
			if (parsedValue != null) {
				o = parsedValue.toString();
			}
			else {
				o = LiteralConverter.getLexicalForm(o.toString());
			}
		}

		return s + " " + p + " " + o;
	}



	public static void printTriple(TermDictionary dict, IdTriple triple) {
		CharSequence s = dict.getTerm(triple.getSubject(), TripleRole.SUBJECT);
		CharSequence p = dict.getTerm(triple.getPredicate(), TripleRole.PREDICATE);
		CharSequence o = dict.getTerm(triple.getObject(), TripleRole.OBJECT);

		printShortIris(s.toString(), p.toString(), o.toString());
	}


	public static void printShortIris(String subj, String pred, String obj) {

		ParsedIRI iriS = ParsedIRI.create(subj);
		ParsedIRI iriP = ParsedIRI.create(pred);
		ParsedIRI iriO = ParsedIRI.create(obj);

		// The short name is the fragment after '#' when there is one, otherwise the last path
		// segment; for example, path /a/b#c gives c and /a/b gives b.
		String s = iriS.getFragment() != null ? iriS.getFragment() : lastPathSegment(iriS.getPath());
		String p = iriP.getFragment() != null ? iriP.getFragment() : lastPathSegment(iriP.getPath());
		String o = iriO.getFragment() != null ? iriO.getFragment() : lastPathSegment(iriO.getPath());



		// Each column is padded and cut to 50 characters.
		System.out.printf("%-50.50s  %-50.50s %-50.50s%n", s, p, o);
	}


	public static IdTriple convertTriple(TermDictionary dict, StringTriple triple) {
		return buildTriple(dict, triple.getSubject() != null ? triple.getSubject() : null,
				triple.getPredicate() != null ? triple.getPredicate() : null,
				triple.getObject() != null ? triple.getObject() : null);
	}

	public static StringTriple toStringTriple(TermDictionary dict, IdTriple triple) {
		String s = dict.getTerm(triple.getSubject(), TripleRole.SUBJECT).toString();
		String p = dict.getTerm(triple.getPredicate(), TripleRole.PREDICATE).toString();
		String o = dict.getTerm(triple.getObject(), TripleRole.OBJECT).toString();
		return StringTriple.of(s, p, o);

	}

	/**
	 * Any role other than these three leaves the triple unchanged.
	 */
	public static void setTermId(TripleRole insertionRole, IdTriple triple, long id) {
		switch (insertionRole) {
			case SUBJECT:
				triple.setSubject(id);
				break;
			case PREDICATE:
				triple.setPredicate(id);
				break;
			case OBJECT:
				triple.setObject(id);
				break;
		}

	}

	public static void printShortTriple(StringTriple triple) {
		String s = triple.getSubject();
		String p = triple.getPredicate();
		String o = triple.getObject();

		var iriS = ParsedIRI.create(s);
		var iriP = ParsedIRI.create(p);
		var iriO = ParsedIRI.create(o);

		String frag1 = iriS.getFragment() != null ? iriS.getFragment() : lastPathSegment(iriS.getPath());
		String frag2 = iriP.getFragment() != null ? iriP.getFragment() : lastPathSegment(iriP.getPath());
		String frag3 = iriO.getFragment() != null ? iriO.getFragment() : lastPathSegment(iriO.getPath());

		System.out.printf("%-50.50s  %-50.50s %-50.50s%n", frag1, frag2, frag3);


	}


	public static void writeNTriples(Path path, Iterator<StringTriple> it) {
		try (BufferedWriter writer = Files.newBufferedWriter(path)) {

			// toNTriple already ends each line with a CRLF, so nothing is written between triples.
			while (it.hasNext()) {
				StringTriple triple = it.next();
				String ntriple = toNTriple(triple);
				writer.write(ntriple);
			}
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	public static String toNTriple(StringTriple triple) {

		StringBuilder builder = new StringBuilder();

		// A subject starting with '_' is a blank node and is written without brackets; any other
		// subject is wrapped as <iri>. The object is appended exactly as stored in both branches.
		if (triple.getSubject().startsWith("_")) builder.append(triple.getSubject());
		else builder.append(String.format("<%s>", triple.getSubject()));

		builder.append(" ");
		builder.append(String.format("<%s>", triple.getPredicate()));
		builder.append(" ");

		if (triple.getObject().startsWith("_")) builder.append(triple.getObject());
		else builder.append(triple.getObject());

		// For subject s, predicate p and object x, the result is "<s> <p> x .\r\n".
		builder.append(" .\r\n");

		return builder.toString();
	}

	public static String lastPathSegment(String path) {
		// split drops trailing empty strings, so "/a/b/" gives b, while "/" gives an empty array
		// and therefore "".
		String[] parts = path.split("/");
		return parts.length == 0 ? "" : parts[parts.length - 1];
	}

}
