// Stand-in for RxFirebase (a JitPack library on RxJava 2 that no registry here serves), on RxJava 3: streams of the data at a Firebase Realtime Database location.
package durdinapps.rxfirebase2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Function;

public class RxFirebaseDatabase {
    private RxFirebaseDatabase() {}

    /** Every value of the location, the current one first, until unsubscribed. */
    public static Flowable<DataSnapshot> observeValueEvent(final Query query) {
        return Flowable.create(emitter -> {
            final ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    emitter.onNext(snapshot);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    emitter.tryOnError(error.toException());
                }
            };
            query.addValueEventListener(listener);
            emitter.setCancellable(() -> query.removeEventListener(listener));
        }, BackpressureStrategy.BUFFER);
    }

    /** The current value of the location, or nothing when there is no data there. */
    public static Maybe<DataSnapshot> observeSingleValueEvent(final Query query) {
        return Maybe.create(emitter -> query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) emitter.onSuccess(snapshot);
                else emitter.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                emitter.tryOnError(error.toException());
            }
        }));
    }

    /** The current value of the location mapped by the mapper, or nothing when there is no data there. */
    public static <T> Maybe<T> observeSingleValueEvent(Query query, Function<? super DataSnapshot, ? extends T> mapper) {
        return observeSingleValueEvent(query).map(mapper);
    }
}
