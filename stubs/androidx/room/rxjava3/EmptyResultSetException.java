// Stand-in for Room's RxJava 3 glue (androidx.room:room-rxjava3), which no registry here serves: the error of a Single query that found no row.
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
