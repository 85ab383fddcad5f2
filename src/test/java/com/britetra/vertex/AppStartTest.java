/*
 * Starts the app from its launcher intent through AppHost with the server running, and checks
 * which activity ends on top after the splash delay, after leaving and returning, and with a
 * stored login. Each test gets a fresh host and server. tearDown stops the server so the next test
 * can bind the same port.
 */
package com.britetra.vertex;

import android.widget.FrameLayout;

import com.britetra.vertex.Activity.LoginActivity;
import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Activity.SplashScreenActivity;
import com.britetra.vertex.standin.StandInServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as the README's start command runs it: the host starts the launcher activity with the
 * stand-in server running and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppHost host;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void freshInstallGoesFromSplashToLogin() {
        host.start();
        assertTrue(host.top() instanceof SplashScreenActivity);
        // The 2000 ms run must outlast the splash screen's delay, after which the login screen
        // replaces it.
        host.run(2000);
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void splashLeftAndResumedTwiceWithinItsDelayOpensOneLoginScreen() {
        // The splash is paused and resumed twice within its delay. Since back on the login screen
        // then empties the stack, only one login screen was opened and the splash did not stay
        // behind it.
        host.start().run(200);
        host.leaveAndReturn().run(200);
        host.leaveAndReturn().run(2000);
        assertTrue(host.top() instanceof LoginActivity);
        host.top().onBackPressed();
        host.run(0);
        assertNull(host.top());
    }

    @Test
    public void loggedInStartGoesToTheMainScreenWithItsFourTabs() throws Exception {
        // With a stored login in the system row, the start skips the login screen.
        server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "Lab", "", "0912");
        host.logIn("ann@example.com", "secret1");

        host.start().run(2000);
        MainActivity main = host.top();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        assertEquals(4, nav.getMenu().size());
        // A child in fm_body shows that a tab's fragment was attached on start.
        assertTrue(((FrameLayout) main.findViewById(R.id.fm_body)).getChildCount() > 0);
    }
}
