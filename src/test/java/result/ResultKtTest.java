/*
 * Checks that Result.isFailure tells a failure built by ResultKt.failure from an IOException apart
 * from a plain value passed through Result.unwrap.
 */
package result;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultKtTest {

    @Test
    public void failureIsReportedAsFailure() {
        IOException e = new IOException("no connection");
        assertTrue(Result.isFailure(ResultKt.failure(e)));
        assertFalse(Result.isFailure(Result.unwrap("value")));
    }
}
