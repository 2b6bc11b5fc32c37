package com.bradanor.velocityweather.GroundOverlays;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Counts the users of a database so that it is closed only when the last one is done. Every user
 * takes a {@link Reservation} before touching the database and releases it afterwards. When the
 * count drops back to zero the helper is closed, and from then on no reservation is handed out
 * (getReservation returns null).
 */
public class DatabaseReservationCounter {

    private final SQLiteOpenHelper dbHelper;
    private int count = 0;
    private boolean closed = false;

    public DatabaseReservationCounter(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * A new reservation, or null once the database has been closed.
     */
    public synchronized Reservation getReservation() {
        if (closed) {
            return null;
        }
        ++count;
        return new Reservation();
    }

    private synchronized void release() {
        --count;
        if (count == 0) {
            closed = true;
            dbHelper.close();
        }
    }

    /**
     * One use of the database. Releasing it twice counts once.
     */
    public class Reservation {
        private boolean released = false;

        public void release() {
            synchronized (DatabaseReservationCounter.this) {
                if (released) {
                    return;
                }
                released = true;
                DatabaseReservationCounter.this.release();
            }
        }
    }
}
