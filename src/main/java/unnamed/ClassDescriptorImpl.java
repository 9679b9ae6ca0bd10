/*
 * Describes a class-like structure with a fixed number of named elements, which addElement fills
 * in order. Names start as "[UNINITIALIZED]" placeholders. When the last slot is filled, a
 * name-to-index map is built, and until then indexOf finds nothing. The element types, the type
 * array used for equality and the hash code are each computed lazily in PUBLICATION mode. equals
 * compares the name, the equality type arrays, the size, and each element type's name and kind.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassDescriptorImpl implements ClassDescriptor, Annotated {
    public final List[] annotationLists;
    public final LazyValue equalityTypes;
    public final LazyValue expandedTypes;
    public final LazyValue hashCodeValue;
    /**
     * Starts at -1 so that the first addElement writes slot 0.
     */
    public int lastIndex;
    public Map indexByName;
    public final SerializerSource classKind;
    public final String name;
    public final String[] names;
    public final int parameterCount;
    public final boolean[] markedFlags;

    public ClassDescriptorImpl(String str, SerializerSource serializerSource, int i) {
        this.name = str;
        this.classKind = serializerSource;
        this.parameterCount = i;
        this.lastIndex = -1;
        String[] strArr = new String[i];
        for (int i2 = 0; i2 < i; i2++) {
            strArr[i2] = "[UNINITIALIZED]";
        }
        this.names = strArr;
        int i3 = this.parameterCount;
        this.annotationLists = new List[i3];
        this.markedFlags = new boolean[i3];
        // Stays empty until every slot is filled, so getIndexedNames returns an empty set for a
        // partly built descriptor.
        this.indexByName = EmptyMapHolder.INSTANCE;
        InitMode initMode = InitMode.PUBLICATION;
        DescriptorInitializer descriptorInitializer = new DescriptorInitializer(this, 0);
        this.expandedTypes = LazyFactory.create(initMode, descriptorInitializer);
        this.equalityTypes = LazyFactory.create(initMode, new SelectorLambda(13, this));
        this.hashCodeValue = LazyFactory.create(initMode, new DescriptorInitializer(this, 1));
    }

    @Override
    public final int indexOf(String str) {
        Integer num = (Integer) this.indexByName.get(str);
        if (num != null) {
            return num.intValue();
        }
        // -3 is returned for an unknown name, and also for every name until addElement has filled
        // the last slot.
        return -3;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final DescriptorKind getKind() {
        return StructureKinds.CLASS;
    }

    @Override
    public final int getSize() {
        return this.parameterCount;
    }

    @Override
    public final String getNameAt(int i) {
        return this.names[i];
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClassDescriptorImpl)) {
            return false;
        }
        ClassDescriptor classDescriptor = (ClassDescriptor) obj;
        if (!getName().equals(classDescriptor.getName())) {
            return false;
        }
        ClassDescriptorImpl classDescriptorImpl = (ClassDescriptorImpl) obj;
        // Arrays.equals compares the lazily computed descriptor arrays element by element using
        // their own equals.
        if (!Arrays.equals((ClassDescriptor[]) this.equalityTypes.getValue(), (ClassDescriptor[]) classDescriptorImpl.equalityTypes.getValue()) || getSize() != classDescriptor.getSize()) {
            return false;
        }
        int i = this.parameterCount;
        for (int i2 = 0; i2 < i; i2++) {
            // Element types are compared only by name and kind, not recursively.
            if (!Checks.areEqual(getElementType(i2).getName(), classDescriptor.getElementType(i2).getName()) || !Checks.areEqual(getElementType(i2).getKind(), classDescriptor.getElementType(i2).getKind())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isInline() {
        return false;
    }

    @Override
    public final Set getIndexedNames() {
        return this.indexByName.keySet();
    }

    @Override
    public final List getAnnotations() {
        return EmptyListHolder.INSTANCE;
    }

    @Override
    public final boolean isValueClass() {
        return false;
    }

    public int hashCode() {
        // The lazy value is computed once, so repeated calls return the same hash.
        return ((Number) this.hashCodeValue.getValue()).intValue();
    }

    @Override
    public final List getAnnotationsAt(int i) {
        List list = this.annotationLists[i];
        // addElement resets each slot to null, and a null slot is reported as the shared empty
        // list.
        return list == null ? EmptyListHolder.INSTANCE : list;
    }

    @Override
    public final ClassDescriptor getElementType(int i) {
        // Forces the lazy array of serializer contexts and returns the descriptor of the i-th one;
        // an out-of-range i throws.
        return ((SerializerContext[]) this.expandedTypes.getValue())[i].getDescriptor();
    }

    @Override
    public final boolean isMarked(int i) {
        return this.markedFlags[i];
    }

    /**
     * Each call takes the next slot; calling it more than parameterCount times throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void addElement(String str, boolean z) {
        int i = this.lastIndex + 1;
        this.lastIndex = i;
        String[] strArr = this.names;
        strArr[i] = str;
        this.markedFlags[i] = z;
        this.annotationLists[i] = null;
        // The map is built only when the final slot is filled, so with parameterCount 0 it is
        // never built. With a duplicate name the later index wins; for example, names a, b, a map
        // "a" to 2.
        if (i == this.parameterCount - 1) {
            HashMap hashMap = new HashMap();
            int length = strArr.length;
            for (int i2 = 0; i2 < length; i2++) {
                hashMap.put(strArr[i2], Integer.valueOf(i2));
            }
            this.indexByName = hashMap;
        }
    }

    public final String toString() {
        return DescriptorStrings.describe(this);
    }
}
