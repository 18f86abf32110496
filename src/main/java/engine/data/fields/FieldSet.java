package engine.data.fields;

import java.util.Hashtable;

/**
 * Named text fields, such as the attributes of a view definition.
 */
public class FieldSet
{
	private Hashtable fields = new Hashtable();
	
	/**
	 * Returns the raw text of a field, or null when it is not set.
	 */
	public String getField(String name)
	{
		return (String)fields.get(name);
	}
	
	public void setField(String name, String value)
	{
		fields.put(name, value);
	}
}
