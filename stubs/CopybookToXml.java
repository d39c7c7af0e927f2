/*
 * Stand-in for the external copybook-to-XML converter (cb2xml) that Processor runs through a script.
 * Written for this project from what its callers read; it is not the converter's own code.
 *
 * Usage: java -jar copybook2xml.jar -cobol COPYBOOK [-indentXml] -xml OUTPUT
 *
 * Reads a fixed-layout COBOL copybook (column 7 the indicator, text in columns 8-72) with levels
 * 01-49 (88 levels skipped) and PIC clauses of X, A, 9, S and V, and writes each 01 record as nested
 * <item> elements with level, name, picture, storage-length and position.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CopybookToXml
{
    static class Item
    {
	int level;
	String name;
	String picture;
	int length;
	int position;
	List<Item> children = new ArrayList<Item>();
    }

    public static void main(String[] args)
    {
	String cobol = null, xml = null;
	boolean indent = false;
	for (int i = 0; i < args.length; i++) {
	    if (args[i].equals("-cobol") && i + 1 < args.length) {
		cobol = args[++i];
	    } else if (args[i].equals("-xml") && i + 1 < args.length) {
		xml = args[++i];
	    } else if (args[i].equals("-indentXml")) {
		indent = true;
	    } else {
		fail("Unknown option " + args[i]);
	    }
	}
	if (cobol == null || xml == null) {
	    fail("Usage: -cobol COPYBOOK [-indentXml] -xml OUTPUT");
	}
	List<String> lines = null;
	try {
	    lines = Files.readAllLines(Paths.get(cobol));
	} catch (IOException e) {
	    fail("Cannot read copybook " + cobol + ": " + e);
	}
	StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<copybook filename=\"")
		.append(escape(Paths.get(cobol).getFileName().toString())).append("\">");
	try {
	    for (Item record : parse(lines)) {
		layout(record, 1);
		write(record, out, indent, 1);
	    }
	} catch (IllegalArgumentException e) {
	    fail(e.getMessage());
	}
	out.append("\n</copybook>\n");
	try {
	    Files.write(Paths.get(xml), out.toString().getBytes(StandardCharsets.UTF_8));
	} catch (IOException e) {
	    fail("Cannot write " + xml + ": " + e);
	}
    }

    static void fail(String message)
    {
	System.err.println(message);
	System.exit(1);
    }

    /**
     * Joins the text areas of the non-comment lines and splits them into period-ended entries, nesting
     * each entry under the nearest earlier one with a lower level number.
     */
    static List<Item> parse(List<String> lines)
    {
	StringBuilder text = new StringBuilder();
	for (String line : lines) {
	    if (line.length() > 7 && line.charAt(6) != '*' && line.charAt(6) != '/') {
		text.append(' ').append(line, 7, Math.min(line.length(), 72));
	    }
	}
	List<Item> records = new ArrayList<Item>();
	Deque<Item> open = new ArrayDeque<Item>();
	List<String> entry = new ArrayList<String>();
	Matcher token = Pattern.compile("'[^']*'|\"[^\"]*\"|\\S+").matcher(text);
	while (token.find()) {
	    String word = token.group();
	    boolean last = word.endsWith(".");
	    if (last) {
		word = word.substring(0, word.length() - 1);
	    }
	    if (!word.isEmpty()) {
		entry.add(word);
	    }
	    if (!last) {
		continue;
	    }
	    try {
		Item item = parseEntry(entry);
		if (item != null) {
		    while (!open.isEmpty() && open.peek().level >= item.level) {
			open.pop();
		    }
		    if (open.isEmpty()) {
			records.add(item);
		    } else if (open.peek().picture != null) {
			throw new IllegalArgumentException("an item with a PIC clause cannot hold other items");
		    } else {
			open.peek().children.add(item);
		    }
		    open.push(item);
		}
	    } catch (IllegalArgumentException e) {
		throw new IllegalArgumentException("Cannot parse entry '" + String.join(" ", entry) + "': " + e.getMessage());
	    }
	    entry.clear();
	}
	if (!entry.isEmpty()) {
	    throw new IllegalArgumentException("Entry '" + String.join(" ", entry) + "' does not end with a period");
	}
	return records;
    }

    /**
     * @return the entry's item, or null for an 88 level
     */
    static Item parseEntry(List<String> words)
    {
	if (words.size() < 2) {
	    throw new IllegalArgumentException("a level number and a name are needed");
	}
	Item item = new Item();
	item.level = Integer.parseInt(words.get(0));
	if (item.level == 88) {
	    return null;
	}
	if (item.level < 1 || item.level > 49) {
	    throw new IllegalArgumentException("level " + words.get(0) + " is not handled");
	}
	item.name = words.get(1);
	for (int i = 2; i < words.size(); i++) {
	    String word = words.get(i).toUpperCase();
	    if (word.equals("PIC") || word.equals("PICTURE")) {
		int at = i + 1 < words.size() && words.get(i + 1).equalsIgnoreCase("IS") ? i + 2 : i + 1;
		if (at >= words.size()) {
		    throw new IllegalArgumentException("PIC has no picture string");
		}
		item.picture = words.get(at);
		item.length = pictureLength(item.picture);
	    }
	}
	return item;
    }

    /**
     * The characters a picture takes: each symbol once, or n times when followed by (n), less S, V
     * and P, which take no place in the record.
     */
    static int pictureLength(String picture)
    {
	int length = 0;
	for (int i = 0; i < picture.length(); i++) {
	    char symbol = Character.toUpperCase(picture.charAt(i));
	    int count = 1;
	    if (i + 1 < picture.length() && picture.charAt(i + 1) == '(') {
		int close = picture.indexOf(')', i);
		if (close < 0) {
		    throw new IllegalArgumentException("picture " + picture + " has an unclosed repeat count");
		}
		count = Integer.parseInt(picture.substring(i + 2, close));
		i = close;
	    } else if (symbol == '(' || symbol == ')') {
		throw new IllegalArgumentException("picture " + picture + " has a misplaced parenthesis");
	    }
	    if (symbol != 'S' && symbol != 'V' && symbol != 'P') {
		length += count;
	    }
	}
	return length;
    }

    /**
     * Sets the item's position and, for a group, its length as the sum of its children's.
     * @return the item's length
     */
    static int layout(Item item, int position)
    {
	item.position = position;
	if (item.picture == null) {
	    item.length = 0;
	    for (Item child : item.children) {
		item.length += layout(child, position + item.length);
	    }
	}
	return item.length;
    }

    static void write(Item item, StringBuilder out, boolean indent, int depth)
    {
	String lineStart = indent ? "\n" + "  ".repeat(depth) : "";
	out.append(lineStart).append("<item level=\"").append(String.format("%02d", item.level)).append("\" name=\"")
		.append(escape(item.name)).append('"');
	if (item.picture != null) {
	    out.append(" picture=\"").append(escape(item.picture)).append('"');
	}
	out.append(" storage-length=\"").append(item.length).append("\" position=\"").append(item.position).append('"');
	if (item.children.isEmpty()) {
	    out.append("/>");
	    return;
	}
	out.append('>');
	for (Item child : item.children) {
	    write(child, out, indent, depth + 1);
	}
	out.append(lineStart).append("</item>");
    }

    static String escape(String text)
    {
	return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
