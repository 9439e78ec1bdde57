package com.obveza.fibees;

import static org.junit.Assert.assertEquals;

import org.junit.Test;


public class StartTest extends AppTest {
	@Test
	public void startLoadsTheLoginPageAndShowsTheErrorDialogWithoutServer() {
		launch();
		assertEquals("Login", app.Request.Classe);
		waitForDialog("Une erreur est survenue");
	}
}
