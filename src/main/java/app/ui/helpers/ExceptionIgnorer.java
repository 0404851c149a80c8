package app.ui.helpers;

public class ExceptionIgnorer {
    /**
     * Gives call sites an explicit way to discard an exception.
     */
    public static final void ignore(Exception e) {
        // Deliberately does nothing with the exception.
    }
}
