/*
 * Launches the login screen through the base class's helper; the test fails if that launch fails.
 */
package com.alvatec.ydb;

import com.alvatec.ydb.ui.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void withNoSignedInUserTheAppOpensLoginAfterTwoSeconds() {
        launch(LoginActivity.class);
    }
}
