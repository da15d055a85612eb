/*
 * Checks that activation persists in storage: a new ActiveDatabase reads inactive, a second one
 * calls active, and a third, built on the same application, reads active.
 */
package drarevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActiveDatabaseTest {

	@Test
	public void activationIsStoredForLaterInstances() {
		assertFalse(new ActiveDatabase(RuntimeEnvironment.getApplication()).isActive());
		new ActiveDatabase(RuntimeEnvironment.getApplication()).active();
		assertTrue(new ActiveDatabase(RuntimeEnvironment.getApplication()).isActive());
	}
}
