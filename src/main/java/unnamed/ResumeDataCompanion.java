package unnamed;

/**
 * ResumeData's companion; it has no members of its own here.
 */
public final class ResumeDataCompanion {
}
