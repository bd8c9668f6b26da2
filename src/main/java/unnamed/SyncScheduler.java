/*
 * Collects per-unit event codes and a log of added and removed items, and posts them through
 * AdSystem.connection with itself as the callback. entries maps a unit id to its codes joined by
 * commas, and each log line starts with "+" or "-". sent and sentLog record what the last written
 * statistics held, so finished(true) removes only that. A deadline drives isDue: restartTimer sets
 * it timeoutMillis ahead, and Long.MAX_VALUE means never. Until reset or setTimeoutSeconds runs,
 * timeoutMillis is 0 and isDue never fires.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds per-unit event codes and a log, and decides when to post them through
 * AdSystem.connection.
 */
public final class SyncScheduler implements AdCallback {

    public Hashtable entries = new Hashtable();
    public Vector log = new Vector();
    /**
     * The codes per unit id and the count of log lines that the last statistics written held.
     */
    public Hashtable sent = new Hashtable();
    public int sentLog;
    private long deadline;
    private boolean flushed;
    public int timeoutMillis;

    public final void reset() {
        flushed = false;
        deadline = Long.MAX_VALUE;
        timeoutMillis = 60000;
    }

    public final synchronized void logAddition(String message) {
        log.addElement(new StringBuffer().append("+").append(message).
                toString());
    }

    public final synchronized void logRemoval(String message) {
        log.addElement(new StringBuffer().append("-").append(message).
                toString());
    }

    private synchronized void appendValue(AdUnit unit, String code) {
        StringBuffer buf;
        String value = (String) this.entries.get(unit.id);
        if (null == value) {
            buf = new StringBuffer();
        } else {
            // The extra capacity covers the comma and a one-letter code; for an entry "v", adding
            // "c" stores "v,c".
            buf = new StringBuffer(value.length() + 2);
            buf.append(value);
            buf.append(",");
        }
        buf.append(code);
        this.entries.put(unit.id, buf.toString());
    }

    public final synchronized String getEntry(String key) {
        return (String) entries.get(key);

    }

    /**
     * Drops what the last statistics written held; codes and lines recorded since then stay.
     */
    private synchronized void clearSent() {
        for (Enumeration keys = sent.keys(); keys.hasMoreElements(); ) {
            String id = (String) keys.nextElement(), codes = (String) sent.get(id);
            String value = (String) this.entries.get(id);
            // For sent codes "v,c", an entry "v,c" is removed, "v,c,f" becomes "f", and an entry
            // that does not start with the sent codes stays as it is.
            if (codes.equals(value)) {
                this.entries.remove(id);
            } else if (null != value && value.startsWith(codes + ",")) {
                this.entries.put(id, value.substring(codes.length() + 1));
            }
        }
        // Drops the sent log lines from the front, stopping early if the log empties.
        for (; sentLog > 0 && !this.log.isEmpty(); sentLog--) {
            this.log.removeElementAt(0);
        }
        sent.clear();
    }

    public final void markValid(AdUnit unit) {
        appendValue(unit, "v");
    }

    public final void markCompleted(AdUnit unit) {
        appendValue(unit, "c");
    }

    public final void markFailed(AdUnit unit) {
        appendValue(unit, "f");
    }

    public final void recordValue(AdUnit unit, String code) {
        appendValue(unit, code);
    }

    public final boolean flushNow() {
        // While any request is in flight no new post starts, yet true is returned.
        if (0 < AdSystem.connection.activeCount) {
            return true;
        }

        if (!AdSystem.isEnabled()) {
            return false;
        }

        boolean ret = AdSystem.connection.postAsync(this);

        // Long.MAX_VALUE keeps isDue from posting again until finished restarts the timer.
        deadline = Long.MAX_VALUE;

        return ret;
    }

    public final void setTimeoutSeconds(int seconds) {
        // A value of 0 turns the timer off; a value of 30 sets the deadline 30000 ms from now.
        this.timeoutMillis = seconds * 1000;
        restartTimer();
    }

    public final boolean isDue() {
        if (0 == timeoutMillis) {
            return false;
        } else if (this.entries.isEmpty() &&
                this.log.isEmpty()) {
            return false;
        } else {
            if (System.currentTimeMillis() >= this.deadline) {
                return flushNow();
            } else {
                return false;
            }
        }
    }

    public final boolean flushOnce() {
        if (this.entries.isEmpty() &&
                this.log.isEmpty()) {
            return false;
        } else if (!this.flushed) {
            boolean ret = flushNow();
            this.flushed = true;
            return ret;
        } else {
            return false;
        }
    }

    public final void restartTimer() {
        if (0 == timeoutMillis) {
            deadline = Long.MAX_VALUE;
            return;
        }
        this.deadline = System.currentTimeMillis() + timeoutMillis;
    }

    /**
     * Data is dropped only after a valid post, and only what it sent; otherwise it is kept for
     * the next attempt.
     */
    public final synchronized void finished(boolean valid) {
        if (valid) {
            clearSent();
        }
        restartTimer();
    }
}
