package unnamed;

/**
 * Serializer of ResumeData, known here by its descriptor: the four fields in order, all required.
 */
public final class ResumeDataSerializer implements SerializerContext {
    public static final ResumeDataSerializer INSTANCE = new ResumeDataSerializer();
    public final ClassDescriptorImpl descriptor;

    private ResumeDataSerializer() {
        // No element serializers are handed in: the descriptor serves the field names.
        ClassDescriptorImpl d = new ClassDescriptorImpl("ResumeData", null, 4);
        d.addElement("task", false);
        d.addElement("data", false);
        d.addElement("requiredStartByte", false);
        d.addElement("eTag", false);
        this.descriptor = d;
    }

    @Override
    public ClassDescriptor getDescriptor() {
        return descriptor;
    }
}
