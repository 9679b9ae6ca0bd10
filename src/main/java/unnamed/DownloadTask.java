/*
 * A value object whose equals and hashCode both use value alone, so two tasks for the same text
 * act as the same map key. toString gives DownloadTask(value=abc) for "abc".
 */
package unnamed;

/**
 * The download a ResumeData resumes, known by its value.
 */
public final class DownloadTask {
    public final String value;

    public DownloadTask(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DownloadTask && Checks.areEqual(value, ((DownloadTask) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadTask(value=" + value + ")";
    }
}
