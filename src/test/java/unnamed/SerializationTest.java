/*
 * Tests serialization pieces against hand-made readers and writers: char arrays written element by
 * element and read into a growing builder, int-array capacity growth, a class descriptor that
 * resolves its element types lazily from a serializer source, a resume record whose constructor
 * checks which fields were read, and a map entry type.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SerializationTest {
    /**
     * Reader that yields one char per element: readElementIndex returns the current position until
     * the string is used up and DONE after that, and readChar advances the position.
     */
    private static DataReader reader(String chars) {
        int[] at = {0};
        return new DataReader() {
            public int readElementIndex(ElementDescriptor descriptor) { return at[0] < chars.length() ? at[0] : DONE; }
            public char readChar() { return chars.charAt(at[0]++); }
        };
    }

    /**
     * Wraps a bare descriptor with the given name and no elements as a serializer context.
     */
    private static SerializerContext type(String name) {
        ClassDescriptorImpl descriptor = new ClassDescriptorImpl(name, null, 0);
        return () -> descriptor;
    }

    @Test
    public void charArraysRoundTripThroughAGrowingBuilder() {
        StringBuilder out = new StringBuilder();
        CharArraySerializer.INSTANCE.serialize(new DataWriter() {
            // The writer records each index before its char, so abc becomes 0a1b2c.
            public void encodeElement(ElementDescriptor descriptor, int index) { out.append(index); }
            public void encodeChar(char value) { out.append(value); }
        }, "abc".toCharArray());
        assertEquals("0a1b2c", out.toString());
        char[] previous = "ab".toCharArray();
        // Eleven more chars outgrow the first buffer of ten; the previous array stays as it was.
        Object read = CharArraySerializer.INSTANCE.deserialize(reader("cdefghijklm"), previous);
        assertArrayEquals("abcdefghijklm".toCharArray(), (char[]) read);
        assertArrayEquals("ab".toCharArray(), previous);
        // An empty input with no previous array still yields an empty array, not null.
        assertArrayEquals(new char[0], (char[]) CharArraySerializer.INSTANCE.deserialize(reader(""), null));
    }

    @Test
    public void intArrayListGrowsByTheLargerOfRequestAndDouble() {
        IntArrayList list = new IntArrayList();
        list.values = new int[2];
        for (int v = 1; v <= 3; v++) {
            // ensureRoom grows a full array: the third value finds length 2 used up, so the array
            // doubles to 4.
            ArrayBuilderBase.ensureRoom(list);
            list.values[list.count++] = v;
        }
        assertEquals(4, list.values.length);
        // Growth takes the larger of the request and double the size: 3 fits in 4, so nothing
        // changes, while 20 beats 8, so the array becomes 20.
        list.ensureCapacity(3);
        assertEquals(4, list.values.length);
        list.ensureCapacity(20);
        assertEquals(20, list.values.length);
        // value() holds only the count of stored ints, three here, not the full capacity of
        // twenty.
        assertArrayEquals(new int[] {1, 2, 3}, (int[]) list.value());
    }

    @Test
    public void classDescriptorLookupEqualityAndText() {
        int[] asked = {0};
        SerializerSource source = () -> {
            asked[0]++;
            return new SerializerContext[] {type("Int"), type("String")};
        };
        ClassDescriptorImpl point = new ClassDescriptorImpl("Point", source, 2);
        // An element added with false is not found by name and gets the same answer as an unknown
        // name, while one added with true gets its index.
        point.addElement("x", false);
        assertEquals(-3, point.indexOf("x"));
        point.addElement("label", true);
        assertEquals(1, point.indexOf("label"));
        assertEquals(-3, point.indexOf("y"));
        // Adding elements and looking up names never asks the source; the first type lookup does.
        assertEquals(0, asked[0]);
        assertEquals("String", point.getElementType(1).getName());
        // Element names are not compared; element types are.
        ClassDescriptorImpl same = new ClassDescriptorImpl("Point", source, 2);
        assertEquals(point, same);
        assertEquals(point.hashCode(), same.hashCode());
        assertNotEquals(point, new ClassDescriptorImpl("Point", () -> new SerializerContext[] {type("Int"), type("Int")}, 2));
        // point and same each asked once; the hashCode calls reuse the answer and do not ask
        // again.
        assertEquals(2, asked[0]);
        // toString lists the element names in order after the class name.
        assertEquals("Point(x, label)", point.toString());
    }

    @Test
    public void resumeDataNeedsAllFourFields() {
        ResumeData read = new ResumeData(15, new DownloadTask("t"), "d", 5L, "e");
        ResumeData made = new ResumeData(new DownloadTask("t"), "d", 5L, "e");
        // The read form with all four fields present equals the plain constructor and hashes the
        // same.
        assertEquals(made, read);
        assertEquals(made.hashCode(), read.hashCode());
        assertNotEquals(new ResumeData(new DownloadTask("t"), "d", 5L, null), read);
        assertEquals("ResumeData(task=DownloadTask(value=t), data=d, requiredStartByte=5, eTag=e)", read.toString());
        // The first argument tells which fields were read; the messages show that 7 leaves out
        // only eTag and 10 leaves out task and requiredStartByte.
        Exception noETag = assertThrows(IllegalArgumentException.class, () -> new ResumeData(7, null, "d", 5L, null));
        assertTrue(noETag.getMessage(), noETag.getMessage().contains("[eTag]"));
        Exception two = assertThrows(IllegalArgumentException.class, () -> new ResumeData(10, null, "d", 5L, null));
        assertTrue(two.getMessage(), two.getMessage().contains("[task, requiredStartByte]"));
    }

    @Test
    public void defaultEntryMapsStringsToDefaultMessages() {
        EntryDescriptor entry = ResumeDataTypes.DEFAULT_ENTRY;
        assertSame(WireFieldType.STRING, entry.keyType);
        assertSame(WireFieldType.MESSAGE, entry.valueType);
        assertSame(ValueMessage.getDefaultInstance(), entry.defaultValue);
    }
}
