package dec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the host framework: reads one XML file with SAX and hands each element to the
 * subclass once the tag table and the precedence table allow it there, reads the current
 * element's attributes for the subclass and keeps the file's errors and warnings for the host.
 */
public abstract class DECValidatorRoot extends DefaultHandler
{
	public Info		_info;
	public boolean	_writeDB;
	public long		_option;
	/** 0: check; 1: extract the identifying values; the subclass sets 2 to end the reading. */
	public int		_extractValuesFlag;
	public boolean	_attributeOK;
	public long		_integerValue;
	public double	_realValue;

	final List<String> _errors = new ArrayList<>();
	final List<String> _warnings = new ArrayList<>();

	private static final int START = 0, START_START = 1, START_END = 2, END_START = 3, END_END = 4;

	private DECTag[]	_tags;
	private final Set<Long> _precedence = new HashSet<>();
	private String		_namespace;
	private String		_xmlFile;
	private boolean		_keepErrorFile;
	private Locator		_locator;
	private DECTag		_previousTag;
	private boolean		_previousStart;
	private String		_element;
	private Attributes	_attributes;
	private final Set<String> _read = new HashSet<>();
	private String		_idError;
	private String		_deferredMask;
	private final List<String[]> _deferred = new ArrayList<>();

	/** Ends the reading: after an error already listed, or where extraction has what it needs. */
	private static class Stop extends SAXException
	{
		final boolean _error;
		Stop(boolean error) { _error = error; }
	}

	private static long precedence(int kind, int tag, int previousTag)
	{
		return ((long)kind << 40) | ((long)tag << 20) | previousTag;
	}

	/** a may open the document. */
	protected static long start(int a) { return precedence(START, a, 0); }
	/** The start tag a may follow the start tag b; the others alike. */
	protected static long startStart(int a, int b) { return precedence(START_START, a, b); }
	protected static long startEnd(int a, int b) { return precedence(START_END, a, b); }
	protected static long endStart(int a, int b) { return precedence(END_START, a, b); }
	protected static long endEnd(int a, int b) { return precedence(END_END, a, b); }

	public void init(DECTag[] tags, long[] precedence, String namespace)
	{
		_tags = tags;
		for (long p : precedence)
			_precedence.add(p);
		_namespace = namespace;
	}

	public abstract void initializareDocument();
	public abstract void finalizareDocument(Info info);
	public abstract int validareStartTag(int tagId);
	public abstract int validareEndTag(int tagId);
	protected abstract DECDbAccessRoot getDbAccess();
	protected abstract void endDeclaratie(int retCode);

	/** Checks the file that initializareDocument names; 1 when there were errors, else 0. */
	int validate(Info info)
	{
		_info = info;
		_errors.clear();
		_warnings.clear();
		_idError = _deferredMask = null;
		_keepErrorFile = false;
		_previousTag = null;
		boolean complete = false;
		try
		{
			initializareDocument();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new File(_xmlFile), this);
			complete = true;
		}
		catch (Stop stop)
		{
			complete = !stop._error;
		}
		catch (SAXParseException ex)
		{
			record(_idError, "XML: linia " + ex.getLineNumber() + ": " + ex.getMessage(), true);
		}
		catch (Exception ex)
		{
			record(_idError, "EXC: " + ex, true);
		}
		if (complete)
			finalizareDocument(info);
		if (_keepErrorFile)
		{
			List<String> lines = new ArrayList<>();
			_errors.forEach(e -> lines.add("ERROR " + e));
			_warnings.forEach(w -> lines.add("WARNING " + w));
			try
			{
				Files.write(Paths.get(_xmlFile + ".err"), lines);
			}
			catch (IOException ex)
			{
				record(_idError, "EXC: " + ex, true);
			}
		}
		int retCode = _errors.isEmpty() ? 0 : 1;
		endDeclaratie(retCode);
		return retCode;
	}

	public void setXmlFile(String xmlFile)
	{
		_xmlFile = xmlFile;
	}

	/** Also writes the errors and warnings to the file beside the XML file, named *.err. */
	public void setKeepErrorFile(boolean keepErrorFile)
	{
		_keepErrorFile = keepErrorFile;
	}

	@Override
	public void setDocumentLocator(Locator locator)
	{
		_locator = locator;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		int tagId = follow(uri, localName, true);
		_element = localName;
		_attributes = attributes;
		validareStartTag(tagId);
		if (_extractValuesFlag == 2)
			throw new Stop(false);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		validareEndTag(follow(uri, localName, false));
	}

	/** Finds the tag and checks that the precedence table allows this event after the previous one. */
	private int follow(String uri, String name, boolean start) throws Stop
	{
		DECTag tag = null;
		for (DECTag t : _tags)
			if (t._name.equals(name) && uri.equals(_namespace))
				tag = t;
		if (tag == null)
			stop(fillParams("elementul @0@ (spatiul de nume '@1@') nu este prevazut in declaratie", name, uri));
		int kind = _previousTag == null ? START
			: start ? (_previousStart ? START_START : START_END) : (_previousStart ? END_START : END_END);
		if (!_precedence.contains(precedence(kind, tag._id, _previousTag == null ? 0 : _previousTag._id)))
			stop(fillParams("@0@ nu poate urma dupa @1@", (start ? "<" : "</") + name + ">",
				_previousTag == null ? "inceputul documentului" : (_previousStart ? "<" : "</") + _previousTag._name + ">"));
		_previousTag = tag;
		_previousStart = start;
		return tag._id;
	}

	private void stop(String message) throws Stop
	{
		addError(1, "XSD", "", "linia " + _locator.getLineNumber() + ": " + message);
		throw new Stop(true);
	}

	/** Marks the start of reading the current element's attributes. */
	public void startAttributes()
	{
		_read.clear();
	}

	/** The current element's own attributes that no reader took since startAttributes. */
	public List<String> unreadAttributes()
	{
		List<String> names = new ArrayList<>();
		for (int i = 0; i < _attributes.getLength(); i++)
			if (_attributes.getURI(i).isEmpty() && !_read.contains(_attributes.getLocalName(i)))
				names.add(_attributes.getLocalName(i));
		return names;
	}

	/**
	 * Reads an attribute of the current element; an absent one reads as "". type 1 is a whole
	 * number (then in _integerValue), 4 text; len is the longest allowed, 0 for any; required 1:
	 * it must be present, 2: it may be absent. _attributeOK tells whether a value was read well.
	 */
	public String nextAttribute(String name, int len, int type, int required)
	{
		_attributeOK = false;
		_integerValue = 0;
		_realValue = 0;
		_read.add(name);
		String value = _attributes.getValue("", name);
		if (value == null)
		{
			if (required == 1)
				attributeError(name, "", "este obligatoriu");
			return "";
		}
		if (len > 0 && value.length() > len)
		{
			attributeError(name, value, "are mai mult de " + len + " caractere");
			return value;
		}
		if (type == 1)
		{
			try
			{
				_integerValue = Long.parseLong(value);
			}
			catch (NumberFormatException ex)
			{
				attributeError(name, value, "nu este un numar intreg");
				return value;
			}
		}
		_attributeOK = true;
		return value;
	}

	public String nextAttributeInInterval(long min, long max, String name, int len, int type, int required)
	{
		String value = nextAttribute(name, len, type, required);
		if (_attributeOK && (_integerValue < min || _integerValue > max))
		{
			attributeError(name, value, "nu este intre " + min + " si " + max);
			_attributeOK = false;
		}
		return value;
	}

	/** A number with at most intDigits whole digits and decimals decimals, then in _realValue; max null: no maximum. */
	public String nextAttributeDblPattern(double min, Double max, int intDigits, int decimals, String name, int required)
	{
		String value = nextAttribute(name, 0, 4, required);
		if (!_attributeOK)
			return value;
		_attributeOK = false;
		if (!value.matches("-?\\d{1," + intDigits + "}(\\.\\d{1," + decimals + "})?"))
			attributeError(name, value, "nu este un numar cu cel mult " + intDigits + " cifre intregi si " + decimals + " zecimale");
		else if ((_realValue = Double.parseDouble(value)) < min || max != null && _realValue > max)
			attributeError(name, value, "nu este intre " + min + " si " + (max == null ? "oricat" : max));
		else
			_attributeOK = true;
		return value;
	}

	public String nextAttributeInList(String[] list, String name, int len, int type, int required)
	{
		String value = nextAttribute(name, len, type, required);
		if (_attributeOK && !Arrays.asList(list).contains(value))
		{
			attributeError(name, value, "nu este in lista valorilor permise " + Arrays.toString(list));
			_attributeOK = false;
		}
		return value;
	}

	private void attributeError(String name, String value, String problem)
	{
		addError(1, "XSD", "", fillParams("elementul @0@, atributul @1@ (@2@) @3@", _element, name, value, problem));
	}

	public void addError(int type, String code, String field, String message)
	{
		addError(type, code, field, message, 1);
	}

	/** error 0 makes it a warning, which does not fail the file. */
	public void addError(int type, String code, String field, String message, int error)
	{
		String text = code + (field.isEmpty() ? "" : " [" + field + "]") + ": " + message;
		if (_deferredMask != null)
			_deferred.add(new String[] {text, Integer.toString(error)});
		else
			record(_idError, text, error != 0);
	}

	private void record(String label, String text, boolean error)
	{
		(error ? _errors : _warnings).add(label == null ? text : label + ": " + text);
	}

	/** Labels the errors that follow. */
	public void setIdError(String text)
	{
		_idError = text;
	}

	/** Holds the errors that follow back until exitDeferredError. */
	public void initDeferredError(String mask)
	{
		_deferredMask = mask;
		_deferred.clear();
	}

	/** Releases the held errors, labelled fillParams(mask, id). */
	public void exitDeferredError(String id)
	{
		String label = fillParams(_deferredMask, id);
		_deferredMask = null;
		for (String[] d : _deferred)
			record(label, d[0], !d[1].equals("0"));
		_deferred.clear();
	}

	/** Puts params[i] in the place of @i@. */
	public String fillParams(String text, Object... params)
	{
		for (int i = 0; i < params.length; i++)
			text = text.replace("@" + i + "@", String.valueOf(params[i]));
		return text;
	}

	public String adjustString(String s)
	{
		return s == null ? "" : s;
	}
}
