/*
 * Two commands a playback controller can receive: pause and resume.
 */
package unnamed;

public enum PlaybackCommand {
    Pause,
    Resume;

    PlaybackCommand() {
    }
}
