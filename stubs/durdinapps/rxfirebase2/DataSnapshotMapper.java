// Stand-in for RxFirebase's DataSnapshotMapper (on RxJava 3): maps a DataSnapshot to the app's types.
package durdinapps.rxfirebase2;

import com.google.firebase.database.DataSnapshot;
import io.reactivex.rxjava3.functions.Function;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSnapshotMapper<T, U> implements Function<T, U> {
    private DataSnapshotMapper() {}

    /** Each child of the snapshot, mapped onto the class, in order. */
    public static <U> DataSnapshotMapper<DataSnapshot, List<U>> listOf(final Class<U> clazz) {
        return new DataSnapshotMapper<DataSnapshot, List<U>>() {
            @Override
            public List<U> apply(DataSnapshot snapshot) {
                List<U> items = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) items.add(child.getValue(clazz));
                return items;
            }
        };
    }
}
