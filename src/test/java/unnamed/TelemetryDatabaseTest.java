/*
 * Checks that repeated upserts add steps to a minute already stored, and that reading returns
 * minutes in ascending order with counts as Long.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelemetryDatabaseTest {
    @Test
    public void upsertAddsToExistingMinutesAndReadsThemInOrder() {
        TelemetryDatabase database = new TelemetryDatabase(RuntimeEnvironment.getApplication());
        LinkedHashMap<Long, Integer> first = new LinkedHashMap<>();
        first.put(180_000L, 4);
        first.put(60_000L, 3);
        database.upsertStepMinutes(first);
        LinkedHashMap<Long, Integer> second = new LinkedHashMap<>();
        second.put(60_000L, 2);
        database.upsertStepMinutes(second);

        List<Map<String, Object>> minutes = database.getStepMinutes(60_000L);
        // The minute at 60000 gets 3 + 2 = 5 steps.
        assertEquals(List.of(Map.of("minuteMs", 60_000L, "steps", 5L), Map.of("minuteMs", 180_000L, "steps", 4L)), minutes);
        // Querying from 120000 returns only the 180000 row, and the earlier query included the
        // 60000 row, so the argument is an inclusive lower bound.
        assertEquals(1, database.getStepMinutes(120_000L).size());
        database.close();
    }
}
