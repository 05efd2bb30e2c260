/*
 * Helpers for driving Swing windows from a test thread. Every read or change of components goes
 * through edt, which runs the work on the event thread with invokeAndWait and hands back its
 * result or exception. run wraps a Runnable the same way. find polls all until exactly one showing
 * match exists, and button, click and window are built on find.
 */
package edu.gatech.cc.itell;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Finds and drives the components of the program's windows on the event thread. */
public final class Gui {

    public static <T> T edt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    public static void run(Runnable task) throws Exception {
        edt(() -> {
            task.run();
            return null;
        });
    }

    /** Every showing component of the given type under root, or under every window for null. */
    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> p) {
        List<T> found = new ArrayList<>();
        if (root == null) {
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    collect(w, type, p, found);
        } else {
            collect(root, type, p, found);
        }
        return found;
    }

    private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> p, List<T> found) {
        // Only showing components count, but the walk still descends through every container.
        if (type.isInstance(c) && c.isShowing() && p.test(type.cast(c)))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, type, p, found);
    }

    /** The one showing component that matches, waiting up to ten seconds for it. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<T> found = edt(() -> all(root, type, p));
            // Exactly one match returns. Several matches fail at once as ambiguous, while none
            // waits 100 ms and retries, for about ten seconds in all.
            if (found.size() == 1)
                return found.get(0);
            if (found.size() > 1)
                throw new AssertionError(found.size() + " matches for " + type.getSimpleName());
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " found");
    }

    public static AbstractButton button(Container root, String text) throws Exception {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    public static void click(Container root, String text) throws Exception {
        AbstractButton b = button(root, text);
        run(b::doClick);
    }

    public static Window window(String title) throws Exception {
        // Only frames and dialogs give a title here; any other window maps to null, which never
        // equals the title.
        return find(null, Window.class, w -> title.equals(w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
                : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null));
    }
}
