/*
 * Immutable value that ties a download task to its resume data, the byte offset the transfer must
 * restart from and an optional entity tag. A companion and a constructor that checks field
 * presence support deserialization, while the plain constructor builds directly. equals compares
 * all four fields, and hashCode folds them in a fixed order.
 */
package unnamed;

public final class ResumeData {
    public static final ResumeDataCompanion Companion = new ResumeDataCompanion();
    public final DownloadTask task;
    public final String data;
    public final long requiredStartByte;
    public final String eTag;

    /** Used by deserialization; all four fields must be present. */
    public ResumeData(int seen, DownloadTask task, String data, long requiredStartByte, String eTag) {
        // The low four bits of seen must all be set; for example seen 7 leaves one bit clear, so
        // the missing-field error is thrown.
        if (15 != (seen & 0xf)) {
            Checks.throwMissingFields(seen, 15, ResumeDataSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.task = task;
        this.data = data;
        this.requiredStartByte = requiredStartByte;
        this.eTag = eTag;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResumeData)) {
            return false;
        }
        ResumeData that = (ResumeData) other;
        if (!Checks.areEqual(task, that.task)) {
            return false;
        }
        if (!Checks.areEqual(data, that.data)) {
            return false;
        }
        if (requiredStartByte != that.requiredStartByte) {
            return false;
        }
        if (!Checks.areEqual(eTag, that.eTag)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // task and data are dereferenced directly, so both must be non-null here.
        int result = this.task.value.hashCode() * 31;
        int withData = (data.hashCode() + result) * 31;
        int withStart = HashHelpers.mixLong(requiredStartByte, withData, 31);
        // A null eTag adds 0 instead of failing.
        String eTag = this.eTag;
        return withStart + (eTag == null ? 0 : eTag.hashCode());
    }

    @Override
    public final String toString() {
        return "ResumeData(task=" + task + ", data=" + data + ", requiredStartByte=" + requiredStartByte
                + ", eTag=" + eTag + ")";
    }

    /**
     * Builds without the presence check that the deserialization constructor performs.
     */
    public ResumeData(DownloadTask task, String data, long requiredStartByte, String eTag) {
        this.task = task;
        this.data = data;
        this.requiredStartByte = requiredStartByte;
        this.eTag = eTag;
    }
}
