package dec;

/**
 * Stand-in for the host framework: one entry of a validator's tag table. How often a tag may
 * stand is left to the precedence table, which already allows only the declared structure.
 */
public class DECTag
{
	final String _name;
	final int _id;

	/** maxOccurs -1 means any number. */
	public DECTag(String name, int id, int minOccurs, int maxOccurs, boolean hasChildren)
	{
		_name = name;
		_id = id;
	}
}
