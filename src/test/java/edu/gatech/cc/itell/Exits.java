package edu.gatech.cc.itell;

import java.security.Permission;

/** Turns System.exit into an exception that carries its status, for the duration of a call. */
@SuppressWarnings("removal")
public final class Exits {
    public static final class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    public interface Call {
        void run() throws Exception;
    }

    /** The status the call exited with, or null when it returned. */
    public static Integer statusOf(Call call) throws Exception {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            call.run();
            return null;
        } catch (ExitCalled e) {
            return e.status;
        } catch (Exception e) {
            for (Throwable t = e; t != null; t = t.getCause())
                if (t instanceof ExitCalled)
                    return ((ExitCalled) t).status;
            throw e;
        } finally {
            System.setSecurityManager(old);
        }
    }
}
