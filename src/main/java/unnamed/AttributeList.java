package unnamed;

import java.util.Vector;

/** An element's attributes, looked up by index or by name.
 * The terminology used here is "name" only.
 */
public final class AttributeList {

    /**
     * names and values are parallel: index i in one belongs to index i in the other.
     */
    public Vector names = new Vector();
    public Vector values = new Vector();
    /**
     * Return the number of attributes in the list.
     *
     * <p>Once you know the number of attributes, you can iterate
     * through the list.</p>
     *
     * @return The number of attributes in the list.  If the list is empty, zero is returned.
     */
    public final int getLength() {
        return names.size();
    }

    /**
     * Return the name of the attribute at the given index.
     *
     * @param index The index of the attribute.
     * @return attribute name of the attribute at the given index (may be zero length), or
     * null if index is out of range.
     */
    public final String getName(int index) {
        // Bounds are checked against values, not names, so both vectors must be the same length. A
        // negative index is not rejected.
        if (values.size() > index) {
            return (String) names.elementAt(index);
        }
        return null;
    }

   

    /**
     * Return the value of an attribute given its index.
     *
     * @param index The index of the attribute in the list.
     * @return value of the attribute, or null if index is out of range.
     */
    public final String getValue(int index) {
        if (values.size() > index) {
            return (String) values.elementAt(index);
        }
        return null;
    }

    /**
     * Linear search; returns the first match for a duplicate name, or null. A null name in the
     * list would throw.
     */
    public final String getValue(String name) {
        for (int i = 0; i < getLength(); ++i) {
            if (getName(i).equals(name)) {
                return getValue(i);
            }
        }
        return null;
    }

}
